/*
 * Runs an over-the-air firmware update of an earphone through a DFU SDK's GATT adapter and reports
 * each step to an OTAListener. The constructor sets up the DFU configuration and callback. It then
 * looks for a bonded, connected device whose address matches one of the earphone's two MACs; if
 * one is found, it disconnects and reconnects after one second. startOta extracts the package,
 * chooses the left or right image from the isLeft flag, and loads and validates it. It then starts
 * the OTA procedure with the device info captured in the state callback. onDestroy detaches the
 * listener and shuts the adapter down.
 */
package com.renmeza.earphonesetup.ota.rtk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.JSONPathManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ota.OTAListener;
import com.renmeza.earphonesetup.ota.OTAPresenter;
import com.realsil.sdk.dfu.exception.LoadFileException;
import com.realsil.sdk.dfu.image.BinFactory;
import com.realsil.sdk.dfu.image.ImageValidateManager;
import com.realsil.sdk.dfu.image.LoadParams;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.utils.ConnectParams;
import com.realsil.sdk.dfu.utils.DfuAdapter;
import com.realsil.sdk.dfu.utils.GattDfuAdapter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Set;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class RTKOTAPresenter extends OTAPresenter {
    private AppCompatActivity mContext;
    private String otaFilePath;
    protected OtaDeviceInfo mOtaDeviceInfo;
    private DfuConfig mDfuConfig;

    private GattDfuAdapter mDfuAdapterGATT;

    private BluetoothDevice curConnectBluetooth;

    protected BinInfo mBinInfo;

    /**
     * Bound to the main looper, so the delayed reconnect runs on the main thread and onDestroy can
     * cancel it while it is still pending.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private DfuAdapter.DfuHelperCallback dfuHelperCallback= new DfuAdapter.DfuHelperCallback(){

        @Override
        public void onStateChanged(int prevState) {
            super.onStateChanged(prevState);
            Log.e("RTKOTA","onStateChanged "+prevState);
            // Only a value of 1024 counts as the link being ready. At that point the listener is
            // told and the device info is cached, and startOta and refreshBinInfo pass that info
            // to the SDK.
            if (prevState==1024){
                if (listener!=null)  listener.onSPPConnected();
                mOtaDeviceInfo = mDfuAdapterGATT.getOtaDeviceInfo();
            }
        }

        @Override
        public void onTargetInfoChanged(OtaDeviceInfo otaDeviceInfo) {
            super.onTargetInfoChanged(otaDeviceInfo);
        }

        @Override
        public void onError(int type, int errorCode) {
            super.onError(type, errorCode);
            Log.e("RTKOTA","onError "+type+", "+errorCode);
        }

        @Override
        public void onProcessStateChanged(int processState, Throughput throughput) {
            super.onProcessStateChanged(processState, throughput);
            // Clearing the cached device info and image means a later startOta passes null info
            // until the state callback fires again.
            if (processState==258){ //升级成功
               mOtaDeviceInfo = null;
               mBinInfo = null;
               if (listener!=null) listener.onFinishOTA(R.string.update_success);

            }else if (processState==523) {
                if (listener!=null) listener.onInportantInfo(MyApplication.getContext().getString(R.string.ota_download));
            }else if (processState==521){
                if (listener!=null) listener.onInportantInfo(MyApplication.getContext().getString(R.string.update_default_info));
            }else if (processState==524){
                if (listener!=null) listener.onInportantInfo(MyApplication.getContext().getString(R.string.ota_repower));
            }
        }

        @Override
        public void onProgressChanged(DfuProgressInfo progressInfo) {
            super.onProgressChanged(progressInfo);
            // Progress is dropped once onDestroy has cleared the listener.
            if (listener!=null){
                listener.onProgressChange(progressInfo.getProgress());
            }
        }
    };


    public RTKOTAPresenter(AppCompatActivity context, OTAListener listener, Devicebind earphone){
        super(listener);
        this.mContext = context;

        // Fixed values set once here; the file path and target address are filled in later by
        // refreshBinInfo and startOta.
        mDfuConfig = new DfuConfig();
        mDfuConfig.setChannelType(0);
        mDfuConfig.setPrimaryMtuSize(256);

        mDfuAdapterGATT = GattDfuAdapter.getInstance(mContext);
        mDfuAdapterGATT.initialize(dfuHelperCallback);

        this.earphone = earphone;

        // When no matching device is found, curConnectBluetooth stays null and every startOta call
        // reports the no-connection error.
        if ((curConnectBluetooth = findConnectedDevice())!=null){
            //断开蓝牙连接，延时后重新连接
            mDfuAdapterGATT.disconnect();
            // The reconnect waits 1000 ms after the disconnect; if onDestroy runs first, the
            // pending runnable is removed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectRemoteDevice(curConnectBluetooth);
                }
            },1000);

        }
    }

    /**
     * Reads the adapter's connection state by reflection, then walks the bonded devices and
     * returns the first connected one whose address matches. Any exception during reflection is
     * printed and leads to null.
     */
    private BluetoothDevice findConnectedDevice() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //getConnectionState 未在SDK中公开，通过反射调用
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",(Class[]) null);
            method.setAccessible(true);
            int state = (int) method.invoke(bluetoothAdapter, (Object[]) null);

            // If the adapter is not in the connected state, no device is scanned and null is
            // returned.
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                Log.i("BLUETOOTH", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {  //设备中图已连接设备 且设备和对应的Mac地址和ota升级的Mac对应上
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        Log.e("BLUETOOTH", "connected: " + device.getName());

                        // Example: with MAC A and other MAC B, a connected bonded device at
                        // address B is returned, so either bud can be the target.
                        if (device.getAddress().equals(getEarphone().getMac()) || (device.getAddress().equals(getEarphone().getOtherMac()))) {
                            return device;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Allows up to 3 reconnect attempts; the result of the connection arrives later through the
     * adapter's callback, not from this call.
     */
    public void connectRemoteDevice(BluetoothDevice device){
        String address = device.getAddress();

        ConnectParams.Builder params = new  ConnectParams.Builder().address(address)
                .reconnectTimes(3);
        mDfuAdapterGATT.connectDevice(params.build());
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared first, so any callback fired by abort or close finds it null and
        // does nothing.
        listener = null;
        mHandler.removeCallbacksAndMessages(null);
        if (mDfuAdapterGATT != null){
            mDfuAdapterGATT.abort();
            mDfuAdapterGATT.close();
        }
    }

    /**
     * Extracts the archive into rtkOTA under the files directory. mkdir creates only that last
     * folder, so the parent must already exist. Extraction errors are only printed, and the
     * archive is deleted in every case.
     */
    private void unzipfile(File file){
        String otaDir = JSONPathManager.getFilesDir()+"rtkOTA/";
        File otaDirFile = new File(otaDir);
        if (!otaDirFile.exists()){
            otaDirFile.mkdir();
        }
        try {
            ZipFile zipFile = new ZipFile(file);
            zipFile.extractAll(otaDir);
        } catch (ZipException e) {
            e.printStackTrace();
        }
        deleteDir(file);
    }

    /**
     * Deletes depth first: each child of a directory is removed before the directory itself, and a
     * path that does not exist is left alone.
     */
    public void deleteDir(File file) {
        if (!file.exists())
            return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0)
                file.delete();
            for (int i = 0; files != null && i < files.length; i++) {
                deleteDir(files[i]);
            }
        }
        file.delete();
    }

    @Override
    public void startOta(String otaFilePath) {
        if (curConnectBluetooth == null) {
            if (listener!=null) listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
            return;
        }


        unzipfile(new File(otaFilePath));

        // The archive path stays the default when no entry name matches. Because unzipfile has
        // already deleted that archive, the existence check below then reports a load error.
        this.otaFilePath = otaFilePath;

        String otaDir = JSONPathManager.getFilesDir()+"rtkOTA/";
        File file = new File(otaDir);

        try {
            File[] files = file.listFiles();
            if (files!=null){
                // Example: with isLeft true and entries a_left.bin and a_right.bin, the left file
                // is chosen. If several match, the first in listFiles order wins, and that order
                // is not specified.
                for (File file1 : files){    //根据左右耳选择对应的OTA bin文件
                    if ((file1.getName().contains("left")&&isLeft)||(file1.getName().contains("right")&&!isLeft)){
                        this.otaFilePath = file1.getPath();
                        break;
                    }
                }
            }
        }catch (Exception e){
        }

        if (!new File(this.otaFilePath).exists()) {
            if (listener!=null) listener.onError(1,"文件加载出错");
            return;
        }
        // The configured file path is updated only when the image passes validation.
        refreshBinInfo(this.otaFilePath);
        mDfuConfig.setFileIndicator(-1);
        mDfuConfig.setAddress(curConnectBluetooth.getAddress());
        // onStartOTA is sent only when the SDK accepts the start; a false return produces no
        // listener call.
        if (mDfuAdapterGATT.startOtaProcedure(mDfuConfig,mOtaDeviceInfo,true)){
            if (listener != null)   listener.onStartOTA();
        }
    }

    /**
     * Loads the image with the IC, section-size and version checks turned off. mBinInfo is kept
     * only if its status is 0, the memory check returns 0, and its input stream list is null or
     * not empty. Otherwise it is set to null.
     */
    private void refreshBinInfo(String imageFile) {
        LoadParams.Builder builder = new LoadParams.Builder()
                .with(mContext)
                .setWorkMode(mDfuConfig.getOtaWorkMode())
                .setPrimaryIcType(4)
                .setFilePath(imageFile)
                .setFileSuffix("bin")
                .setOtaDeviceInfo(mOtaDeviceInfo)
                .setIcCheckEnabled(false)
                .setSectionSizeCheckEnabled(false)
                .setVersionCheckEnabled(false);

        try {
            mBinInfo = BinFactory.loadImageBinInfo(builder.build());
        } catch (LoadFileException e) {
            e.printStackTrace();
            if (listener!=null) listener.onError(1,"文件加载出错");
        }
        if (mBinInfo != null) {
            if (mBinInfo.status == 0) {
                // validate the target memory
                if (ImageValidateManager.check(mOtaDeviceInfo, mBinInfo) == 0) {
                    if (mBinInfo.supportBinInputStreams != null && mBinInfo.supportBinInputStreams.size() <= 0){
                        mBinInfo = null;
                    }else {
                        mDfuConfig.setFilePath(imageFile);
                    }
                } else {
                    //validation failed, discard the bin info
                    mBinInfo = null;
                }
            } else {
                mBinInfo = null;
            }
        }
    }

    /**
     * Returns a constant false. Readiness is signalled instead through listener.onSPPConnected in
     * the state callback.
     */
    @Override
    public boolean isConnected() {
        return false;
    }
}
