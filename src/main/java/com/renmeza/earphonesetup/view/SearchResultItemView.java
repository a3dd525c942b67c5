/*
 * Builds one row for a scanned device: its name, its icon and a button whose action depends on
 * whether EarphoneListManager already holds a device with the same BLE MAC. initView records that
 * decision as a view tag, "1" for an unknown device and "2" for a known one. The click listener
 * reads the tag back. For "1" it opens AddEarphoneActivity with the device details and step id;
 * otherwise it registers the device as current and opens ControlPanelActivity. Only the
 * three-argument constructor sets devicebind and stepString, and it does so before initView runs.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.AddEarphoneActivity;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ui.device.ControlPanelActivity;

public class SearchResultItemView extends LinearLayout {

    private Context mContext;
    private Devicebind devicebind;
    //连接按钮
    private TextView connectBtnView;
    //设备名称
    private TextView deviceNameView;
    //设备图标
    private SimpleDraweeView deviceIconView;

    private String stepString;

    /**
     * The fields are assigned before initView because initView reads devicebind to fill the row.
     * The other constructors leave devicebind and stepString null.
     */
    public SearchResultItemView(Context context, Devicebind devicebind, String stepID) {
        super(context);
        this.devicebind = devicebind;
        this.stepString = stepID;
        initView(context);
    }

    public SearchResultItemView(Context context) {
        super(context);
        initView(context);
    }

    public SearchResultItemView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public SearchResultItemView(Context context, AttributeSet set, int defStyleAttrs) {
        super(context, set, defStyleAttrs);
        initView(context);
    }

    public SearchResultItemView(Context context, AttributeSet set, int defStyleAttrs, int defStyle) {
        super(context, set, defStyleAttrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_searchresult_item, this);

        deviceIconView = (SimpleDraweeView) this.findViewById(R.id.icon_imgview);
        deviceNameView = (TextView) this.findViewById(R.id.name_textview);
        connectBtnView = (TextView) this.findViewById(R.id.connect_btn);

        // Without a device, the name, the icon and the button text stay as inflated, and the
        // button gets no tag.
        if (devicebind != null) {
            deviceNameView.setText(devicebind.getName());
            deviceIconView.setImageURI(devicebind.getIcon());

            // A null lookup means no device with this BLE MAC is in the managed list, so the
            // button offers to connect; otherwise it offers more options.
            if (EarphoneListManager.getInstance().getDeviceItemFromBleMac(devicebind.getBleMac()) == null) {
                connectBtnView.setText(R.string.common_connect);
                connectBtnView.setTag("1");
            } else {
                connectBtnView.setText(R.string.common_more);
                connectBtnView.setTag("2");
            }
        }

        connectBtnView.setOnClickListener(v -> {
            // Putting the constant first keeps the check null-safe, so any tag other than "1",
            // null included, takes the else branch.
            if ("1".equals(v.getTag())) {
                // Passes the step id, display data, vendor and company ids and the whole
                // Devicebind as extras. This putExtra overload only accepts a Devicebind if it is
                // Parcelable or Serializable.
                Intent intent = new Intent(mContext, AddEarphoneActivity.class);
                intent.putExtra("step", stepString);
                intent.putExtra("title", devicebind.getName());
                intent.putExtra("animationName", devicebind.getAnimationName());
                intent.putExtra("vendorID", devicebind.getVendorIdInt());
                intent.putExtra("flageID", devicebind.getCompantID());
                intent.putExtra("imgurl", devicebind.getIcon());
                intent.putExtra("deviceBind", devicebind);
                mContext.startActivity(intent);
            } else {
                // The device is added and made current before the control panel starts. The Intent
                // is built with getContext(), which is the same context stored in mContext by
                // super(context).
                EarphoneListManager.getInstance().addEarphone(devicebind);
                EarphoneListManager.getInstance().setCurDevice(devicebind);
                Intent intent = new Intent(getContext(), ControlPanelActivity.class);
                intent.putExtra("BLEMac", devicebind.getBleMac());
                intent.putExtra("device", devicebind);
                mContext.startActivity(intent);
            }
        });
    }
}
