/*
 * Shows one control-panel item as a clickable row titled from its item model, and sends that
 * item's command bytes over BLE to the connected earphone once the user confirms. A click stops
 * early if there is no model. For a QCC device whose connect status is not 3, it shows a notice
 * instead of sending. It also stops if the model has no command bytes. After sending, a pool
 * thread may wait 300 ms, then posts EventBus messages chosen from the item type, UUID and bytes
 * so other views can refresh.
 */
package com.renmeza.earphonesetup.view.controlpan.moreitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.manager.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 单按钮命令设置
 */
public class SingleButtonView extends RootItemView {
    
    private TextView itemTitleText;
    
    public SingleButtonView(Context context, String address, ControlerPanl.OtherItemModel itemModel) {
        super(context, address, itemModel);
    }
    
    public SingleButtonView(Context context) {
        super(context);
    }
    
    public SingleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SingleButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public SingleButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    protected void initView(Context context) {
        super.initView(context);
        // If the layout lacks name_text, findViewById returns null and the setText below throws.
        itemTitleText = findViewById(R.id.name_text);
    
        // A view built from the XML constructors can have no item model, so the title then keeps
        // the layout's default text.
        if (itemModel != null) {
            itemTitleText.setText(itemModel.getTitle());
        }
    
        setOnClickListener(v -> {
            // The model is checked again at click time, since views without a model still get this
            // listener.
            if (itemModel == null) {
                return;
            }
            Devicebind curDevice = EarphoneListManager.getInstance().getCurDevice();
            // Only QCC devices are gated. The empty cancel text gives a notice with just an OK
            // button, and nothing is sent.
            if (curDevice.isQCCDevice() && curDevice.getEarphoneConnectStatus() != 3) {
                DialogUtilsV2.createMessageDialog(mContext,
                        mContext.getString(R.string.dialog_single_tip),
                        mContext.getString(R.string.dialog_msg_single_tip),
                        mContext.getString(R.string.button_ok),
                        "",
                        new DialogUtilsV2.CommonDialogListener () {
                            
                            @Override
                            public boolean onCancel() {
                                return true;
                            }
                        
                            @Override
                            public boolean onOk() {
                                return true;
                            }
                        }
                ).show();
                return;
            }
            String title = itemModel.getTitle();
            String msg = itemModel.getMsg();
            String uuidString = itemModel.getUuidString();
            // A null or empty UUID falls back to the default UUID, which is also one of the two
            // UUIDs matched after sending.
            if (uuidString == null || uuidString.isEmpty()){
                uuidString = "0000000A-0000-1000-8000-00805f9b34fb";
            }
            // uuidString is reassigned above, so it is not effectively final; this final copy lets
            // the dialog listener and the pool task capture it.
            final String uuid = uuidString;
            final byte[] cmdData = itemModel.getCmdString();
            // Without command bytes the click does nothing at all, not even the confirmation
            // dialog.
            if (cmdData == null || cmdData.length <= 0) {
                return;
            }
            switch (itemModel.getType()){
                
            }
            // Only OK sends the command; cancel just closes the dialog.
            DialogUtilsV2.createMessageDialog(mContext,
                    title,
                    msg,
                    mContext.getString(R.string.button_ok),
                    mContext.getString(R.string.dialog_cancel),
                    new DialogUtilsV2.CommonDialogListener () {
                        
                        @Override
                        public boolean onOk() {
                            // mBleMac and mContext come from RootItemView; the UUID is either the
                            // model's own or the default.
                            QCYConnectManager.getInstance(mContext).sendBleData(
                                    mBleMac,
                                    uuid,
                                    cmdData);
                            //更新UI
                            ThreadPoolManager.getNormalThreadPoolProxy().execute(() -> {
                                //判断发送时间
                                if (QCYConnectManager.getInstance(mContext).isSendTime()) {
                                    // The event posting runs on a pool thread, so this optional
                                    // 300 ms wait after a send does not block the UI thread; an
                                    // interrupt is only printed, and posting goes on.
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                //根据命令类型通知界面
                                if (itemModel.getType() == 4 ||
                                        (uuid.equalsIgnoreCase("0000000A-0000-1000-8000-00805f9b34fb") && cmdData.length == 1 && cmdData[0] == 0x02) ||
                                        (uuid.equalsIgnoreCase("00001001-0000-1000-8000-00805f9b34fb") && cmdData.length == 4 && ((cmdData[2] == (byte) 0x02) || (cmdData[2] == (byte) 0x03)))
                                ) {
                                    // Clear-paired is posted for type 4, for the default UUID with
                                    // the single byte 0x02, or for the 00001001 UUID with four
                                    // bytes whose third is 0x02 or 0x03. For example, {0x00, 0x00,
                                    // 0x03, 0x00} on 00001001 matches.
                                    EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_CLEAR_PAIRED));
                                } else if (itemModel.getType() == 3 ||
                                        (uuid.equalsIgnoreCase("0000000A-0000-1000-8000-00805f9b34fb") && cmdData.length == 1 && cmdData[0] == 0x01 ||
                                        (uuid.equalsIgnoreCase("00001001-0000-1000-8000-00805f9b34fb") && cmdData.length == 4 && (cmdData[2] == 0x01)))
                                ){
                                    // This is reached only if the clear-paired test failed. It
                                    // matches type 3, the default UUID with the single byte 0x01,
                                    // or the 00001001 UUID with four bytes whose third is 0x01.
                                    EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_RESET_BLESETTING));
                                }
                                // Reload is posted after every confirmed send, whichever branch
                                // above matched, including none.
                                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ACTION_RELOADDATA));
                            });
                            return true;
                        }
                        
                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }
            ).show();
        });
        
    }
    
    /**
     * 获取布局的资源ID
     */
    @Override
    protected int getLayoutRes() {
        // initView's findViewById for name_text looks for that id in this layout.
        return R.layout.view_singlebuttonvalue;
    }
}
