/*
 * One selectable tile for a noise-control mode of the earphone identified by mac. A click sends
 * the mode's id to QCYConnectManager and posts EVENT_BLE_ON_NOTIFY_NOSIC with the payload {ancId,
 * 0}. Every attached tile receives that event and switches to the selected style only when the
 * first element equals its own id, so the tiles behave like a radio group. The same event posted
 * from elsewhere updates them in the same way.
 */
package com.renmeza.earphonesetup.view.controlpan.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ItemViewANCModel extends LinearLayout {
    private TextView itemTitleText;
    private SimpleDraweeView itemIconView;
    private LinearLayout rootLayout;
    private ControlerPanl.ANCItemModel ancItemModel;

    private Context mContext;
    private String itemName;
    private String selectUrl;
    private String defaultUrl;
    private String mac;

    private boolean isSelect;


    /**
     * The fields must be set before initView, because initView reads itemName, isSelect and both
     * image URLs to choose the first style.
     */
    public ItemViewANCModel(Context context, String mac, ControlerPanl.ANCItemModel ancItemModel, boolean isSelect) {
        super(context);
        this.mac = mac;
        this.isSelect = isSelect;
        this.ancItemModel = ancItemModel;
        this.itemName = this.ancItemModel.getName();
        this.selectUrl = this.ancItemModel.getCheckImgUrl();
        this.defaultUrl = this.ancItemModel.getDefaultImgUrl();

        initView(context);
    }


    /**
     * These constructors leave itemName null and isSelect false, so the title keeps the layout's
     * text and the unselected style is applied.
     */
    public ItemViewANCModel(Context context) {
        super(context);
        initView(context);
    }

    public ItemViewANCModel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemViewANCModel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_item_ancmode, this);

        itemTitleText = (TextView) this.findViewById(R.id.item_title);
        itemIconView = (SimpleDraweeView) this.findViewById(R.id.item_img);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        if (itemName != null) {
            itemTitleText.setText(itemName);
        }

        if (isSelect) {
            selected();
        } else {
            diselect();
        }


        // The post goes to every registered tile, including this one, which is how the clicked
        // tile gets highlighted and its siblings cleared.
        this.setOnClickListener(view -> {
            QCYConnectManager.getInstance(mContext).setNoiseMode(mac, ancItemModel.getAncID());

            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_NOSIC,
                    mac, 0, new int[]{ancItemModel.getAncID(), 0}));
        });
    }


    /**
     * Selected style: accent title colour, the select background and the checked image loaded by
     * URL through the SimpleDraweeView.
     */
    private void selected() {
        itemTitleText.setTextColor(mContext.getColor(R.color.colorAccent));
        rootLayout.setBackgroundResource(R.drawable.bg_anc_item_select);
        itemIconView.setImageURI(selectUrl);
    }

    /**
     * Unselected style: the mirror of selected(), using colorText2, the default background and the
     * default image URL.
     */
    private void diselect() {
        itemTitleText.setTextColor(mContext.getColor(R.color.colorText2));
        rootLayout.setBackgroundResource(R.drawable.bg_anc_item_default);
        itemIconView.setImageURI(defaultUrl);
    }


    /**
     * Registered only while attached; onDetachedFromWindow undoes this, so each register has a
     * matching unregister.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage msg) {
        // Only the first array element is compared, and arrays shorter than two are ignored.
        // Example: a payload of {2, 0} with tiles for ids 1, 2 and 3 selects tile 2 and clears
        // tiles 1 and 3.
        if (msg.getCode() == EventBusMessage.EVENT_BLE_ON_NOTIFY_NOSIC) {
            Object obj = msg.getObj();
            if (obj != null) {
                int[] data = (int[]) obj;
                if (data.length >= 2) {
                    if (data[0] == ancItemModel.getAncID()) {
                        selected();
                    } else {
                        diselect();
                    }
                }
            }
        }
    }
}
