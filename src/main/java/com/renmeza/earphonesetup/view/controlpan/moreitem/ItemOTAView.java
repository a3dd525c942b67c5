/*
 * Shows the earphone's firmware version in a key/value row and opens a firmware update when
 * tapped. The device record is looked up by MAC once in initView and reused by the click handler
 * and the version-notification handler. Both initView and EVENT_BLE_ON_NOTIFY_VERSION events pass
 * a changed version to requestNewVersion, which sets an update flag on the device and toggles the
 * red marker. A tap checks the MAC, the device type and the battery levels before starting
 * OTAActivity.
 */
package com.renmeza.earphonesetup.view.controlpan.moreitem;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ota.OTAActivity;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ItemOTAView extends RootItemView {
    private TextView itemTitleText;
    private TextView itemValueText;
    private View flageView;

    private Devicebind curDevice;

    /**
     * Version last handled; it starts null, so the first version seen differs from it.
     */
    private String lastVersion;

    @Override
    protected int getLayoutRes() {
        return R.layout.view_keyvalue;
    }

    public ItemOTAView(Context context, String _bleMac, ControlerPanl.OtherItemModel json) {
        super(context,_bleMac,json);
    }

    public ItemOTAView(Context context) {
        super(context);
    }

    public ItemOTAView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemOTAView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        Log.e("OTAItem","onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
        Log.e("OTAItem","onDetachedFromWindow");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(final EventBusMessage message) {
        if (message.getCode() == EventBusMessage.EVENT_BLE_ON_NOTIFY_VERSION){
            String msg = message.getMessage();
            // The message text carries the MAC of the reporting device, so rows of other devices
            // ignore the event.
            if(mBleMac.equals(msg) && curDevice != null){
                String cur = curDevice.getVarsionInfo();
                // When isAppNewVersion(cur, "0.0.1") is true, the version is neither shown nor
                // compared; initView and the click handler apply the same test.
                if(StringUtils.isAppNewVersion(cur,"0.0.1")){
                    return;
                }

                // Repeated notifications with an unchanged version stop here, so the text and the
                // marker are not redone.
                if(cur.equals(lastVersion)){
                    return;
                }

                lastVersion = cur;

                itemValueText.setText(cur);
                Log.e("OTAItem","ItemOta checkNewVersion, " + cur + "   "+this.toString());
                requestNewVersion(cur);
            }
        }
    }

    private void requestNewVersion(String cur){
        // Sets the flag on the device record as well as the red marker.
        if(StringUtils.isAppNewVersion(cur,"0.2.0.3")){
            curDevice.setHasNewVersion(true);
            setNewFlage(true);
        }
        else{
            curDevice.setHasNewVersion(false);
            setNewFlage(false);
        }
    }

    @Override
    protected void initView(Context context){
        super.initView(context);
        Log.e("OTAItem","ItemOta Create, "+this.toString());

        itemTitleText = (TextView) findViewById(R.id.name_text);
        itemValueText = (TextView) findViewById(R.id.value_text);
        flageView = findViewById(R.id.redflage);

        // Null when no device with this MAC is known; the version text then stays empty and taps
        // do nothing past the virtual-device check.
        curDevice = EarphoneListManager.getInstance().getDeviceItemFromBleMac(mBleMac);

        if (curDevice != null) {
            itemValueText.setText(curDevice.getVarsionInfo());
        }

        itemTitleText.setText(itemModel.getTitle());

        this.setOnClickListener(v -> {
            // The virtual device only gets a dialog; no version read or activity launch happens.
            if (mBleMac.equals("VirtualMAC")) {
                DialogUtilsV2.createMessageDialog(context, context.getResources().getString(R.string.common_tip),
                        mContext.getString(R.string.virtual_ota_noenter), mContext.getString(R.string.button_ok), "",
                        new DialogUtilsV2.CommonDialogListener() {
                            @Override
                            public boolean onCancel() {
                                return true;
                            }

                            @Override
                            public boolean onOk() {
                                return true;
                            }
                        }).show();
                return;
            }

            if (curDevice == null) {
                return;
            }



            // Requests the version from the earphone when none is known; the click does not wait
            // and goes on with the current, possibly missing, version.
            if (curDevice.getVarsionInfo() == null || StringUtils.isAppNewVersion(curDevice.getVarsionInfo(),"0.0.1")) {
                QCYConnectManager.getInstance(context).readVersion(curDevice.getBleMac());
            }


            // RTK devices go through checkRTKDeviceOTA: false shows the ota_single_use dialog and
            // stops, true goes on to the launch. Other devices stop with the ota_notwo dialog when
            // either side's battery reading is zero or less, e.g. left 60 and right 0.
            if(curDevice.isRTKDevice()){
                boolean tip = checkRTKDeviceOTA();
                if(!tip) {
                    DialogUtilsV2.createMessageDialog(context, context.getResources().getString(R.string.common_tip),
                            mContext.getString(R.string.ota_single_use), mContext.getString(R.string.button_ok), "",
                            new DialogUtilsV2.CommonDialogListener() {
                                @Override
                                public boolean onCancel() {
                                    return true;
                                }

                                @Override
                                public boolean onOk() {
                                    return true;
                                }
                            }).show();
                    return;
                }
            }
            else if(curDevice.getLeftBatterySrc() <=0 || curDevice.getRightBatterySrc() <=0){
                DialogUtilsV2.createMessageDialog(context, context.getResources().getString(R.string.common_tip),
                        getContext().getString(R.string.ota_notwo), context.getString(R.string.button_ok), "",
                        new DialogUtilsV2.CommonDialogListener() {
                            @Override
                            public boolean onCancel() {
                                return false;
                            }

                            @Override
                            public boolean onOk() {
                                return true;
                            }
                        }).show();
                return;
            }

            Intent intent = new Intent(mContext, OTAActivity.class);
            // Extras are read by name on the receiving side; the OTA type comes from the model's
            // manufacturers field.
            intent.putExtra("OTAType", itemModel.getManufacturers());
            intent.putExtra("DeviceMac",curDevice.getBleMac());
            intent.putExtra("curVersion",curDevice.getVarsionInfo());
            mContext.startActivity(intent);
        });


        // Runs the notification logic once at build time, so a version already known sets the
        // marker at once. Setting lastVersion first makes a later notification with the same
        // version return early.
        if(curDevice != null && curDevice.getVarsionInfo()!=null && !curDevice.getVarsionInfo().equals(lastVersion)){
            lastVersion = curDevice.getVarsionInfo();
            if(!StringUtils.isAppNewVersion(lastVersion,"0.0.1")){
                requestNewVersion(lastVersion);
            }
        }
    }

    /**
     * Returns true when no device is known or either battery reading is zero or less, and false
     * when both are positive; left 80 and right 70 give false, so the caller shows the
     * ota_single_use dialog.
     */
    private boolean checkRTKDeviceOTA(){
        if(curDevice!=null){
            boolean leftCharge = curDevice.isLeftCharging();
            boolean rightCharge = curDevice.isRightCharging();
            int leftPower = curDevice.getLeftBatterySrc();
            int rightPower = curDevice.getRightBatterySrc();
            if(leftPower <=0 || rightPower <=0){
                return true;
            }
            return false;
        }
        return true;
    }

    public void setNewFlage(boolean isVisble){
        Log.e("OTAItem","ItemOta Create, 222 "+this.toString() + ", ==="+isVisble);
        // GONE hides the marker without keeping its space in the row.
        if(isVisble){
            flageView.setVisibility(VISIBLE);
        }
        else{
            flageView.setVisibility(GONE);
        }
    }
}
