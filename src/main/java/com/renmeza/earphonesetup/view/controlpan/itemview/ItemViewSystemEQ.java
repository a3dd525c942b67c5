/*
 * A row for one saved EQ preset of the device identified by mac, with a "use" button whose text
 * and style show whether the preset is active. A click first checks that the device is known and
 * not in game mode. It then turns the preset's band values into bytes and passes them, with the
 * row position and preset index, to the SendEQInterface listener. EVENT_BLE_EQ_CHANGE for this mac
 * switches the row between the selected and unselected styles. The preset with index 255 also
 * copies the event's byte array into its own band list.
 */
package com.renmeza.earphonesetup.view.controlpan.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.model.controlpanel.SysEQSeted;
import com.renmeza.manager.ToastManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ItemViewSystemEQ extends LinearLayout {
    private TextView itemUseText;
    private TextView itemTitleText;
    private LinearLayout rootLayout;
    private TextView tagTextView;

    private SysEQSeted sysEQSeted;

    private Context mContext;
    private String mac;
    private boolean isSelect;
    private SendEQInterface listener;
    /**
     * The row's position in its parent list. It is never read here except to pass back unchanged
     * to the listener.
     */
    private int indexInLayout;


    /**
     * isSelect is set by comparing the preset index with selectIndex before initView, so the first
     * style drawn already reflects the active preset.
     */
    public ItemViewSystemEQ(Context context, int indexInLayout, String mac, SysEQSeted sysEQSeted, int selectIndex, SendEQInterface listener) {
        super(context);
        this.indexInLayout = indexInLayout;
        this.mac = mac;
        this.sysEQSeted = sysEQSeted;
        this.isSelect = sysEQSeted.getIndex() == selectIndex;
        this.listener = listener;

        initView(context);
    }


    /**
     * Without a SysEQSeted, initView skips the whole styling block and the layout's defaults show.
     */
    public ItemViewSystemEQ(Context context) {
        super(context);
        initView(context);
    }

    public ItemViewSystemEQ(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemViewSystemEQ(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_saveeq, this);

        itemUseText = (TextView) this.findViewById(R.id.item_use_state);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        itemTitleText = (TextView) this.findViewById(R.id.item_name);
        tagTextView = (TextView) findViewById(R.id.tag_textview);

        if (sysEQSeted != null) {
            // Only indexes above 255 show the tag; 255 and below hide it.
            if (sysEQSeted.getIndex() > 255) {
                //显示标签
                tagTextView.setVisibility(View.VISIBLE);
            } else {
                tagTextView.setVisibility(View.GONE);
            }

            // A null or empty name keeps the title text from the layout.
            if (sysEQSeted.getName() != null && !sysEQSeted.getName().isEmpty()) {
                itemTitleText.setText(sysEQSeted.getName());
            }

            if (isSelect) {
                selected();
            } else {
                diselect();
            }
        }


        this.setOnClickListener(view -> {
            // A click does nothing unless EarphoneListManager knows a device for this mac.
            if (EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac) == null) {
                return;
            }

            if (QCYConnectManager.getInstance(mContext).isQCCGameMode()) {
                //正在游戏模式
                ToastManager.show(mContext, mContext.getString(R.string.toast_exitgamemode));
                return;
            }


            ArrayList<Integer> eqs = sysEQSeted.getEqs();
            if (eqs != null && !eqs.isEmpty()) {
                // (byte)(int) first unboxes the Integer, then narrows it. Values outside -128..127
                // wrap around; for example, 200 becomes -56.
                byte[] eqValues = new byte[eqs.size()];

                for (int i = 0; i < eqs.size(); i++) {
                    eqValues[i] = (byte) (int) eqs.get(i);
                }

                if (listener != null) {
                    listener.sendEq(indexInLayout, sysEQSeted.getIndex(), eqValues);
                }
            } else {
                // With no stored bands, ten zero bytes are sent, so applying this preset sets a
                // flat curve.
                byte[] eqValues = new byte[10];

                for (int i = 0; i < 10; i++) {
                    eqValues[i] = 0;
                }

                if (listener != null) {
                    listener.sendEq(indexInLayout, sysEQSeted.getIndex(), eqValues);
                }
            }
        });
    }


    /**
     * The active preset's button shows check_un_use on the bg_eq_useed background in colorText3.
     */
    private void selected() {
        itemUseText.setText(R.string.check_un_use);
        rootLayout.setBackgroundResource(R.drawable.bg_anc_item_select);
        itemUseText.setTextColor(mContext.getColor(R.color.colorText3));
        itemUseText.setBackgroundResource(R.drawable.bg_eq_useed);
    }

    /**
     * An inactive preset's button shows check_use in the accent colour, on the default row
     * background.
     */
    private void diselect() {
        itemUseText.setText(R.string.check_use);
        itemUseText.setTextColor(mContext.getColor(R.color.colorAccent));
        rootLayout.setBackgroundResource(R.drawable.bg_anc_item_default);
        itemUseText.setBackgroundResource(R.drawable.bg_eq_use);
    }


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
        // The event carries the mac in message, the active preset index in value and the band
        // bytes in obj.
        if (msg.getCode() == EventBusMessage.EVENT_BLE_EQ_CHANGE) {
            String targetMac = msg.getMessage();
            int index = (int) msg.getValue();

            // The mac comparison ignores case. Rows for other devices keep their current style.
            if (targetMac.equalsIgnoreCase(mac)) {
                if (index == sysEQSeted.getIndex()) {
                    selected();
                } else {
                    diselect();
                }
            }

            // This copy runs whether or not targetMac matched this row's mac.
            if (sysEQSeted.getIndex() == 255) {
                // Any failure is swallowed. A null obj passes the cast, clears eqs, then throws on
                // length, so the list ends up empty.
                try {
                    byte[] eqValue = (byte[]) msg.getObj();
                    ArrayList<Integer> eqs = sysEQSeted.getEqs();
                    eqs.clear();

                    for (int i = 0; i < eqValue.length; i++) {
                        eqs.add((int) eqValue[i]);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * numofList receives the row's indexInLayout. index is the preset index, and eqValue holds one
     * byte per band.
     */
    public interface SendEQInterface {
        void sendEq(int numofList, int index, byte[] eqValue);
    }
}
