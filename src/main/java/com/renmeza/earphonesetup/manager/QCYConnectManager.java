/*
 * Routes every earphone request in the app through one shared QCYHeadsetClient, choosing a path
 * per call from the Devicebind that EarphoneListManager returns for the MAC address. JL devices go
 * to per-address JLDeviceImpl objects, ZR devices to characteristic reads and writes framed by the
 * shared zrDevice, and others to the client's own commands. Replies arrive asynchronously through
 * read callbacks or the single HeadsetListener. They are cached in SPManager or on the Devicebind,
 * then broadcast as EventBusMessage posts. Connection callbacks create the per-device helpers,
 * while connectFlagMap and isUserDisconnect gate duplicate connects and the automatic reconnect.
 */
package com.renmeza.earphonesetup.manager;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.util.Log;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;
import com.renmeza.base.BaseActivity;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.manager.controlpan.ControlpanelManager;
import com.renmeza.earphonesetup.model.BleNotifyBean;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.model.controlpanel.SysEQSeted;
import com.renmeza.qcylibrary.HeadsetListener;
import com.renmeza.qcylibrary.QCYHeadsetClient;
import com.renmeza.qcylibrary.request.BLEReadRequest;
import com.renmeza.qcylibrary.utils.ByteUtils;
import com.renmeza.utils.SPManager;
import com.renmeza.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class QCYConnectManager {

    private static QCYConnectManager instance = null;

    public int BLEMtu = 20;

    private MutableLiveData<Devicebind> deviceLiveData = new MutableLiveData<Devicebind>();

    /**
     * connectBLE writes 1, and writes 2 when it finds the link already up. onConnectionStateChange
     * writes 2 or 0. An address never seen counts as 0.
     */
    private HashMap<String,Integer> connectFlagMap = new HashMap<String, Integer>();//2是已连接 1是连接中 0是断开

    private boolean isQCCGameMode ;//QCC游戏模式

    /**
     * Cleared at the start of every sendTime call; nothing in this class sets it true.
     */
    private boolean isSendTime ;

    /**
     * Reassigned on each ZR connection in onConnectionStateChange, so every ZR branch below uses
     * the most recently connected ZR device, whatever address it is given.
     */
    private ZRDeviceImpl zrDevice ;

    public boolean isQCCGameMode() {
        return isQCCGameMode;
    }

    public void setQCCGameMode(boolean QCCGameMode) {
        isQCCGameMode = QCCGameMode;
    }

    public boolean isSendTime() {
        return isSendTime;
    }

    public void setSendTime(boolean sendTime) {
        isSendTime = sendTime;
    }

    /**
     * Both state queries are answered by the client directly, without consulting connectFlagMap.
     */
    public int getConnectState(String bleaddress){
        return qcyHeadsetClient.getConnectState(bleaddress);
    }

    public int getBoundState(String bleaddress){
        return qcyHeadsetClient.getBoundState(bleaddress);
    }

    /**
     * Double-checked locking: the Context reaches the constructor only on the first call, and
     * later calls ignore it.
     */
    public static QCYConnectManager getInstance(Context context){//单例模式
        if (instance == null){
            synchronized (QCYConnectManager.class){
                if (instance == null){
                    instance = new QCYConnectManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Calls release on each cached JL device and swallows exceptions, so one failure does not stop
     * the rest. The entries stay in mJLDevice afterwards.
     */
    public void jlRelease(){
        if (mJLDevice != null && mJLDevice.isEmpty()==false){
            for( JLDeviceImpl item : mJLDevice.values())
            {
                if (item != null){
                    try {
                        item.release();
                    }catch (Exception ex){

                    }
                }
            }
        }
    }

    /**
     * The listener is registered here once, and the same instance is later handed to every
     * JLDeviceImpl, so QCY and JL callbacks share one handling path.
     */
    private QCYConnectManager(Context context){
        qcyHeadsetClient = new QCYHeadsetClient(context);
        qcyHeadsetClient.setListener(qcyHeadSetListener);
    }

    private QCYHeadsetClient qcyHeadsetClient;
    public QCYHeadsetClient getQcyHeadsetClient(){
        return qcyHeadsetClient;
    }


    /**
     * 开始搜索
     * @param bleSearchRequest
     * @param searchResponse
     */
    public void startSearchDevice(SearchRequest bleSearchRequest, SearchResponse searchResponse){
        qcyHeadsetClient.scanEarbuds(bleSearchRequest, searchResponse);
    }

    /**
     * 停止搜索
     */
    public void stopSearch(){
        qcyHeadsetClient.stopScanEarbuds();
    }

    /**
     * 断开设备
     * @param bleaddress MAC地址
     */
    public void disconnectBLE(String bleaddress){
        // Set before the disconnect so the state-0 callback sees a requested disconnect and does
        // not reconnect.
        isUserDisconnect = true;
        qcyHeadsetClient.disConnectDevice(bleaddress);
    }

    /**
     * Returns null both when no JL device has connected yet, so the map does not exist, and when
     * the address has no entry.
     */
    public JLDeviceImpl getJLDevice(String bleaddress){
        if (mJLDevice != null && mJLDevice.containsKey(bleaddress)){
            return mJLDevice.get(bleaddress);
        }
        return null;
    }

    /**
     * The first device stored for an address wins and a second add is ignored, which is why
     * onConnectionStateChange removes the old entry before adding a replacement. The log line
     * dereferences device, so it must be non-null.
     */
    private void addJLDevice(String bleaddress , JLDeviceImpl device){
        Log.e("QCYCmd","addJLDevice " + device.getConnectedDevice().getAddress()) ;
        if (mJLDevice == null){
            mJLDevice = new HashMap<String, JLDeviceImpl>();
        }
        if (mJLDevice.containsKey(bleaddress) == false){
            mJLDevice.put(bleaddress,device);
        }
    }

    /**
     * Destroys the cached device before dropping it from the map. This is reached only after
     * getJLDevice found an entry, so mJLDevice exists by then.
     */
    private void removeJLDevice(String bleaddress){
        Log.e("JLWatch","start removeJLDevice " + bleaddress) ;
        JLDeviceImpl item = getJLDevice(bleaddress);
        if (item != null){
            item.destoryJLDevice();
        }
        mJLDevice.remove(bleaddress);
        Log.e("JLWatch","removeJLDevice " + bleaddress) ;
    }

    private ZRDeviceImpl getZrDevice(String bleaddress){
        if (mZRDevice != null && mZRDevice.containsKey(bleaddress)){
            return mZRDevice.get(bleaddress);
        }
        return null;
    }

    /**
     * Same first-one-wins rule as addJLDevice.
     */
    private void addZRDevice(String bleaddress , ZRDeviceImpl device){
        if (mZRDevice == null){
            mZRDevice = new HashMap<String, ZRDeviceImpl>();
        }
        if (mZRDevice.containsKey(bleaddress) == false){
            mZRDevice.put(bleaddress,device);
        }
    }

    /**
     * Only drops the map entry; unlike removeJLDevice, no teardown call is made on the removed
     * object.
     */
    private void removeZRDevice(String bleaddress){
        Log.e("JLWatch","start removeJLDevice " + bleaddress) ;
        if (mZRDevice != null && mZRDevice.containsKey(bleaddress)) {
            mZRDevice.remove(bleaddress);
            Log.e("JLWatch","removeJLDevice " + bleaddress) ;
        }
    }

    /**
     * Returns true only when the link is already up. When a connection is started or is already in
     * progress it returns false, and the outcome arrives later through onConnectionStateChange and
     * EVENT_BLE_CONNECTED.
     */
    public boolean connectBLE(String bleaddress){
        if (bleaddress == null){
            return false;
        }

       int value = 0;
        if (connectFlagMap.containsKey(bleaddress)){
            value = connectFlagMap.get(bleaddress);
        }
        if (value == 1){//如果是连接中则不再执行连接命令
            return false;
        }

        // The flag goes to 1 before the connected and connecting checks. From here until
        // onConnectionStateChange writes 2 or 0, every further call for this address returns false
        // at the guard above. A link that is already up sets it to 2 at once.
        connectFlagMap.put(bleaddress,1);

        if (qcyHeadsetClient.isBleConnected(bleaddress)){
            connectFlagMap.put(bleaddress,2);
            return true;
        }

        // If the client is already connecting, the flag stays 1 and the start event is not posted
        // again.
        if (qcyHeadsetClient.isBleConnecting(bleaddress)){
            return false;
        }

        Log.d("QCYConnectManager","connectBle " + bleaddress);

        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_STARTCONNECTING,bleaddress));//正在连接现在设备
        qcyHeadsetClient.connectDevice(bleaddress);
        return false;
    }
    /**
     * Values above 0xff are clamped because the mode travels as one unsigned byte. The EQ_CHANGE
     * event at the end still carries the unclamped mode and is posted even when no device handled
     * the request.
     */
    public void setEQData(String bleaddress, int mode, byte eqData[]){
        if (eqData == null) {
            return;
        }
        int eqMode = mode;
        if (eqMode > 0xff){
            eqMode = 0xff;
        }
        // The dispatching methods start with this lookup, so an address unknown to
        // EarphoneListManager makes the call a no-op.
        Devicebind deviceItem = EarphoneListManager.getInstance().getDeviceItemFromBleMac(bleaddress);
        if (deviceItem == null){
            return;
        }

        if (deviceItem.isJLDevice()){
            JLDeviceImpl device = getJLDevice(bleaddress);
            if (device != null){
                // Prepends the mode byte: mode 3 with eqData {a,b,c,d,e} becomes {3,a,b,c,d,e}
                // before setEQ.
                byte[] eqTemp = new byte[eqData.length+1];
                eqTemp[0] = (byte) eqMode;
                    System.arraycopy(eqData, 0, eqTemp, 1, eqData.length);
                    device.setEQ(eqTemp);
            }
        }else if (deviceItem.isZRDevice()){
            if (zrDevice != null){
                ControlerPanl panl = ControlpanelManager.getInstance().getControlerPanl() ;
                Float[] gains = null;
                Integer[] freqs = null;
                if (panl != null){
                    ControlerPanl.EQLayoutModel eqLayout = panl.getEqLayout();
                    if (eqLayout != null){
                        ArrayList<SysEQSeted> sysEQS = eqLayout.getSysEQs();
                        if (sysEQS != null){
                            // Modes are 1-based into the preset list, so eqMode 2 picks
                            // sysEQs.get(1). Mode 0, or any mode past the end of the list, leaves
                            // gains and freqs null for setEQ.
                            if (eqMode > 0 && eqMode <= sysEQS.size()){
                                SysEQSeted eqSeted = sysEQS.get(eqMode - 1);
                                ArrayList<Float> qits=eqSeted.getQs();
                                ArrayList<Integer> freqss =  eqSeted.getFreqs();
                                // gains takes the preset's getQs() values.
                                gains = qits.toArray(new Float[qits.size()]);
                                freqs = freqss.toArray(new Integer[0]);
                            }
                        }
                    }
                }
                // zrDevice builds the full payload from the mode, the raw bytes and the optional
                // preset arrays. The result is written to characteristic 0000000B, the same one
                // readEQData reads for ZR devices.
                byte[] eqTemp = zrDevice.setEQ(eqMode,eqData,gains,freqs);
                qcyHeadsetClient.sendBleData(bleaddress,"0000000B-0000-1000-8000-00805f9b34fb",eqTemp);
            }
        }else {
            qcyHeadsetClient.setEQ(bleaddress,eqMode,eqData);
        }
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_EQ_CHANGE,bleaddress,mode,eqData));//EQ发生了变化
    }

    /**
     * JL devices and default devices are only asked to report. The ZR branch reads characteristic
     * 0000000B itself and decodes the result inline.
     */
    public void readEQData(String bleaddress,String characterUUID){
        Devicebind deviceItem = EarphoneListManager.getInstance().getDeviceItemFromBleMac(bleaddress);
        if (deviceItem == null){
            return;
        }
        if (deviceItem.isJLDevice()){
            JLDeviceImpl device = getJLDevice(bleaddress);
            if (device != null){
                device.getEQInfo();
            }
        }else if (deviceItem.isZRDevice()){
            if (zrDevice != null) {
                qcyHeadsetClient.readBleData(bleaddress, "0000000B-0000-1000-8000-00805f9b34fb", new BLEReadRequest.BLEDataRead() {
                    @Override
                    public void onRead(String address, String uuid, byte[] value) {
                        if (value != null && value.length > 0) {
                            Log.e("NewDevice", "读EQ【" + com.inuker.bluetooth.library.utils.ByteUtils.byteToString(value) + "】");
                            // The ZR record is read with the mode at offset 120 and five band
                            // bytes at offsets 121 to 125. They are saved as "mode,hex" under
                            // <address>_eq, the same format onEQDataChange writes.
                            byte[] eq = new byte[]{value[121],value[122],value[123],value[124], value[125]};
                            int mode = value[120] & 0xff ;
                            SPManager.getInstance().setStringValueToSP(address + "_eq",mode + "," + ByteUtils.byte2Hex(eq));
                            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_EQ_CHANGE,address,mode , eq));
                        }
                    }
                });
            }
          }
        else {
            qcyHeadsetClient.readEQ(bleaddress);//读EQ
        }
    }

    /**
     * In-ear state is cached under <address>_BOOL_6 and posted with id 6, the same key and id that
     * onRuerChange uses.
     */
    public void readSettingStatus(String bleaddress){
        Devicebind deviceItem = EarphoneListManager.getInstance().getDeviceItemFromBleMac(bleaddress);
        if (deviceItem == null){
            return;
        }
        if (deviceItem.isJLDevice()){

        }else if (deviceItem.isZRDevice()){
            qcyHeadsetClient.readBleData(bleaddress, "0000000E-0000-1000-8000-00805f9b34fb", new BLEReadRequest.BLEDataRead() {
                @Override
                public void onRead(String address, String uuid, byte[] value) {
                    if (value != null && value.length > 2) {
                        if (zrDevice != null) {
                            // Only the low seven bits of byte 1 are compared, so 0x81 counts as
                            // on, just like 0x01.
                            zrDevice.setCheck ((value[1] & 0x7f) == 1);
                            String key = String.format("%s_BOOL_%d", address, (byte) 6);
                            SPManager.getInstance().setBooleanValueToSP(key, zrDevice.isCheck());
                            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_RUER,address,6,zrDevice.isCheck()));
                        }
                    }
                }
            });


        }else {
            qcyHeadsetClient.readBleData(bleaddress, "0000000F-0000-1000-8000-00805f9b34fb", new BLEReadRequest.BLEDataRead() {
                @Override
                public void onRead(String address, String uuid, byte[] value) {
                    if (value != null && value.length > 0) {
                        // A byte of 0xff means no value for that field, so nothing is cached or
                        // posted for it. Any other value counts as on only when it is exactly 1.
                        if (value[0] != (byte) 0xff) {
                            String key = String.format("%s_BOOL_%d", address, (byte) 6);
                            SPManager.getInstance().setBooleanValueToSP(key, value[0] == 1);
                            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_RUER,address,6,value[0] == 1));//入耳检测状态
                        }
                        if (value.length > 1){
                            if (value[1] != (byte) 0xff) {
                                // The noise event carries an empty address and id 10, matching the
                                // one posted from onCharacterDataReceive.
                                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SWITCH_CHANGE, "" , 10,value[1] == 1));//降噪模式发生改变
                            }
                        }
                    }
                }
            });
            qcyHeadsetClient.readEarbudSetting(bleaddress);
            }
        }

    public void readKeyFunction(String bleaddress,String characterUUID){
        Devicebind deviceItem = EarphoneListManager.getInstance().getDeviceItemFromBleMac(bleaddress);
        if (deviceItem == null){
            return;
        }
        if (deviceItem.isJLDevice()){
            JLDeviceImpl device = getJLDevice(bleaddress);
            if (device != null){
                device.updateSetting();
            }
        }else {
            // Devices that support characteristic 0000000D get one whole-table read; the rest fall
            // back to six single-byte characteristics.
            if (deviceItem.checkSuport("0000000D-0000-1000-8000-00805f9b34fb")){
                qcyHeadsetClient.readButtonFunction(bleaddress);
            }else {

                // A null characterUUID reads all six, while a specific one reads only its match.
                // Each result is posted as a one-entry map keyed by the characteristic's last
                // digit ("1" to "6"), holding the unsigned first byte; for example, byte 0xfe
                // becomes 254.
                if (characterUUID == null || characterUUID.equalsIgnoreCase("00000001-0000-1000-8000-00805f9b34fb")) {//左耳双击
                    qcyHeadsetClient.readBleData(bleaddress, "00000001-0000-1000-8000-00805f9b34fb", new BLEReadRequest.BLEDataRead() {
                        @Override
                        public void onRead(String address, String uuid, byte[] value) {
                            if (value != null && value.length > 0) {
                                HashMap<String,Integer> map= new HashMap<String, Integer>();
                                map.put("1",value[0] & 0xff);
                                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_KF,address,0,map));//左耳按键功能发生变化
                            }
                        }
                    });
                }

                if (characterUUID == null || characterUUID.equalsIgnoreCase("00000002-0000-1000-8000-00805f9b34fb")) {//右耳双击
                    qcyHeadsetClient.readBleData(bleaddress, "00000002-0000-1000-8000-00805f9b34fb", new BLEReadRequest.BLEDataRead() {
                        @Override
                        public void onRead(String address, String uuid, byte[] value) {
                            if (value != null && value.length > 0) {
                                HashMap<String,Integer> map= new HashMap<String, Integer>();
                                map.put("2",value[0] & 0xff);
                                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_KF,address,0,map));//右耳按键功能发生变化
                            }
                        }
                    });
                }

                if (characterUUID == null || characterUUID.equalsIgnoreCase("00000003-0000-1000-8000-00805f9b34fb")) {//左耳三击
                    qcyHeadsetClient.readBleData(bleaddress, "00000003-0000-1000-8000-00805f9b34fb", new BLEReadRequest.BLEDataRead() {
                        @Override
                        public void onRead(String address, String uuid, byte[] value) {
                            if (value != null && value.length > 0) {
                                HashMap<String,Integer> map= new HashMap<String, Integer>();
                                map.put("3",value[0] & 0xff);
                                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_KF,address,0,map));//左耳按键功能变化
                            }
                        }
                    });
                }

                if (characterUUID == null || characterUUID.equalsIgnoreCase("00000004-0000-1000-8000-00805f9b34fb")) {//右耳三击
                    qcyHeadsetClient.readBleData(bleaddress, "00000004-0000-1000-8000-00805f9b34fb", new BLEReadRequest.BLEDataRead() {
                        @Override
                        public void onRead(String address, String uuid, byte[] value) {
                            if (value != null && value.length > 0) {
                                HashMap<String,Integer> map= new HashMap<String, Integer>();
                                map.put("4",value[0] & 0xff);
                                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_KF,address,0,map));//右耳按键功能发生变化
                            }
                        }
                    });
                }

                if (characterUUID == null || characterUUID.equalsIgnoreCase("00000005-0000-1000-8000-00805f9b34fb")) {//左耳长按
                    qcyHeadsetClient.readBleData(bleaddress, "00000005-0000-1000-8000-00805f9b34fb", new BLEReadRequest.BLEDataRead() {
                        @Override
                        public void onRead(String address, String uuid, byte[] value) {
                            if (value != null && value.length > 0) {
                                HashMap<String,Integer> map= new HashMap<String, Integer>();
                                map.put("5",value[0] & 0xff);
                                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_KF,address,0,map));//左耳按键功能变化
                            }
                        }
                    });
                }

                if (characterUUID == null || characterUUID.equalsIgnoreCase("00000006-0000-1000-8000-00805f9b34fb")) {//右耳长按
                    qcyHeadsetClient.readBleData(bleaddress, "00000006-0000-1000-8000-00805f9b34fb", new BLEReadRequest.BLEDataRead() {
                        @Override
                        public void onRead(String address, String uuid, byte[] value) {
                            if (value != null && value.length > 0) {
                                HashMap<String,Integer> map= new HashMap<String, Integer>();
                                map.put("6",value[0] & 0xff);
                                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_KF,address,0,map));//右耳按键功能发生变化
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Neither path returns data here; the request is only issued.
     */
    public void readBattery(String bleaddress){
        Devicebind deviceItem = EarphoneListManager.getInstance().getDeviceItemFromBleMac(bleaddress);
        if (deviceItem == null){
            return;
        }
        if (deviceItem.isJLDevice()){
            JLDeviceImpl device = getJLDevice(bleaddress);
            if (device != null){
                device.updateBattery();
            }
        }else {
            qcyHeadsetClient.getBattery(bleaddress);//读电量
        }
    }

    /**
     * The JL branch answers at once from the device's cached value. The other branches read
     * characteristic 00000009 and post only the text before the first comma.
     */
    public void readLanuage(String bleaddress){
        Devicebind deviceItem = EarphoneListManager.getInstance().getDeviceItemFromBleMac(bleaddress);
        if (deviceItem == null){
            return;
        }
        if (deviceItem.isJLDevice()){
            JLDeviceImpl device = getJLDevice(bleaddress);
            if (device != null){
                String lanuage =device.getLanuage();
                if (lanuage == null || lanuage.isEmpty()){
                    lanuage = "JL00";//默认值
                }
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_LANUAGE_CHANGE,bleaddress,0,lanuage));
            }
        }else {
            qcyHeadsetClient.readBleData(bleaddress, "00000009-0000-1000-8000-00805f9b34fb", new BLEReadRequest.BLEDataRead() {
                @Override
                public void onRead(String address, String uuid, byte[] value) {
                    if (value != null) {
                        // The bytes are decoded with the platform default charset.
                        String string = new String(value);
                        if (!string.isEmpty()) {
                            // split drops trailing empty strings, so a value made only of commas
                            // yields an empty array and nothing is posted; "A,B" posts "A".
                            String temp[] = string.split(",");
                            if (temp.length > 0) {
                                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_LANUAGE_CHANGE,address,0,temp[0]));
                            }
                        }
                    }
                }
            });
        }
    }

    public void readVersion(String bleaddress){
        Devicebind deviceItem = EarphoneListManager.getInstance().getDeviceItemFromBleMac(bleaddress);
        if (deviceItem == null){
            return;
        }
        if (deviceItem.isJLDevice()){
            JLDeviceImpl device = getJLDevice(bleaddress);
            if (device != null){
                device.getVersion();
            }
        }else {
            qcyHeadsetClient.getVersion(bleaddress);
        }
    }

    /**
     * For JL devices this returns true whenever the Devicebind exists, whether or not anything was
     * sent; otherwise it returns whatever the client reports. sendTime relies on a false result to
     * try its fallback frame.
     */
    public boolean sendBleData(String bleaddress, String characterUUID, byte[] bData){
        Devicebind deviceItem = EarphoneListManager.getInstance().getDeviceItemFromBleMac(bleaddress);
        if (deviceItem == null){
            return false;
        }
        if (deviceItem.isJLDevice()){
            JLDeviceImpl device = getJLDevice(bleaddress);
            if (device != null && bData != null && bData.length > 0){
                // On the JL path characterUUID must be non-null here. Only two characteristics map
                // to JL commands; other UUIDs are accepted and dropped.
                if (characterUUID.equalsIgnoreCase("0000000F-0000-1000-8000-00805f9b34fb")) {//入耳检测
                    device.setInEarCheck(bData[0] == 1);
                }else  if (characterUUID.equalsIgnoreCase("0000000A-0000-1000-8000-00805f9b34fb")) {//恢复出厂和清除配对
                    if (bData[0] == 1){//出厂设置
                        // Command responses and errors are both ignored, so the caller learns
                        // nothing of the outcome.
                        device.restoreSettings(new CommandCallback() {
                            @Override
                            public void onCommandResponse(CommandBase commandBase) {

                            }

                            @Override
                            public void onErrCode( BaseError baseError) {

                            }
                        });
                    }else if(bData[0] == 2){//清除配对记录
                        device.clearPairedRecord(new CommandCallback() {
                            @Override
                            public void onCommandResponse(CommandBase commandBase) {

                            }

                            @Override
                            public void onErrCode(BaseError baseError) {

                            }
                        });
                    }
                }
            }
            return true;
        }else {
            return qcyHeadsetClient.sendBleData(bleaddress,characterUUID,bData);
        }
      }

    /**
     * Sent to the client for every device type, without the Devicebind lookup the other setters
     * make.
     */
    public void setNoiseMode(String bleaddress, int mode){
        qcyHeadsetClient.setNoiseMode(bleaddress,mode);
    }

    /**
     * For JL devices, mode 1 to 6 picks a setter and other modes do nothing. ZR updates one entry
     * in zrDevice's table and writes the whole table to 0000000D. Other devices send bData as
     * given.
     */
    public void setKeyFunction(String bleaddress,String characterUUID,byte[] bData,int mode,int value){
        Devicebind deviceItem = EarphoneListManager.getInstance().getDeviceItemFromBleMac(bleaddress);
        if (deviceItem == null){
            return;
        }
        if (deviceItem.isJLDevice()){
            JLDeviceImpl device = getJLDevice(bleaddress);
            if (device != null){
                switch (mode){
                    case 1:
                        device.setLeftClick1(value);
                        break;
                    case 2:
                        device.setRightClick1(value);
                        break;
                    case 3:
                        device.setLeftClick2(value);
                        break;
                    case 4:
                        device.setRightClick2(value);
                        break;
                    case 5:
                        device.setLeftClick3(value);
                        break;
                    case 6:
                        device.setRightClick3(value);
                        break;
                }
            }
        }else if (deviceItem.isZRDevice()){
            if (zrDevice != null) {
                zrDevice.setKeyFunctionItem(mode, value);
                byte key[] = zrDevice.getKeyFunctionBytes();
                qcyHeadsetClient.sendBleData(bleaddress, "0000000D-0000-1000-8000-00805f9b34fb", key);
            }
        }else {
            if (value == 0){
                // The high nibble of the vendor id picks the families: vendor 0x2A gives 0x2A &
                // 0xf0 = 0x20 and qualifies. For those, a value of 0 on firmware passing the 1.1.0
                // check writes 0xff into byte 1 of the caller's own array before sending.
                if ((deviceItem.getVendorIdInt() & 0xf0) == 0x20 || (deviceItem.getVendorIdInt() & 0xf0) == 0x30 || (deviceItem.getVendorIdInt() & 0xf0) == 0x80){
                    if (StringUtils.isAppNewVersion(deviceItem.getVarsionInfo(),"1.1.0")){
                        if (bData.length >= 2){
                            bData[1] = (byte) 0xff;
                        }
                    }
                }
            }
            qcyHeadsetClient.sendBleData(bleaddress,characterUUID,bData);
        }
        // The read-back runs for every device type, so subscribers see the value as the device
        // reports it.
        readKeyFunction(bleaddress,characterUUID);//发完数据就读
    }
 
    /**
     * current is Unix time in seconds, and only its low 32 bits are sent, big-endian.
     */
    public void sendTime(String mac){
        setSendTime(false);
        long current = (new Date().getTime()/1000) ;

        Devicebind deviceItem = EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
        if (deviceItem == null){
            return;
        }

            // ZR devices get an extra six-byte frame first: two zero bytes, then the same four
            // time bytes. The common write below still follows.
            if (deviceItem.isZRDevice()){
            if (zrDevice != null) {
                byte time[] = new byte[6];
                time[0] = 0;
                time[1] = 0;
                time[2] = (byte) ((current & 0xff000000) >> 24);
                time[3] = (byte) ((current & 0xff0000) >> 16);
                time[4] = (byte) ((current & 0xff00) >> 8);
                time[5] = (byte) ((current & 0xff));
                sendBleData(mac, "0000000E-0000-1000-8000-00805f9b34fb", time);
            }
        }

        // Worked example: current = 0x01020304 gives values {0x01, 0x02, 0x03, 0x04}.
        byte[] values = new byte[4];
        values[0] = (byte) ((current & 0xff000000) >> 24);
        values[1] = (byte) ((current & 0xff0000) >> 16);
        values[2] = (byte) ((current & 0xff00) >> 8);
        values[3] = (byte) ((current & 0xff));
        // The fallback runs only when sendBleData returns false, which never happens for JL
        // devices. It places the four time bytes after a fixed four-byte header and writes them to
        // characteristic 00001001.
        if (sendBleData(mac,"0000000C-0000-1000-8000-00805f9b34fb",values) == false){
            byte val[] = new byte[8];
            val[0] = (byte) 0xff;
            val[1] = (byte) 0x06;
            val[2] = (byte) 0x0f;
            val[3] = (byte) 0x04;
            val[4] = values[0];
            val[5] = values[1];
            val[6] = values[2];
            val[7] = values[3];
            sendBleData(mac, "00001001-0000-1000-8000-00805f9b34fb", val);
        }
    }

    /**
     * Does nothing when no JL device is cached for the MAC, which includes every non-JL device.
     */
    public void setJLSleepMode(String mac ,boolean isopen ){
        JLDeviceImpl device = getJLDevice(mac);
        if (device != null){
            device.setSleepMode(isopen);
        }
    }

    /**
     * Static and created lazily by the add methods; both maps are keyed by MAC address.
     */
    public static HashMap<String, JLDeviceImpl> mJLDevice;
    public static HashMap<String, ZRDeviceImpl> mZRDevice;
    /**
     * Cleared on each successful connection; disconnectBLE and the automatic-reconnect path set it
     * true.
     */
    private boolean isUserDisconnect ;

    /**
     * Each callback caches what it receives, in SPManager or on the Devicebind, before posting the
     * matching EventBusMessage.
     */
    private final HeadsetListener qcyHeadSetListener = new HeadsetListener() {
        @Override
        public void onEQDataChange(String bleaddress, int mode, byte[] eqData) {
            // mode is masked to 0..255, so -3 is stored as 253, giving a string such as
            // "253,<hex>".
            SPManager.getInstance().setStringValueToSP(bleaddress + "_eq",(mode & 0xff) + "," + ByteUtils.byte2Hex(eqData));
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_EQ_CHANGE,bleaddress,mode & 0xff,eqData));//EQ发生了变化
        }

        @Override
        public void onBatteryChange(String mac,int leftBattery, int rightBattery, int caseBattery,boolean leftCharge ,boolean rightCharge ,boolean caseCharge) {
            Log.e("QCYConnectManager","onBatteryChange【mac=" + mac + ", leftBattery=" + leftBattery+", rightBattery="+rightBattery+", boxBattery="+caseBattery+"】");
            // Updates the cached Devicebind in place and posts that same object; an unknown MAC is
            // ignored without an event.
            Devicebind connectedDevice =  EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
            if(connectedDevice != null){
                connectedDevice.setLeftCharging(leftCharge);
                connectedDevice.setRightCharging(rightCharge);
                connectedDevice.setBoxCharging(caseCharge);
                connectedDevice.setLeftBattery(leftBattery);
                connectedDevice.setRightBattery(rightBattery);
                connectedDevice.setBoxBattery(caseBattery);
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_BATTERY, mac,0,connectedDevice));
            }

        }

        @Override
        public void onVersionReceive(String mac, String leftVarsion, String rightVarsion) {
            Devicebind connectedDevice = EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
            if (connectedDevice != null) {
                // A reading of 0.0.0 on both sides is ignored. An empty left, or a left for which
                // isAppNewVersion(left, "0.0.1") holds, keeps the right version, and the same test
                // on the right keeps the left. When both pass, whichever isAppNewVersion(left,
                // right) favours is stored and persisted.
                if ("0.0.0".equals(leftVarsion) && "0.0.0".equals(rightVarsion)){
                    return;
                }
                if (leftVarsion.isEmpty() || StringUtils.isAppNewVersion(leftVarsion,"0.0.1")){
                    connectedDevice.setVarsionInfo(rightVarsion);
                }else  if (rightVarsion.isEmpty() || StringUtils.isAppNewVersion(rightVarsion,"0.0.1")){
                    connectedDevice.setVarsionInfo(leftVarsion);
                }else if (StringUtils.isAppNewVersion(leftVarsion,rightVarsion)){
                    connectedDevice.setVarsionInfo(leftVarsion);
                }else{
                    connectedDevice.setVarsionInfo(rightVarsion);
                }
                connectedDevice.saveToDB(true);
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_VERSION, mac,0,connectedDevice));
            }
        }

        @Override
        public void onButtonFunctionChange(String mac, HashMap<String, Integer> buttonFunction) {
            Devicebind connectedDevice =   EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
            if (connectedDevice == null){
                return;
            }
         // For ZR devices the raw map is replaced by the one zrDevice.setKeyFunctionInfo returns.
         // If zrDevice is null, the raw map is posted unchanged.
         if (connectedDevice.isZRDevice()) {
             if (zrDevice != null) {
                 buttonFunction = zrDevice.setKeyFunctionInfo(buttonFunction);
             }

         }
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_KF,mac,0,buttonFunction));//按键功能变化
        }

        @Override
        public void onNoiseValueChange(String mac, int noiseControl, int rate) {
            // The array order is {noiseControl, rate}; the voice event below uses {voiceControl,
            // rate, decrese}.
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_NOSIC,mac,12,new int[]{noiseControl,rate}));//降噪模式发生改变
        }

        @Override
        public void onVoiceValueChange(String mac, int voiceControl, int rate,int decrese) {
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_VOLUME,mac,8,new int[]{voiceControl,rate,decrese}));//通透模式改变
        }

        @Override
        public void onMusicControlChange(String mac, boolean control) {
        }

        @Override
        public void onRuerChange(String mac, boolean control) {
            // The SP key and the event id share one number: 6 here, 16 for sleep and 9 for
            // onDiyanshiChangeChange, e.g. "<mac>_BOOL_6". The (byte) cast does not change these
            // small values.
            String key = String.format("%s_BOOL_%d", mac, (byte) 6);
            SPManager.getInstance().setBooleanValueToSP(key, control);
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_RUER,mac,6,control));//入耳检测回调
        }

        @Override
        public void onSleepChange(String mac, boolean control) {
            String key = String.format("%s_BOOL_%d", mac, (byte) 16);
            SPManager.getInstance().setBooleanValueToSP(key, control);
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_SLEEP,mac,16,control));//睡眠开关回调
        }

        @Override
        public void onDiyanshiChangeChange(String mac, boolean control) {
            String key = String.format("%s_BOOL_%d", mac, (byte) 9);
            SPManager.getInstance().setBooleanValueToSP(key, control);
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_DIYANSHI,mac,9,control));
        }

        @Override
        public void onTestActionChange(String mac, int testType) {
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_TESTMODE,mac,testType,null));//测试模式
        }

        @Override
        public void onCharacterDataReceive(String mac,  UUID uuid, byte[] value) {
            // Only characteristic 0000000F is decoded, and uuid must not be null. The whole
            // payload goes out first, wrapped in BleNotifyBean. Byte 1 then also drives the
            // noise-switch event unless it is 0xff.
            if (uuid.equals(UUID.fromString("0000000F-0000-1000-8000-00805f9b34fb"))){
                //降噪和入耳
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_FUNV1, mac, 0, new BleNotifyBean(value)));
                if (value != null && value.length >= 2) {
                    if (value[1] != (byte) 0xff) {
                        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SWITCH_CHANGE, "" , 10,value[1] == 1));//降噪模式发生改变
                    }

                }
            }
            Log.e("QCYConnectMsg", "onCharacterDataReceive " + ByteUtils.byte2Hex(value));

        }

        @Override
        public void onCharacteristicFounded(String address, ArrayList<String> charcterUUID) {
           // A null list is ignored; otherwise it is stored on the cached Devicebind through
           // setSuportUUIDs.
           if (charcterUUID != null) {
                Devicebind connectedDevice = EarphoneListManager.getInstance().getDeviceItemFromBleMac(address);
                if (connectedDevice != null) {
                    connectedDevice.setSuportUUIDs(charcterUUID);
                }
            }
        }

        @Override
        public void onConnectionStateChange(String mac, int state) {
            Devicebind connectedDevice =  EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
            // Only states 2 and 0 are handled; any other value changes nothing.
            if (state == 2){//连接成功

                if (connectedDevice != null) {
                    // A JL connection always ends with a fresh JLDeviceImpl wrapping the classic
                    // remote device for this MAC. An existing one is destroyed and removed first,
                    // because addJLDevice would otherwise keep the old object.
                    if (connectedDevice.isJLDevice()) {
                        JLDeviceImpl mHeadsetClient = getJLDevice(mac);
                        if (mHeadsetClient == null) {
                            mHeadsetClient = new JLDeviceImpl(MyApplication.getContext(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter().getRemoteDevice(mac));
                            mHeadsetClient.setHeadsetListener(qcyHeadSetListener);
                            addJLDevice(mac , mHeadsetClient);
                            Log.e("JLWatch","add JLDevice new " + mHeadsetClient.getConnectedDevice().getAddress());
                        } else {
                            mHeadsetClient.destoryJLDevice();
                            removeJLDevice(mac) ;

                            mHeadsetClient = new JLDeviceImpl(MyApplication.getContext(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter().getRemoteDevice(mac));
                            mHeadsetClient.setHeadsetListener(qcyHeadSetListener);
                            addJLDevice(mac , mHeadsetClient);
                            Log.e("JLWatch","add JLDevice old " + mHeadsetClient.getConnectedDevice().getAddress()) ;
                        }

                    } else if (connectedDevice.isZRDevice()){
                        // A ZR connection likewise replaces the map entry and repoints the shared
                        // zrDevice at the new object.
                        zrDevice = getZrDevice(mac);
                        if (zrDevice == null){
                            zrDevice = new ZRDeviceImpl(mac);
                            addZRDevice(mac , zrDevice) ;
                        }else {
                            removeZRDevice(mac) ;
                            zrDevice = new ZRDeviceImpl(mac);
                            addZRDevice(mac , zrDevice) ;
                        }

                    }else if (connectedDevice.isRDDevice()){//估计啥不用干了
                    }
                }

                // The flag becomes 2 only after the event is posted. isUserDisconnect is cleared
                // so a later unrequested drop may reconnect automatically.
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_CONNECTED, mac));//已经连接现在设备
                isUserDisconnect = false;
                connectFlagMap.put(mac,2);
            }else if (state == 0){//断开
                // Writing 0 before any reconnect lets connectBLE pass its in-progress guard.
                connectFlagMap.put(mac,0);
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_DISCONNECTED, mac));//断开连接
                // Setting isUserDisconnect true before connectBLE limits an unrequested drop to
                // one automatic attempt, until the next successful connection clears it. The
                // attempt is made only when BaseActivity.windowNoShow is true.
                if (isUserDisconnect == false){
                    isUserDisconnect = true;
                    if (BaseActivity.windowNoShow){
                        connectBLE(mac);
                    }
                }
            }
        }

        @Override
        public void onError(String mac, int errorCode) {
            // Only error -6 is forwarded. A null mac becomes "", so the event always carries a
            // non-null address.
            if (errorCode == -6) {
                if(mac == null){
                    mac = "";
                }
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_CONNECTFINISH,mac));
            }
        }
    };
}
