/*
 * Connects a BLE earphone to the BtRcspOpImpl protocol layer: the base class builds command
 * packets and hands them to sendDataToDevice, which queues them and writes them one at a time to
 * the write characteristic through BluetoothClient. Notifications from the notify characteristic
 * go back to the base class through callbackReceiveDeviceData for parsing, and the parsed events
 * reach mBtEventCallback. The public setters wrap modifyAdvInfo and configEqInfo. The getters call
 * getAdvInfo or read cached device info, then turn the result into HeadsetListener calls. Every
 * listener call is null-checked, so results that arrive before setHeadsetListener is called are
 * dropped.
 */
package com.renmeza.earphonesetup.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.jieli.jl_bt_rcsp.data.model.BroadcastMessage;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.DataCmd;
import com.jieli.jl_bt_rcsp.data.model.command.GetADVInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;
import com.jieli.jl_bt_rcsp.data.model.device.MusicInfo;
import com.jieli.jl_bt_rcsp.data.model.device.MusicStatusInfo;
import com.jieli.jl_bt_rcsp.data.model.device.PlayModeInfo;
import com.jieli.jl_bt_rcsp.data.model.device.VolumeInfo;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.TargetInfoResponse;
import com.jieli.jl_bt_rcsp.impl.BtRcspOpImpl;
import com.jieli.jl_bt_rcsp.interfaces.callback.BtRcspCallback;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;
import com.jieli.jl_bt_rcsp.tool.DeviceStatusManager;
import com.renmeza.qcylibrary.HeadsetListener;
import com.renmeza.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class JLDeviceImpl extends BtRcspOpImpl {

    /**
     * The service that holds the write and notify characteristics below; every write, subscribe
     * and unsubscribe in this class uses these three UUIDs.
     */
    public final static UUID UUID_SERVICE        = UUID.fromString("0000A002-0000-1000-8000-00805f9b34fb");    /*服务UUID*/
    public final static UUID UUID_WRITE          = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");    /*写数据UUID*/
    public final static UUID UUID_NOTIFICATION   = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");    /*通知UUID*/

    private Context mContext;
    private BluetoothClient mBluetoothClient;
    private BluetoothDevice mDevice;

    /**
     * Guard for getEQInfo; set when a read starts, cleared by its callback or by onEqChange.
     */
    private boolean isReadEd = false;

    private HeadsetListener headsetListener;

    /**
     * FIFO of outgoing packets whose head is the write in flight; it is only touched while holding
     * this instance's monitor.
     */
    private LinkedList<byte[]> sendBuff;

    /**
     * Last language the device reported; onAdvChange only overwrites it with a non-empty value,
     * while updateSetting stores whatever the response holds, null included.
     */
    private String lanuage;
    private String curVersion;

    public JLDeviceImpl(Context context, BluetoothDevice device){
        super(context);
        Log.e("JLDevice", "initDevice");

        mContext = context;
        mDevice = device;
        sendBuff = new LinkedList<>();
        mBluetoothClient = new BluetoothClient(mContext);
        // Drops any existing notification subscription on the characteristic before this instance
        // registers its own handler; the result code is ignored.
        mBluetoothClient.unnotify(device.getAddress(), UUID_SERVICE, UUID_NOTIFICATION, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {

            }
        });
        mBluetoothClient.notify(device.getAddress(), UUID_SERVICE, UUID_NOTIFICATION, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID code, byte[] bytes) {
                // Every notification payload goes to the base class parser, which decodes it and
                // dispatches the events to mBtEventCallback.
                callbackReceiveDeviceData(mDevice, bytes);
                Log.e("rootData", "onNotify " + ByteUtils.byteToString(bytes));
            }

            @Override
            public void onResponse(int i) {
                Log.e("JLDevice", "onNotify onResponse");
            }
        });

        // Reports mDevice to the base class with status 4, the same call setConnectedStauts
        // repeats later without subscribing again.
        callbackBtDeviceConnection(mDevice, 4);

        registerOnRcspCallback(mBtEventCallback);

    }

    public void setHeadsetListener(HeadsetListener headsetListener) {
        this.headsetListener = headsetListener;
    }

    public void setConnectedStauts(){
        callbackBtDeviceConnection(mDevice, 4);
    }

    /**
     * Teardown; exceptions from release are swallowed so that the callback is still unregistered
     * and the notification still unsubscribed.
     */
    public void destoryJLDevice(){
        Log.e("JLWatch", "destoryJLDevice");
        try{
            release();
        }catch (Exception e){
        }

        unregisterOnRcspCallback(mBtEventCallback);
        mBluetoothClient.unnotify(mDevice.getAddress(), UUID_SERVICE, UUID_NOTIFICATION, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {

            }
        });
    }

    /**
     * 获取操作SDK的设备
     *
     * @return 连接的设备
     */
    @Override
    public BluetoothDevice getConnectedDevice() {
        return mDevice;
    }


    /**
     * Called by the base class for each outgoing packet; it starts a write only when the queue was
     * empty before this add (size 1 afterwards), otherwise the completion chain in writeData sends
     * it later. For packets A, B and C queued quickly: A is written at once, and A's response
     * removes A and writes B. Returns true at once, whatever the later write result.
     */
    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] cmd) {

        synchronized (this){
            sendBuff.addLast(cmd);
            if(sendBuff.size() == 1){
                writeData(device, sendBuff.getFirst());
            }
        }

        return true;
    }


    /**
     * Writes one packet; the response code is not examined, so any completion removes the head and
     * starts the next packet. The lock is on JLDeviceImpl.this, the same monitor that
     * sendDataToDevice uses, so queueing and advancing never interleave.
     */
    private void writeData(BluetoothDevice device, byte[] cmd){
        mBluetoothClient.write(device.getAddress(), UUID_SERVICE, UUID_WRITE, cmd, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {

                Log.d("rootData", "write " + "Success" + ByteUtils.byteToString(cmd));
                synchronized (JLDeviceImpl.this){
                    sendBuff.pollFirst();
                    if(sendBuff.size() > 0){
                        writeData(device, sendBuff.getFirst());
                    }
                }

            }
        });
    }

    /**
     * Most overrides only call super and log; onEqChange and onAdvChange do the real work and do
     * not call super.
     */
    private BtRcspCallback mBtEventCallback = new BtRcspCallback() {
        @Override
        public void onAdapterStatus(boolean bEnabled) {
            super.onAdapterStatus(bEnabled);
            Log.e("JLDevice", "onAdapterStatus");
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            super.onDeviceCommand(device, command);
            Log.e("JLDevice", "onDeviceCommand");
        }

        @Override
        public void onDeviceDataCmd(BluetoothDevice device, DataCmd dataCmd) {
            super.onDeviceDataCmd(device, dataCmd);
            Log.e("JLDevice", "onDeviceDataCmd");
        }

        @Override
        public void onAdvBroadcast(BroadcastMessage message) {
            super.onAdvBroadcast(message);
            Log.e("JLDevice", "onAdvBroadcast");
        }

        @Override
        public void onAdvNeedReboot() {
            super.onAdvNeedReboot();
            Log.e("JLDevice", "onAdvNeedReboot");
        }

        @Override
        public void onDeviceModeChange(byte deviceMode) {
            super.onDeviceModeChange(deviceMode);
            Log.e("JLDevice", "onDeviceModeChange");
        }

        @Override
        public void onMusicChange(MusicInfo info) {
            super.onMusicChange(info);
            Log.e("JLDevice", "onMusicChange");
        }

        @Override
        public void onMusicStatusChange(MusicStatusInfo info) {
            super.onMusicStatusChange(info);
            Log.e("JLDevice", "onMusicStatusChange");
        }

        @Override
        public void onMandatoryUpgrade(BluetoothDevice device) {
            super.onMandatoryUpgrade(device);
            Log.e("JLDevice", "onMandatoryUpgrade");
        }

        @Override
        public void onError(BaseError error) {
            super.onError(error);
            Log.e("JLDevice", "onError");
        }

        @Override
        public void onEqChange(EqInfo info) {
            Log.e("JLWatch", "得到EQ数据");
            // Clears the read guard here as well, so a new getEQInfo can start even if the command
            // callback never fires.
            isReadEd = false;
            if(headsetListener != null){
                headsetListener.onEQDataChange(mDevice.getAddress(),info.getMode(),info.getValue());
            }

            Log.e("write EQ", "onEqChange = " + ByteUtils.byteToString(info.getValue()));
            Log.e("JLDevice", "onEqChange = " + info);
        }

        @Override
        public void onAdvChange(ADVInfoResponse resp) {
            String language = resp.getLanguage();
            // A null or empty language keeps the previously stored value.
            if(language != null && !language.isEmpty()){
                lanuage = language;
            }
            Log.e("JL_info", "onAdvChange = " + resp);
        }

        @Override
        public void onPlayModeChange(PlayModeInfo info) {
            super.onPlayModeChange(info);
        }

        @Override
        public void onVolumeChange(VolumeInfo info) {
            super.onVolumeChange(info);
            Log.e("JLDevice", "VolumeChange = " + info);
        }
    };


    public void setLeftClick1(int function){
        Log.e("JLFUN", "setLeftClick1");
        // Type 2 payload is {key, action, function}; updateSetting reads key 0x01 back as slots
        // "1", "3" and "5" for actions 1 to 3, so this call appears there as slot "1". The
        // function is cut to a byte, so 300 is sent as 44. Errors are ignored.
        modifyAdvInfo(2, new byte[]{0x01, 0x01, changeQCY2JL(function)}, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {
                Log.e("JLDevice", "modifyAdvInfo onCommandResponse " + command.getName() + command.getOpCodeSn());
            }

            @Override
            public void onErrCode(BaseError error) {
            }
        });
    }
    public void setLeftClick2(int function){
        Log.e("JLFUN", "setLeftClick2");
        // Key 0x01, action 2; read back by updateSetting as slot "3".
        modifyAdvInfo(2, new byte[]{0x01, 0x02, changeQCY2JL(function)}, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {
                Log.e("JLDevice", "modifyAdvInfo onCommandResponse " + command.getName() + command.getOpCodeSn());
            }

            @Override
            public void onErrCode(BaseError error) {
            }
        });
    }

    public void setLeftClick3(int function){
        Log.e("JLFUN", "setLeftClick3");

        // Key 0x01, action 3; read back by updateSetting as slot "5".
        modifyAdvInfo(2, new byte[]{0x01, 0x03, changeQCY2JL(function)}, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {

                Log.e("JLDevice", "modifyAdvInfo onCommandResponse " + command.getName() + command.getOpCodeSn());

            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });

    }

    public void setRightClick1(int function){
        Log.e("JLFUN", "setRightClick1");

        // Key 0x02, action 1; updateSetting reads key 0x02 back as the even slots, so this call
        // appears there as slot "2".
        modifyAdvInfo(2, new byte[]{0x02, 0x01, changeQCY2JL(function)}, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {

                Log.e("JLDevice", "modifyAdvInfo onCommandResponse " + command.getName() + command.getOpCodeSn());

            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });
    }
    public void setRightClick2(int function){
        Log.e("JLFUN", "setRightClick2");

        // Key 0x02, action 2; read back as slot "4".
        modifyAdvInfo(2, new byte[]{0x02, 0x02, changeQCY2JL(function)}, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {

                Log.e("JLDevice", "modifyAdvInfo onCommandResponse " + command.getName() + command.getOpCodeSn());

            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });
    }
    public void setRightClick3(int function){
        Log.e("JLFUN", "setRightClick3");

        // Key 0x02, action 3; read back as slot "6".
        modifyAdvInfo(2, new byte[]{0x02, 0x03, changeQCY2JL(function)}, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {

                Log.e("JLDevice", "modifyAdvInfo onCommandResponse " + command.getName() + command.getOpCodeSn());

            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });

    }

    public void getVersion(){

        if(curVersion != null  && StringUtils.isAppNewVersion("0.0.0.1",curVersion)){


            if(headsetListener != null){
                headsetListener.onVersionReceive(mDevice.getAddress(),curVersion,curVersion);
            }

        }else{
            TargetInfoResponse targetInfoResponse = DeviceStatusManager.getInstance().getDeviceInfo(getConnectedDevice());
            if (targetInfoResponse != null) {
                String vesionName = targetInfoResponse.getVersionName();
                Log.e("JLDevice", "开始读取Version " + vesionName + ", " + targetInfoResponse.getVersionCode());
                if(vesionName.startsWith("V_")){
                    vesionName = vesionName.substring(2);
                }

                if(headsetListener != null){
                    headsetListener.onVersionReceive(mDevice.getAddress(),vesionName,vesionName);
                }

            }else{
                if(headsetListener != null){
                    headsetListener.onVersionReceive(mDevice.getAddress(),"0.0.0","0.0.0");
                }
            }
        }
    }

    public void getEQInfo(){
        Log.e("JLFUN", "getEQInfo");
        // Only one EQ read is in flight at a time; the response, an error or onEqChange clears
        // this flag.
        if(isReadEd){
            return;
        }
        isReadEd = true;
        Log.e("JLWatch", "开始读取EQ");
        // The EQ values reach headsetListener through onEqChange, not here; this callback only
        // releases the guard and logs the status.
        getEqInfo(new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {
                isReadEd = false;
                Log.e("JLWatch", String.format("cmd[%d] response failure status : %d.",
                        command.getId(), command.getStatus()));
            }

            @Override
            public void onErrCode(BaseError error) {
                isReadEd = false;
                Log.e("JLDevice", "error " + error.getMessage());

            }
        });
    }

    /**
     * values[0] is the EQ mode and the remaining bytes are the band values, so the array must hold
     * at least one byte or values[0] throws. Mode 0xFF sends the bands as given. Any other mode
     * sends the same number of bands, each set to 0x7F, so {0x01, 3, 5, -2} becomes EqInfo(1,
     * {0x7F, 0x7F, 0x7F}). Both results are ignored.
     */
    public void setEQ(byte[] values){
        Log.e("JLFUN", "setEQ");
        byte type = values[0];

        byte[] vals = new byte[values.length - 1];
        System.arraycopy(values,1,vals,0,vals.length);
        Log.e("JLWatch", "eqType = " + type);

        if(type == (byte)0xFF){
            configEqInfo(new EqInfo((byte) 0xFF,vals), new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase command) {

                }

                @Override
                public void onErrCode(BaseError error) {

                }
            });
        }else{
            for (int i = 0; i < vals.length; i++) {
                vals[i] = 0x7F;
            }
            configEqInfo(new EqInfo(type,vals), new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase command) {

                }

                @Override
                public void onErrCode(BaseError error) {

                }
            });
        }





    }





    public void setInEarCheck(boolean enable) {
        Log.e("JLFUN", "setInEarCheck");
        // Type 8 with one byte, 0x01 to enable and 0x02 to disable; getCheckSwitch treats only 1
        // as on.
        modifyAdvInfo(8, new byte[]{(byte)(enable ? 0x01 : 0x02)}, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {

                Log.e("JLDevice", "modifyAdvInfo onCommandResponse " + command.getName() + command.getOpCodeSn());

            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });
    }

    public void setSleepMode(boolean enable) {
        // Type 10 with the same 0x01/0x02 encoding; getSleepMode maps 1 to true and anything else,
        // including 2, to false.
        modifyAdvInfo(10, new byte[]{(byte)(enable ? 0x01 : 0x02)}, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {

                Log.e("JLDevice", "modifyAdvInfo onCommandResponse " + command.getName() + command.getOpCodeSn());

            }

            @Override
            public void onErrCode(BaseError error) {

            }
        });
    }

    public void getSleepMode() {
        // Only a status-0 reply with command id 193 is handled; the cast to GetADVInfoCmd relies
        // on that id. Any other reply and any error leave the listener untouched.
        getAdvInfo(1024, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {
                Log.e("JLDevice", "getCheckSwitch " + command);
                if (command.getStatus() == 0x00) {
                    switch (command.getId()) {
                        case 193:
                            GetADVInfoCmd cmd = (GetADVInfoCmd) command;
                            ADVInfoResponse response = cmd.getResponse();

                            if (response != null  ) {
                                if(headsetListener != null){
                                    headsetListener.onSleepChange(mDevice.getAddress(),response.getSleepMode() == 1);
                                }
                            }
                            break;
                    }
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                Log.e("JLDevice", "onCommandError " + error.getMessage());
            }
        });
    }


    public void getCheckSwitch() {
        Log.e("JLFUN", "getCheckSwitch");
        // Same filtering as getSleepMode; the in-ear value is forwarded through onRuerChange as
        // true only when it equals 1.
        getAdvInfo(256, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {
                Log.e("JLDevice", "getCheckSwitch " + command);
                if (command.getStatus() == 0x00) {
                    switch (command.getId()) {
                        case 193:
                            GetADVInfoCmd cmd = (GetADVInfoCmd) command;
                            ADVInfoResponse response = cmd.getResponse();

                            if (response != null  ) {
                                Log.e("JLDevice", "getInEarSettings " + response.getInEarSettings());
                                if(headsetListener != null){
                                    headsetListener.onRuerChange(mDevice.getAddress(),response.getInEarSettings() == 1);
                                }
                            }
                            break;
                    }
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                Log.e("JLDevice", "onCommandError " + error.getMessage());
            }
        });
    }

    public void updateBattery(){
        Log.e("QCYConnectManager", "updateBattery0");

        // Besides the battery levels and charging flags, it pushes the in-ear and sleep flags from
        // the same response, so one call refreshes three listener callbacks.
        getAdvInfo(1281, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {
                if (command.getStatus() == 0x00) {
                    switch (command.getId()) {
                        case 193:
                            GetADVInfoCmd cmd = (GetADVInfoCmd) command;
                            ADVInfoResponse response = cmd.getResponse();
                            Log.e("QCYConnectManager", "updateBattery1");
                            if (response != null  ) {
                                Log.e("QCYConnectManager", "updateBattery2");
                                if(headsetListener != null){
                                    Log.e("QCYConnectManager", "updateBattery3");
                                    headsetListener.onBatteryChange(mDevice.getAddress(),
                                            response.getLeftDeviceQuantity(),
                                            response.getRightDeviceQuantity(),
                                            response.getChargingBinQuantity(),
                                            response.isLeftCharging(),
                                            response.isRightCharging(),
                                            response.isDeviceCharging()
                                    );
                                    headsetListener.onRuerChange(mDevice.getAddress(),response.getInEarSettings() == 1);
                                    headsetListener.onSleepChange(mDevice.getAddress(),response.getSleepMode() == 1);
                                }
                            }
                            break;
                    }
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                Log.e("QCYConnectManager", "error");
                Log.e("JLDevice", "onCommandError " + error.getMessage());
            }
        });
    }

    boolean isReading = false;
    /**
     * Reads all settings with mask -1 and clears isReading on both the reply and the error path.
     * Key 1 with actions 1, 2 and 3 maps to slots "1", "3" and "5", and key 2 maps to "2", "4" and
     * "6"; other keys or actions are skipped, and a later entry for the same slot overwrites an
     * earlier one. For example, key 2, action 3, function 7 becomes "6" mapped to 7. The in-ear
     * and sleep flags are forwarded as well.
     */
    public void updateSetting(){

        isReading = true;

        Log.e("JLWatch", "开始读取按键信息");

        getAdvInfo(-1, new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase command) {
                isReading = false;
                Log.e("JL_info", "onCommandResponse " + command);
                if (command.getStatus() == 0x00) {
                    switch (command.getId()) {
                        case 193:
                            GetADVInfoCmd cmd = (GetADVInfoCmd) command;
                            ADVInfoResponse response = cmd.getResponse();

                            if (response != null  ) {
                                lanuage = response.getLanguage();
                                HashMap<String, Integer> buttonSettings = new HashMap<>();
                                List<ADVInfoResponse.KeySettings> keySettingsList = response.getKeySettingsList();


                                for (ADVInfoResponse.KeySettings key:keySettingsList) {
                                    // The byte is widened back to int when stored, so function
                                    // values above 127 arrive as negative numbers.
                                    byte keyValue = changeJL2QCY(key.getFunction());
                                    switch (key.getKeyNum()) {
                                        case 1:
                                            switch (key.getAction()) {
                                                case 1:
                                                    buttonSettings.put("1", (int)keyValue);
                                                    break;
                                                case 2:
                                                    buttonSettings.put("3", (int)keyValue);
                                                    break;
                                                case 3:
                                                    buttonSettings.put("5", (int)keyValue);
                                                    break;

                                            }
                                            break;
                                        case 2:
                                            switch (key.getAction()) {
                                                case 1:
                                                    buttonSettings.put("2", (int)keyValue);
                                                    break;
                                                case 2:
                                                    buttonSettings.put("4", (int)keyValue);
                                                    break;
                                                case 3:
                                                    buttonSettings.put("6", (int)keyValue);
                                                    break;

                                            }
                                            break;

                                    }
                                }
                                if(headsetListener != null){
                                    headsetListener.onButtonFunctionChange(mDevice.getAddress(),buttonSettings);
                                    headsetListener.onRuerChange(mDevice.getAddress(),response.getInEarSettings() == 1);
                                    headsetListener.onSleepChange(mDevice.getAddress(),response.getSleepMode() == 1);
                                }

                                Log.e("JL_info", "onCommandResponse " + response.toString());

                            }
                            break;
                    }
                }
            }

            @Override
            public void onErrCode(BaseError error) {
                isReading = false;
                Log.e("JLWatch", "onCommandError " + error.getMessage());
            }
        });
    }

    @Override
    public void restoreSettings(CommandCallback callback) {
        super.restoreSettings(callback);
    }

    /**
     * Null until onAdvChange or updateSetting has stored a language.
     */
    public String getLanuage() {
        return lanuage;
    }

    /**
     * A plain int-to-byte narrowing with no table lookup: 200 becomes -56, and values 0 to 127
     * pass through unchanged.
     */
    private byte changeJL2QCY(int JLValue){
        return (byte) JLValue;
    }

    /**
     * Same narrowing as changeJL2QCY, so the two are inverse only for values 0 to 127.
     */
    private byte changeQCY2JL(int QCYValue){
        return (byte) QCYValue;
    }
}
