/*
 * Drives earbuds over Bluetooth LE through a BluetoothClient: it scans, connects, discovers the
 * characteristics of one vendor service and subscribes to those that notify, then reads and writes
 * those characteristics. Reads and writes are wrapped as request objects and queued on the shared
 * WorkerDispatcher, and are refused when a device's recorded characteristic list lacks the target
 * UUID. Read results and notifications are decoded by the dataBean classes and delivered to a
 * single HeadsetListener. That listener also receives the connection states 2 (connected) and 0
 * (disconnected) and negative error codes. Per-device state is keyed by the MAC string, so
 * connectDevice must complete discovery before the UUID filtering applies.
 */
package com.renmeza.qcylibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleChangeMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.renmeza.qcylibrary.dataBean.BatteryDataBean;
import com.renmeza.qcylibrary.dataBean.DataAnalyse;
import com.renmeza.qcylibrary.dataBean.DataBean;
import com.renmeza.qcylibrary.dataBean.DiyanshiDataBean;
import com.renmeza.qcylibrary.dataBean.EQDataBean;
import com.renmeza.qcylibrary.dataBean.KeyFuncDataBean;
import com.renmeza.qcylibrary.dataBean.NoiseDataBean;
import com.renmeza.qcylibrary.dataBean.PlayDataBean;
import com.renmeza.qcylibrary.dataBean.RuerDataBean;
import com.renmeza.qcylibrary.dataBean.SleepDataBean;
import com.renmeza.qcylibrary.dataBean.TestModeDataBean;
import com.renmeza.qcylibrary.dataBean.VersionDataBean;
import com.renmeza.qcylibrary.dataBean.VoiceDataBean;
import com.renmeza.qcylibrary.request.BLEReadRequest;
import com.renmeza.qcylibrary.request.BLEWriteRequest;
import com.renmeza.utils.LogToFile;
import com.renmeza.qcylibrary.worker.WorkerDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class QCYHeadsetClient
{
    private static final String TAG = "BESLibrary";
    private static final int MESSAGE_WHAT_CONNECT = 1;

    /**
     * Characteristic UUIDs are stored as strings with a lowercase suffix; every lookup against the
     * discovered list upper-cases them first, because discovery records UUIDs in upper case.
     */
    private static final String CHARACTER_EQ_UUID = "0000000B-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTER_BUTTON_UUID = "0000000D-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTER_BATTERY_UUID = "00000008-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTER_SETING_UUID = "00001001-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTER_VERSION_UUID = "00000007-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTER_READSET_UUID = "00001002-0000-1000-8000-00805f9b34fb";
    private static final UUID SERVICE_UUID = UUID.fromString("0000A001-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Usable write payload per MAC, filled when MTU negotiation answers after a connect; it never
     * holds less than 20.
     */
    private HashMap<String,Integer> bleMtu;

    final WorkerDispatcher workerDispatcher = WorkerDispatcher.getInstance();

    private boolean isDebug = true;

    /**
     * EQ type codes passed to setEQ and reported through onEQDataChange.
     */
    public static final int EQTYPE_BASS = 1;
    public static final int EQTYPE_Balanced = 2;

    /**
     * Mode codes passed to setNoiseMode, which casts them to a byte.
     */
    public static final int NOISEMODE_ANC = 1;
    public static final int NOISEMODE_HUWAI = 2;
    public static final int NOISEMODE_JIANTING = 3;

    /**
     * Action codes passed unchanged to setMusicAction.
     */
    public static final int MUSICACTION_PLAY = 1;
    public static final int MUSICACTION_PAUSE = 2;
    public static final int MUSICACTION_PERVIOUS = 3;
    public static final int MUSICEACTION_NEXT = 4;


    /**
     * Function codes that can be bound to a key through setButtonFunction, running from 0 to 11.
     */
    public static final int FUNID_NONE = 0;
    public static final int FUNID_PLAYPAUSE = 1;
    public static final int FUNID_PERVIOUS = 2;
    public static final int FUNID_NEXT = 3;
    public static final int FUNID_ASSISTANT = 4;
    public static final int FUNID_ADD = 5;
    public static final int FUNID_SUB = 6;
    public static final int FUNID_GAME = 7;
    public static final int FUNID_ANSWER = 8;
    public static final int FUNID_REFUSE = 9;
    public static final int FUNID_HOLDON = 10;
    public static final int FUNID_REDIAL = 11;

    /**
     * Key codes in the music group run from 0x01 to 0x0A, with left keys odd and right keys even,
     * so each gesture takes a consecutive pair.
     */
    public static final int KEYID_MUSIC_LEFT_SINGLE = 0x01;
    public static final int KEYID_MUSIC_RIGHT_SINGLE = 0x02;
    public static final int KEYID_MUSIC_LEFT_DOUBLE = 0x03;
    public static final int KEYID_MUSIC_RIGHT_DOUBLE = 0x04;
    public static final int KEYID_MUSIC_LEFT_THREE = 0x05;
    public static final int KEYID_MUSIC_RIGHT_THREE = 0x06;
    public static final int KEYID_MUSIC_LEFT_FOUR = 0x07;
    public static final int KEYID_MUSIC_RIGHT_FOUR = 0x08;
    public static final int KEYID_MUSIC_LEFT_LONG = 0x09;
    public static final int KEYID_MUSIC_RIGHT_LONG = 0x0A;

    /**
     * The voice group repeats the music layout offset by 0x14, so 0x01 left single maps to 0x15
     * here and 0x0A right long maps to 0x1E.
     */
    public static final int KEYID_VOICE_LEFT_SINGLE = 0x15;
    public static final int KEYID_VOICE_RIGHT_SINGLE = 0x16;
    public static final int KEYID_VOICE_LEFT_DOUBLE = 0x17;
    public static final int KEYID_VOICE_RIGHT_DOUBLE = 0x18;
    public static final int KEYID_VOICE_LEFT_THREE = 0x19;
    public static final int KEYID_VOICE_RIGHT_THREE = 0x1A;
    public static final int KEYID_VOICE_LEFT_FOUR = 0x1B;
    public static final int KEYID_VOICE_RIGHT_FOUR = 0x1C;
    public static final int KEYID_VOICE_LEFT_LONG = 0x1D;
    public static final int KEYID_VOICE_RIGHT_LONG = 0x1E;




    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private HeadsetListener mListener;
    private Context mContext;
    private Handler mHandler;
    /**
     * Upper-cased characteristic UUIDs found in the vendor service, keyed by MAC; a MAC with no
     * entry lets any UUID through readBleData and sendBleData.
     */
    private HashMap<String,ArrayList<String>> deviceSuportCharacter;
    /**
     * Last decoded battery report; these fields are shared by all devices and each report
     * overwrites them, whatever MAC it came from.
     */
    private int leftBattery,rightBattery,boxBattery;
    private int noiseValue;
    private boolean isLeftCharge,isRightCharge,isBoxCharge;
    private BluetoothClient mBluetoothClient;

    /**
     * initLibrary runs its feature check before any listener is set, so errors found here are not
     * delivered; setListener repeats the check once a listener exists.
     */
    public  QCYHeadsetClient(Context context) {
        log("new Instance");
        initLibrary(context);
        bleMtu = new HashMap<>();
        deviceSuportCharacter = new HashMap<>();
        mHandler = new Handler();
        mBluetoothClient = new BluetoothClient(context);

    }

    /**
     * Writes to logcat and to the log file, but only while isDebug is true, which is its starting
     * value.
     */
    private void log(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
            LogToFile.e(TAG,msg);
        }
    }

    public void stopScanEarbuds() {
        mBluetoothClient.stopSearch();
    }

    public void scanEarbuds(SearchRequest request , SearchResponse response) {
        mBluetoothClient.search(request, response);
    }

    /**
     * Always returns true, because the disconnect request is handed to the client without checking
     * the current state.
     */
    public boolean disConnectDevice(String curMAC) {

        mBluetoothClient.disconnect(curMAC);
        log("disconnect Device error: difference mac.");
        return true;
    }

    /**
     * Returns true once a connect or re-subscribe has been started for a non-null MAC, not when
     * the link is up; the outcome arrives later through the listener.
     */
    public boolean connectDevice( String curMAC)
    {

        if(!checkContext(curMAC)){
            log("connect device no init.");
            return false;
        }
        // A null MAC is refused only after checkContext, so a missing context reports error -1
        // even when the MAC is also null.
        if(curMAC!=null) {

            if(!isBleConnected(curMAC)) {
                try {
                    // Removing the status listener before adding it keeps repeated connect calls
                    // from registering it twice; the removal is in a try block so that a failure
                    // there does not stop the connect.
                    mBluetoothClient.unregisterConnectStatusListener(curMAC, connectStatusChangeListener);
                }catch (Exception e){

                }
                mBluetoothClient.registerConnectStatusListener(curMAC, connectStatusChangeListener);

                BleConnectOptions options = new BleConnectOptions.Builder()
                        .setConnectRetry(3)   // 连接如果失败重试3次
                        .setConnectTimeout(20000)   // 连接超时20s
                        .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                        .setServiceDiscoverTimeout(10000)  // 发现服务超时10s
                        .build();
                mBluetoothClient.connect(curMAC, options, new BleConnectResponse() {
                    @Override
                    public void onResponse(int code, BleGattProfile data) {
                        // Code 0 with a non-null profile is the only success path; any other
                        // result reports error -6.
                        if (code == 0 && data != null) {
                            // If the vendor service is absent, no characteristics are recorded and
                            // state 2 is not reported from here, but the MTU request below still
                            // runs.
                            BleGattService service = data.getService(SERVICE_UUID);
                            if(service!=null){
                                List<BleGattCharacter> characters = service.getCharacters();
                                ArrayList<String> suportCharacters = new ArrayList<>();
                                for(BleGattCharacter character:characters){
                                    suportCharacters.add(character.getUuid().toString().toUpperCase());
                                    // Only notifying characteristics are subscribed; each
                                    // subscription is first cleared, then given a handler bound to
                                    // this MAC so that notifications can be routed to the right
                                    // device.
                                    if((character.getProperty() & BluetoothGattCharacteristic.PROPERTY_NOTIFY)!=0){
                                        mBluetoothClient.unnotify(curMAC, SERVICE_UUID, character.getUuid(),unnotifyResponse);
                                        mBluetoothClient.notify(curMAC, SERVICE_UUID, character.getUuid(), new MyBleNotifyResponse(curMAC));
                                    }
                                }

                                // Storing the list here turns on the UUID filter in readBleData
                                // and sendBleData for this MAC.
                                deviceSuportCharacter.put(curMAC,suportCharacters);
                                // onCharacteristicFounded is called before the state-2 report, so
                                // a listener can rely on the characteristic list when it sees the
                                // connection. The status listener may report state 2 as well, so
                                // state 2 can arrive twice.
                                if(mListener!=null){
                                    mListener.onCharacteristicFounded(curMAC,suportCharacters);
                                }
                                if(mListener!=null){
                                    mListener.onConnectionStateChange(curMAC,2);
                                }

                            }
                            mBluetoothClient.changeMTU(curMAC, new BleChangeMtuResponse() {
                                @Override
                                public void onResponse(int code, Integer data) {
                                    Log.e("MainActivity", "changeMTU " + data);
                                    // Payload size is taken as MTU minus 3, with a floor of 20: a
                                    // negotiated 247 stores 244, while 23 gives 20 and so does any
                                    // smaller value.
                                    int mtu = data - 3;
                                    if(mtu<=20)mtu=20;
                                    bleMtu.put(curMAC,mtu);
                                }
                            });
                        }else {
                            if(mListener!=null){
                                mListener.onError(curMAC,-6);
                            }
                        }
                    }
                });

            }else{
                // When already connected, no discovery runs; only the read-settings characteristic
                // is subscribed again, and the stored characteristic list stays as it was.
                mBluetoothClient.unnotify(curMAC, SERVICE_UUID, UUID.fromString(CHARACTER_READSET_UUID),unnotifyResponse);
                mBluetoothClient.notify(curMAC, SERVICE_UUID, UUID.fromString(CHARACTER_READSET_UUID), new MyBleNotifyResponse(curMAC));

                if(mListener!=null){
                    mListener.onConnectionStateChange(curMAC,2);
                }
            }
            return true;
        }else{
            return false;
        }
    }



    /**
     * Must run before the BluetoothClient and maps are created, and it sets mContext, which
     * checkContext requires for every later connect.
     */
    private  void initLibrary(Context context){
        log("initLibrary");
        mContext = context;
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        checkBLEFeature();
        LogToFile.init(context);
    }

    /**
     * The read result is decoded into key-to-function pairs and passed to onButtonFunctionChange
     * under the MAC reported by the read request.
     */
    public void readButtonFunction(String mac){
        readBleData(mac,CHARACTER_BUTTON_UUID, new BLEReadRequest.BLEDataRead() {
            @Override
            public void onRead(String mAddress, String address, byte[] data) {
                KeyFuncDataBean keyFuncDataBean = new KeyFuncDataBean(data);
                if(mListener!=null){
                    mListener.onButtonFunctionChange(mAddress,keyFuncDataBean.getAllFuns());
                }
            }
        });
    }



    public void readEQ(String mac){
        readBleData(mac,CHARACTER_EQ_UUID, new BLEReadRequest.BLEDataRead() {
            @Override
            public void onRead(String mAddress, String address, byte[] data) {
                EQDataBean eqDataBean = new EQDataBean(data);
                if(mListener!=null){
                    mListener.onEQDataChange(mAddress,eqDataBean.getEqType(),eqDataBean.getEqData());
                }
            }
        });
    }

    /**
     * Battery values read here and those pushed by notification both go through
     * analyseBatteryData, so the listener sees one callback shape for both.
     */
    public void getBattery(String mac){
        readBleData(mac,CHARACTER_BATTERY_UUID, new BLEReadRequest.BLEDataRead() {
            @Override
            public void onRead(String mAddress, String address, byte[] data) {
                analyseBatteryData(mAddress,data);
            }
        });
    }

    /**
     * This writes a read command to the settings characteristic instead of reading, so no callback
     * is attached here and any answer must come back through a notification.
     */
    public void readNoiseValue(String mac){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(NoiseDataBean.getReadNoiseCMD()));
    }

    public void getVersion(String mac){

        readBleData(mac,CHARACTER_VERSION_UUID, new BLEReadRequest.BLEDataRead() {
            @Override
            public void onRead(String mAddress, String address, byte[] data) {
                VersionDataBean versionDataBean = new VersionDataBean(data);
                if(mListener!=null){
                    mListener.onVersionReceive(mAddress,versionDataBean.getLeftVersion(),versionDataBean.getRightVersion());
                }
            }
        });
    }



    /**
     * The raw read may hold several commands; progressData splits it and reports each one that it
     * recognises.
     */
    public void readEarbudSetting(String mac){
        readBleData(mac, CHARACTER_READSET_UUID, new BLEReadRequest.BLEDataRead() {
            @Override
            public void onRead(String mAddress, String address, byte[] data) {
                progressData(mAddress,data);
            }
        });
    }

    /**
     * These three commands share the settings characteristic and take no argument; each is framed
     * by DataAnalyse.getSendData before it is queued.
     */
    public void resetDefaultSetting(String mac){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(DataBean.getResetDefaultCMD()));
    }
    public void clearPaired(String mac){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(DataBean.getClearPairCMD()));
    }
    public void factoryReset(String mac){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(DataBean.getFactoryResetCMD()));
    }

    /**
     * Values are cast to byte, so inputs outside -128 to 127 wrap around; for example 200 is sent
     * as -56.
     */
    public void setVoiceValue(String mac,int left,int right){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(VoiceDataBean.getVoiceCMD((byte) left,(byte) right)));
    }
    public void setNoiseValue(String mac,int value){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(NoiseDataBean.getNoiseCMD((byte) value)));
    }
    public void setNoiseMode(String mac,int mode){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(NoiseDataBean.getNoiseModeCMD((byte) mode)));
    }
    /**
     * Actions go to the command builder as int, without the byte cast used by the volume and noise
     * setters.
     */
    public void setMusicAction(String mac,int action){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(PlayDataBean.getMusicControlCMD(action)));
    }

    public void lightFlash(String mac,boolean isOn){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(DataBean.getFlashLightCMD(isOn)));
    }
    public void ruerjiance(String mac,boolean isOn){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(RuerDataBean.getRuerCMD(isOn)));
    }
    public void diyanshi(String mac,boolean isOn){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(DiyanshiDataBean.getDiyanshiCMD(isOn)));
    }

    public void setTestMode(String mac,boolean isTestMode){
        sendBleData(mac,CHARACTER_SETING_UUID, DataAnalyse.getSendData(TestModeDataBean.getTestModeCMD(isTestMode)));
    }

    /**
     * The key code becomes a decimal string key, so KEYID_MUSIC_RIGHT_LONG (0x0A) is stored as
     * "10" in the map passed to the map-based overload.
     */
    public void setButtonFunction(String mac,int keyCode,int funcCode){
        HashMap<String,Integer> funs = new HashMap<>();
        funs.put(keyCode+"",funcCode);
        setButtonFunction(mac,funs);
    }

    public void setButtonFunction(String mac,HashMap<String,Integer> funs){
        sendBleData(mac,CHARACTER_BUTTON_UUID,KeyFuncDataBean.getSettingFunctionCMD(funs));
    }

    /**
     * EQ and button commands are written to their own characteristics and are not framed by
     * DataAnalyse.getSendData, unlike the settings commands.
     */
    public void setEQ(String mac,int type,byte[] data){
        sendBleData(mac,CHARACTER_EQ_UUID,EQDataBean.getSetEqCMD(type,data));
    }


    /**
     * Indices 0, 1 and 2 select left, right and case, for both the level and the charging flag.
     */
    private void analyseBatteryData(String mac,byte[] data){
        BatteryDataBean batteryDataBean = new BatteryDataBean(data);
        leftBattery = batteryDataBean.getBatteryValue(0);
        rightBattery = batteryDataBean.getBatteryValue(1);
        boxBattery = batteryDataBean.getBatteryValue(2);
        isLeftCharge = batteryDataBean.isChargeing(0);
        isRightCharge = batteryDataBean.isChargeing(1);
        isBoxCharge = batteryDataBean.isChargeing(2);
        if(mListener!=null){
            mListener.onBatteryChange(mac,leftBattery,rightBattery,boxBattery,isLeftCharge,isRightCharge,isBoxCharge);
        }
    }

    /**
     * Returns the client library's status code; the isBle helpers below read 2 as connected, 1 as
     * connecting and 0 as disconnected.
     */
    public int getConnectState(String curMAC) {
        return mBluetoothClient.getConnectStatus(curMAC);
    }

    public int getBoundState(String curMAC) {
        return mBluetoothClient.getBondState(curMAC);
    }

    public boolean isBleConnected(String curMAC) {
        return getConnectState(curMAC) == 2;
    }

    public boolean isBleDisconnected(String curMAC) {
        return getConnectState(curMAC) == 0;
    }


    public boolean isBleConnecting(String curMAC) {
        return getConnectState(curMAC) == 1;
    }

    /**
     * Only a null context fails, with error -1; every public entry that needs the context goes
     * through this.
     */
    private boolean checkContext(String mac){
        if(mContext==null){
            errorHandler(mac,-1);
            return false;
        }
        return true;
    }

    private void errorHandler(String mac,int error){
        if(mListener!=null)mListener.onError(mac,error);
    }

    /**
     * Missing BLE support, a missing adapter and a disabled adapter all report the same code, -2,
     * with a null MAC, and the first of these found ends the check.
     */
    private void checkBLEFeature(){
        if(!checkContext(null))return;
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            errorHandler(null,-2);
            return;
        }
        if(mBluetoothAdapter==null){
            errorHandler(null,-2);
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            errorHandler(null,-2);
            return;
        }
    }

    /**
     * Setting the listener re-runs the feature check, so any BLE problem found at construction is
     * reported as soon as someone can receive it.
     */
    public void setListener(HeadsetListener mListener) {
        this.mListener = mListener;
        checkBLEFeature();
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Shared no-op callback for clearing subscriptions; its result code is ignored.
     */
    private BleUnnotifyResponse unnotifyResponse = new BleUnnotifyResponse() {
        @Override
        public void onResponse(int code) {

        }
    };

    /**
     * Returns false for a malformed MAC or an unsupported UUID. It returns true when the read is
     * queued, and also when an equal request is already pending; in that case this listener is
     * dropped and the pending request's listener receives the data.
     */
    public boolean readBleData(String mac,String uuid,BLEReadRequest.BLEDataRead listener){
        // The pattern requires six colon-separated pairs of hex digits, as in 0A:1B:2C:3D:4E:5F; a
        // lowercase or mixed-case MAC passes, but it may not match the key stored at connect time.
        if(mac==null||!mac.matches("[0-9A-Fa-f][0-9A-Fa-f]:[0-9A-Fa-f][0-9A-Fa-f]:[0-9A-Fa-f][0-9A-Fa-f]:[0-9A-Fa-f][0-9A-Fa-f]:[0-9A-Fa-f][0-9A-Fa-f]:[0-9A-Fa-f][0-9A-Fa-f]")){
            return false;
        }
        // The UUID filter only applies once discovery has stored a list for this MAC; before that,
        // every UUID passes.
        ArrayList<String> uuids = deviceSuportCharacter.get(mac);
        if(uuids!=null&& !uuids.contains(uuid.toUpperCase())){
            return false;
        }
        BLEReadRequest bleReadRequest = new BLEReadRequest(mac, mBluetoothClient, uuid);
        // only queue the read if an equal request isn't already pending
        if(!workerDispatcher.isHasWorker(bleReadRequest)){
            bleReadRequest.setDataListener(listener);
            workerDispatcher.addWorkerToLastCheck(bleReadRequest);
        }

        return true;
    }

    /**
     * Unlike readBleData, this skips the MAC format check and never removes duplicates, so each
     * call queues a new write.
     */
    public boolean sendBleData(String mac,String uuid,byte[] data){
        ArrayList<String> uuids = deviceSuportCharacter.get(mac);
        if(uuids!=null&& !uuids.contains(uuid.toUpperCase())){
            return false;
        }
        // Writes are added through addWorkerToNextCheck while reads use addWorkerToLastCheck, so
        // the two kinds enter the dispatcher through different methods.
        workerDispatcher.addWorkerToNextCheck(new BLEWriteRequest(mac, mBluetoothClient, uuid,data));
        return true;
    }


    private final BleConnectStatusListener connectStatusChangeListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // Without a listener, status changes are dropped; codes other than 16 and 32 are
            // ignored.
            if(mListener==null)return;
            // library status 16 = connected, 32 = disconnected; reported as 2 / 0
            if (status == 16) {
                mListener.onConnectionStateChange(mac, 2);

            } else if (status == 32) {
                mListener.onConnectionStateChange(mac, 0);

            }
        }
    };
    /**
     * The notification callback carries no device address, so each subscription gets its own
     * instance holding the MAC it was created for.
     */
    private class MyBleNotifyResponse implements BleNotifyResponse {
        private final String mac;
        public MyBleNotifyResponse(String curMac){
            this.mac = curMac;
        }

        @Override
        public void onResponse(int code) {
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // UUID.equals compares values rather than text, so letter case in the constant does
            // not matter here.
            if(character.equals(UUID.fromString(CHARACTER_BATTERY_UUID))){
                analyseBatteryData(mac,value);
            }
            else if(character.equals(UUID.fromString(CHARACTER_READSET_UUID))){
                progressData(mac,value);
            }
            else{
                if(mListener!=null){
                    mListener.onCharacterDataReceive(mac,character,value);
                }
            }
        }
    }

    /**
     * DataAnalyse.analyseAllCMD parses the whole buffer even when no listener is set; its results
     * are then discarded.
     */
    private void progressData(String mac,byte[] data){
        ArrayList<DataBean> datas = DataAnalyse.analyseAllCMD(data); // 解析数据

        if(mListener!=null){
            // Each decoded command is matched against the known bean types, and a command of any
            // other type is skipped without error.
            for(DataBean dataBean:datas) {
                if(dataBean instanceof NoiseDataBean){//噪音数据
                    NoiseDataBean noiseDataBean = (NoiseDataBean) dataBean;
                    mListener.onNoiseValueChange(mac,noiseDataBean.getMode(),noiseDataBean.getNoiseValue());
                }
                else if(dataBean instanceof VoiceDataBean){//通话音量
                    VoiceDataBean voiceDataBean = (VoiceDataBean) dataBean;
                    mListener.onVoiceValueChange(mac,voiceDataBean.getLeftVoice(),voiceDataBean.getRightVoice(),voiceDataBean.getMaxVoice());
                }
                else if(dataBean instanceof RuerDataBean){//入耳检测
                    mListener.onRuerChange(mac,((RuerDataBean) dataBean).isOn());
                }
                else if(dataBean instanceof SleepDataBean){//睡眠模式
                    mListener.onSleepChange(mac,((SleepDataBean) dataBean).isOn());
                }
                else if(dataBean instanceof DiyanshiDataBean){//低延时
                    mListener.onDiyanshiChangeChange(mac,((DiyanshiDataBean) dataBean).isOn());
                }
                else if(dataBean instanceof TestModeDataBean){//测试校准模式
                    mListener.onTestActionChange(mac,((TestModeDataBean) dataBean).getValue());
                }
                else if(dataBean instanceof PlayDataBean){//播放控制有变化
                    mListener.onMusicControlChange(mac,((PlayDataBean) dataBean).isMusicActivity());
                }
            }
        }
    }

}
