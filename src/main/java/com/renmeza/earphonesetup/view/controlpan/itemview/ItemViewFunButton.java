/*
 * A row that shows an earphone key's name and the function currently assigned to it, and opens a
 * function picker when clicked. The mac/EarphoneKey constructor takes the name and current setting
 * from the key and sets up the click. The two-string constructor builds a greyed row with no click
 * handler and, because earphoneKey stays null, never joins the EventBus. Each click that opens the
 * picker stores a millisecond timestamp in clickFlag and passes it along. An
 * EVENT_ACTION_CLICK_CHANGE carrying that same value recolours this row. An EVENT_BLE_ON_NOTIFY_KF
 * map of key event ids to command ids updates the shown function and caches the chosen index in
 * SPManager.
 */
package com.renmeza.earphonesetup.view.controlpan.itemview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.model.controlpanel.EarphoneKey;
import com.renmeza.earphonesetup.ui.device.KeyFunctionSelectActivity;
import com.renmeza.earphonesetup.ui.device.KeyFunctionSelectActivity8;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.utils.SPManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ItemViewFunButton extends ConstraintLayout {
    private TextView itemTitleText;
    private TextView itemValueText;
    private Context mContext;
    private EarphoneKey earphoneKey;
    private String mac;
    private String itemKey;
    private String itemValue;
    /**
     * Timestamp of the last click that opened a picker, 0 before the first click. It works as a
     * token that matches a later EVENT_ACTION_CLICK_CHANGE to this particular row.
     */
    private long clickFlag;

    public ItemViewFunButton(Context context, String mac, EarphoneKey earphoneKey) {
        super(context);
        this.mac = mac;
        this.earphoneKey = earphoneKey;
        this.itemKey = this.earphoneKey.getName();
        this.itemValue = this.earphoneKey.getCurSetString();
        initView(context);
    }


    /**
     * Display-only row: no click listener is set and earphoneKey stays null, so the EventBus
     * registration in onAttachedToWindow is skipped.
     */
    public ItemViewFunButton(Context context, String itemKey, String itemValue) {
        super(context);
        this.itemKey = itemKey;
        this.itemValue = itemValue;
        initViewWithDisable(context);
    }

    public ItemViewFunButton(Context context) {
        super(context);
        initView(context);
    }

    public ItemViewFunButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemViewFunButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Uses the same layout as initView, but colorText3 on both texts marks the row as inactive.
     */
    private void initViewWithDisable(Context context) {
        mContext = context;

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_item_btn_fun, this);

        itemTitleText = (TextView) this.findViewById(R.id.key_text);
        itemValueText = (TextView) this.findViewById(R.id.value_text);

        itemTitleText.setTextColor(mContext.getColor(R.color.colorText3));
        itemValueText.setTextColor(mContext.getColor(R.color.colorText3));

        if (itemKey != null) {
            itemTitleText.setText(itemKey);
        }

        if (itemValue != null) {
            itemValueText.setText(itemValue);
        }
    }


    private void initView(Context context) {
        mContext = context;

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_item_btn_fun, this);

        itemTitleText = (TextView) this.findViewById(R.id.key_text);
        itemValueText = (TextView) this.findViewById(R.id.value_text);

        if (itemKey != null) {
            itemTitleText.setText(itemKey);
        }

        if (itemValue != null) {
            itemValueText.setText(itemValue);
        }


        this.setOnClickListener(view -> {
            // For a QCC device the picker opens only when getEarphoneConnectStatus() is 3; any
            // other status shows a tip dialog instead. With no current device, or with a non-QCC
            // device, the picker always opens.
            Devicebind device = EarphoneListManager.getInstance().getCurDevice();

            if (device != null && device.isQCCDevice()) {
                if (device.getEarphoneConnectStatus() == 3) {
                    //双耳的话。根据版本不同 跳转到不同的界面
                    clickFlag = System.currentTimeMillis();
                    // The picker is chosen by an exact match: only API level 26 (O) gets
                    // KeyFunctionSelectActivity8, and every other level, including 27 and above,
                    // gets KeyFunctionSelectActivity. Both receive the same two extras.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                        Intent intent = new Intent(mContext, KeyFunctionSelectActivity8.class);
                        intent.putExtra("earphoneKey", earphoneKey);
                        intent.putExtra("clickFlag", clickFlag);

                        mContext.startActivity(intent);

                    } else {
                        Intent intent = new Intent(mContext, KeyFunctionSelectActivity.class);
                        intent.putExtra("earphoneKey", earphoneKey);
                        intent.putExtra("clickFlag", clickFlag);

                        mContext.startActivity(intent);
                    }
                } else {
                    // The tip dialog only informs the user: both callbacks just return true and
                    // start no picker.
                    DialogUtilsV2.createMessageDialog(mContext,
                            mContext.getString(R.string.dialog_single_tip),
                            mContext.getString(R.string.dialog_msg_single_tip),
                            mContext.getString(R.string.button_ok), "",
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
                }
            } else {
                clickFlag = System.currentTimeMillis();
                // Same version split and extras as the QCC branch, but reached with no
                // connect-status check.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    Intent intent = new Intent(mContext, KeyFunctionSelectActivity8.class);
                    intent.putExtra("earphoneKey", earphoneKey);
                    intent.putExtra("clickFlag", clickFlag);

                    mContext.startActivity(intent);

                } else {
                    Intent intent = new Intent(mContext, KeyFunctionSelectActivity.class);
                    intent.putExtra("earphoneKey", earphoneKey);
                    intent.putExtra("clickFlag", clickFlag);

                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Changes only the displayed text. earphoneKey's current selection is left as it was.
     */
    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
        itemValueText.setText(this.itemValue);
    }

    /**
     * Registration depends on earphoneKey being non-null, the same condition used in
     * onDetachedFromWindow, so register and unregister calls stay balanced.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (earphoneKey != null) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (earphoneKey != null) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage msg) {
        // The map is keyed by the event id as a decimal string. Example: {"4": 7} updates only the
        // row whose key has event id 4, setting it to command 7.
        if (msg.getCode() == EventBusMessage.EVENT_BLE_ON_NOTIFY_KF) {
            HashMap<String, Integer> hashMap = (HashMap<String, Integer>) msg.getObj();
            if (hashMap.containsKey("" + earphoneKey.getEventID())) {
                int sendFuncId = hashMap.get("" + earphoneKey.getEventID());
                // The value and selection are reset first, so a command id that matches no list
                // entry leaves the row showing "--" with selection -1.
                this.itemValue = "--";
                earphoneKey.setCurSelect(-1);

                for (int i = 0; i < earphoneKey.getSelectFunList().size(); i++) {
                    // Because && binds tighter than ||, this means an exact command-id match, or
                    // both values in {0, 255}. So 0 and 255 count as the same command; for
                    // example, a reported 255 matches an entry whose cmdID is 0.
                    if (sendFuncId == earphoneKey.getSelectFunList().get(i).getCmdID() ||
                            (sendFuncId == 0 || sendFuncId == 255) && (earphoneKey.getSelectFunList().get(i).getCmdID() == 0 || earphoneKey.getSelectFunList().get(i).getCmdID() == 255)) {
                        earphoneKey.setCurSelect(i);
                        itemValue = earphoneKey.getCurSetString();

                        // The cache key is the mac, then an underscore, then the event id, for
                        // example "<mac>_4". It stores the index in the list, not the command id.
                        String key = String.format("%s_%d", mac, earphoneKey.getEventID());

                        //缓存数据
                        SPManager.getInstance().setIntValueToSP(key, earphoneKey.getCurSelect());

                        // Stops at the first matching entry, so if the list has duplicate command
                        // ids, the earliest one wins.
                        break;
                    }
                }
                itemValueText.setText(itemValue);

            }
        } else if (msg.getCode() == EventBusMessage.EVENT_ACTION_CLICK_CHANGE) {
            // Only the row whose last click produced this exact timestamp changes its value colour
            // to colorText2.
            long nowClickFlag = (long) msg.getValue();

            if (nowClickFlag == clickFlag) {
                itemValueText.setTextColor(mContext.getColor(R.color.colorText2));
            }
        }
    }
}
