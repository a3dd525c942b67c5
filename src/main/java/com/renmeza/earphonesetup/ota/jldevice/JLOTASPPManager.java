/*
 * Adapts the OTA library's BluetoothOTAManager to a classic SPP link. The constructor configures
 * the library and at once opens the SPP channel to the given device. Outgoing protocol frames go
 * out through BluetoothSPPManager.write. Incoming SPP bytes must be pushed in by the caller
 * through onSPPDataReceive, which hands them to onReceiveDeviceData for the stored device. The
 * device given to the constructor is the one reported as connected and the one all incoming data
 * is attributed to. release closes and releases the SPP manager before the base class cleans up.
 */
package com.renmeza.earphonesetup.ota.jldevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.jieli.jl_bt_ota.tool.DeviceStatusManager;
import com.renmeza.earphonesetup.manager.BluetoothSPPManager;

import java.util.Locale;

public class JLOTASPPManager extends BluetoothOTAManager {

    /**
     * Created and opened in the constructor; every connect, send and close in this class goes
     * through it.
     */
    BluetoothSPPManager bluetoothSPPManager;
    private BluetoothDevice bleDevice;
    private IActionCallback<TargetInfoResponse> mMandatoryUpgradeCallback = new IActionCallback<TargetInfoResponse>() {
        @Override
        public void onSuccess(TargetInfoResponse message) {

        }

        @Override
        public void onError(BaseError error) {
            // Only an error with code 0 is handled, and it only logs the version code, version
            // name and project code that DeviceStatusManager holds for the connected device.
            // onSuccess does nothing.
            if (error != null && error.getCode() == 0) { //强制升级
                TargetInfoResponse bluetoothDevice = DeviceStatusManager.getInstance().getDeviceInfo(getConnectedDevice());
                if (null != bluetoothDevice) {
                    Log.e("JLOTA", String.format(Locale.getDefault(), "device msg >> version : %d, version_name : %s, project_code : %s",
                            bluetoothDevice.getVersionCode(), bluetoothDevice.getVersionName(), bluetoothDevice.getProjectCode()));
                }
            }
        }
    };
    private Context mContext;

    /**
     * The SPP channel is opened at the end of this constructor, before a caller can attach a
     * listener with setSPPConnectionListener.
     */
    public JLOTASPPManager(Context context, BluetoothDevice bleDevice) {
        super(context);
        this.mContext = context;
        this.bleDevice = bleDevice;

        //ota升级的一些配置
        BluetoothOTAConfigure configure = new BluetoothOTAConfigure();
        configure.setPriority(1);
        configure.setUseAuthDevice(false);//是否需要检验设备合法性
        configure.setBleIntervalMs(500);//ble连接设备间隔
        configure.setTimeoutMs(2000);//ble连接超时时间
        configure.setMtu(20);
        configure.setScanFilterData("JLAISDK"); // set device scan flag

        configure.setUseJLServer(false); //是否需要经杰里服务器验证OTA更新
        configure(configure);
        bluetoothSPPManager = new BluetoothSPPManager();
        bluetoothSPPManager.openSPPCom(bleDevice);
    }

    public void setSPPConnectionListener(BluetoothSPPManager.SPPListener l) {
        bluetoothSPPManager.setListener(l);
    }

    @Override
    public void errorEventCallback(BaseError baseError) {

    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return this.bleDevice;
    }

    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        if (BluetoothClient.allGatts == null) return null;
        // The GATT is looked up by address in the static allGatts map of BluetoothClient. The
        // result is null when the map is absent or holds no entry for this device.
        BluetoothGatt gatt = BluetoothClient.allGatts.get(this.bleDevice.getAddress());
        if (gatt != null)
            return gatt;
        else
            return null;
    }

    @Override
    public void connectBluetoothDevice(BluetoothDevice bluetoothDevice) {
        // This opens SPP to the device passed in, but getConnectedDevice still returns the device
        // given to the constructor.
        bluetoothSPPManager.openSPPCom(bluetoothDevice);
    }


    @Override
    public void disconnectBluetoothDevice(BluetoothDevice bluetoothDevice) {
        bluetoothSPPManager.closeSPPCom();
    }

    @Override
    public boolean sendDataToDevice(BluetoothDevice bluetoothDevice, byte[] bytes) {
        // Returns true once the bytes are handed to the SPP manager. Null data is dropped without
        // a write.
        sendOnPiceData(bytes);
        return true;
    }

    private void sendOnPiceData(byte[] data) {
        if (data != null) {
            bluetoothSPPManager.write(data);
        }
    }

    @Override
    public void release() {
        // The null check lets release run even if the SPP manager was never assigned. The SPP link
        // is closed before the base class releases.
        if (bluetoothSPPManager != null) {
            bluetoothSPPManager.closeSPPCom();
            bluetoothSPPManager.release();
        }
        super.release();
    }

    /**
     * The owner of the SPP listener must route received bytes here; nothing else in this class
     * feeds data to the library.
     */
    public void onSPPDataReceive(byte[] value) {
        onReceiveDeviceData(bleDevice, value);
    }
}
