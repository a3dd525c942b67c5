/*
 * Shows one on/off setting of a connected earphone as a titled switch row and keeps it in step
 * with the device. The switch state is stored in SPManager under a key built from the device MAC
 * and the item's command ID, and is read when the view is built and on each attach. A user touch
 * sends a BLE command through QCYConnectManager. An EVENT_SWITCH_CHANGE bus event for the same
 * command ID sets the switch and writes the stored value, and such events arrive only between
 * attach and detach.
 */
package com.renmeza.earphonesetup.view.controlpan.moreitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.utils.SPManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoolValueView  extends RootItemView {
    private TextView itemTitleText;
    private ImageView infoImageView;
    private Switch switchView;

    public BoolValueView(Context context, String _bleMac, ControlerPanl.OtherItemModel json) {
        super(context,_bleMac,json);
    }

    public BoolValueView(Context context) {
        super(context);
    }

    public BoolValueView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BoolValueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BoolValueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);

        itemTitleText = (TextView) findViewById(R.id.name_text);
        switchView = (Switch) findViewById(R.id.value_switch);

        if (itemModel != null) {
            itemTitleText.setText(itemModel.getTitle());
        }

        infoImageView = (ImageView) findViewById(R.id.info_imageview);

        // The info icon is shown exactly when the model has a non-empty message, the same test the
        // row click uses to decide whether to open the message dialog.
        if (itemModel.getMsg() == null || itemModel.getMsg().isEmpty()) {
            infoImageView.setVisibility(GONE);
        } else {
            infoImageView.setVisibility(VISIBLE);
        }

        // Same key format as in onAttachedToWindow and onReceive; for MAC "M" and command ID 7 the
        // key is "M_BOOL_7". Changing it in one place alone would make the switch read a value
        // that is never written.
        String key = String.format("%s_BOOL_%d",mBleMac,itemModel.getCmdID());

        // Falls back to off when nothing has been stored yet for this device and command.
        boolean result = SPManager.getInstance().getBooleanValueFromSP(key,false);
        Log.e("BoolView","result3 = " + key+", value=" + result);
        switchView.setChecked(result);

        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The setChecked calls in onAttachedToWindow and onReceive also fire this listener;
            // isPressed is true only for a user touch, so those updates do not send commands back
            // to the earphone.
            if (buttonView.isPressed()) {
                if (itemModel != null) {
                    // Type 204 items are set through setJLSleepMode with the new state instead of
                    // through sub-item command bytes.
                    if(itemModel.getType() == 204){
                        QCYConnectManager.getInstance(mContext).setJLSleepMode(mBleMac,isChecked);

                        return;
                    }

                    ArrayList<ControlerPanl.CommonKeyValue> valuesArrayList = itemModel.getSubItems();
                    if (valuesArrayList != null && !valuesArrayList.isEmpty()) {
                        // Sends the bytes of the first sub-item whose boolean matches the new
                        // state; with sub-items (true, A) and (false, B), switching off sends B.
                        // With no match nothing is sent, and a touch never writes the stored
                        // value.
                        for (ControlerPanl.CommonKeyValue item : valuesArrayList) {
                            if (isChecked == item.isBoolValue()) {
                                byte[] cmdString = item.getCmdString();
                                QCYConnectManager.getInstance(mContext).sendBleData(mBleMac, itemModel.getUuidString(),cmdString);
                                break;
                            }
                        }
                    }
                }
            }
        });

        this.setOnClickListener(v -> {
            if (itemModel.getMsg() != null && !itemModel.getMsg().isEmpty()) {
                DialogUtilsV2.createMessageDialog(mContext,mContext.getString(R.string.common_tip),itemModel.getMsg(), mContext.getString(R.string.button_ok),"",null).show();
            }
        });
    }

    private void setBoolValue(boolean isOn) {
        if (itemModel != null) {
            if(itemModel.getType() == 204){
                QCYConnectManager.getInstance(mContext).setJLSleepMode(mBleMac,isOn);

                return;
            }

            ArrayList<ControlerPanl.CommonKeyValue> valuesArrayList = itemModel.getSubItems();
            if (valuesArrayList != null && !valuesArrayList.isEmpty()) {
                for (ControlerPanl.CommonKeyValue item : valuesArrayList) {
                    if (isOn == item.isBoolValue()) {
                        byte[] cmdString = item.getCmdString();
                        QCYConnectManager.getInstance(mContext).sendBleData(mBleMac, itemModel.getUuidString(),cmdString);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_boolvalue;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so bus events reach this view only
        // while it is attached.
        EventBus.getDefault().register(this);

        String key = String.format("%s_BOOL_%d",mBleMac,itemModel.getCmdID());

        // Re-reads the stored state on each attach, so a value stored while this view was detached
        // is shown.
        boolean result = SPManager.getInstance().getBooleanValueFromSP(key,false);
        Log.e("BoolView","result2 = " + key+", value=" + result);
        switchView.setChecked(result);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(final EventBusMessage message) {

        if (itemModel != null) {
            if (message.getCode() == EventBusMessage.EVENT_SWITCH_CHANGE){
                // The event's value is the command ID it targets; events for other items are
                // ignored.
                if (message.getValue() == itemModel.getCmdID()) {

                    try {
                        // The unboxing cast throws when the payload is null or not a Boolean; the
                        // catch drops such events, leaving the switch and the stored value
                        // unchanged.
                        boolean result = (boolean) message.getObj();
                        switchView.setChecked(result);


                        String key = String.format("%s_BOOL_%d",mBleMac,itemModel.getCmdID());
                        SPManager.getInstance().setBooleanValueToSP(key,result);
                        Log.e("BoolView","result1 = " + key+", value=" + result);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }
}
