/*
 * Adapts BluetoothOTAManager to a BLE GATT link driven by BluetoothClient. Frames are written to
 * UUID_WRITE, and device data arrives as notifications on UUID_NOTIFICATION, both under
 * UUID_SERVICE. Notified bytes are fed to onReceiveDeviceData. If the device is already connected
 * when the object is built, the constructor queries for a mandatory update, passes the app's
 * current BLEMtu to the library through onMtuChanged, and subscribes to notifications. Otherwise
 * connectBluetoothDevice does the query, an MTU request and the subscription after a successful
 * connect. Outgoing frames are cut into BLEMtu-sized chunks that are written one after another,
 * using the BLEMtu value shared through QCYConnectManager.
 */
package com.renmeza.earphonesetup.ota.jldevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.connect.response.BleChangeMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.jieli.jl_bt_ota.tool.DeviceStatusManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;

import java.util.Locale;
import java.util.UUID;

public class OTAManager extends BluetoothOTAManager {

    /**
     * Every write and notification subscription in this class uses this service together with the
     * two characteristics below.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000A002-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");


    private BluetoothClient bleClient;
    private BluetoothDevice bleDevice;
    /**
     * Passed to queryMandatoryUpdate. On an error with code 0 it logs the device info that
     * DeviceStatusManager holds for getConnectedDevice. onSuccess does nothing.
     */
    private IActionCallback<TargetInfoResponse> mMandatoryUpgradeCallback = new IActionCallback<TargetInfoResponse>() {
        @Override
        public void onSuccess(TargetInfoResponse message) {

        }

        @Override
        public void onError(BaseError error) {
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

    public OTAManager(Context context, BluetoothDevice bleDevice) {
        super(context);
        this.mContext = context;
        this.bleDevice = bleDevice;

        //ota升级的一些配置
        BluetoothOTAConfigure configure = new BluetoothOTAConfigure();
        // Priority is 0 here and 1 in the SPP variant; the other settings match.
        configure.setPriority(0);
        configure.setUseAuthDevice(false);//是否需要检验设备合法性
        configure.setBleIntervalMs(500);//ble连接设备间隔
        configure.setTimeoutMs(2000);//ble连接超时时间
        configure.setMtu(20);
        configure.setScanFilterData("JLAISDK"); // set device scan flag

        configure.setUseJLServer(false); //是否需要经杰里服务器验证OTA更新

        configure(configure);

        // Each instance creates its own BluetoothClient, while GATT lookups go through the static
        // BluetoothClient.allGatts map.
        bleClient = new BluetoothClient(mContext);
        // 2 = connected
        if (bleClient.getConnectStatus(bleDevice.getAddress()) == 2) {
            // Steps run in order: query for a mandatory update, then report the MTU, then
            // subscribe so that device replies reach onReceiveDeviceData.
            queryMandatoryUpdate(mMandatoryUpgradeCallback);
            // The library is told the MTU that QCYConnectManager already holds, with status 0,
            // using the GATT found in allGatts for this address. No new MTU is negotiated on this
            // path.
            onMtuChanged(BluetoothClient.allGatts.get(bleDevice.getAddress()), QCYConnectManager.getInstance(mContext).BLEMtu, 0);
            // start register characteristic and notification

            bleClient.notify(bleDevice.getAddress(), UUID_SERVICE, UUID_NOTIFICATION, new BleNotifyResponse() {
                @Override
                public void onNotify(UUID service, UUID character, byte[] value) {
                    Log.e("JLOTA", "receive Data = " + ByteUtils.byteToString(value));
                    // Every notification is attributed to the device given to the constructor.
                    onReceiveDeviceData(bleDevice, value);
                }

                @Override
                public void onResponse(int code) {
                    Log.e("JLOTA", "通知 Data = " + code);
                }
            });
        }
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
        BluetoothGatt gatt = BluetoothClient.allGatts.get(bleDevice.getAddress());
        if (gatt != null)
            return gatt;
        else
            return null;
    }

    @Override
    public void connectBluetoothDevice(final BluetoothDevice bluetoothDevice) {
        // Connecting is asynchronous. On failure the code is only logged and the method returns,
        // so no query or subscription happens.
        bleClient.connect(bluetoothDevice.getAddress(), new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code != Constants.REQUEST_SUCCESS) {
                    Log.e("JLOTA", "connect failed, code = " + code);
                    return;
                }

                queryMandatoryUpdate(mMandatoryUpgradeCallback);

                // The result of the MTU request is ignored; the send path keeps reading
                // QCYConnectManager's BLEMtu.
                bleClient.changeMTU(bluetoothDevice.getAddress(), new BleChangeMtuResponse() {
                    @Override
                    public void onResponse(int code, Integer data) {

                    }
                });
                // start register characteristic and notification

                bleClient.notify(bluetoothDevice.getAddress(), UUID_SERVICE, UUID_NOTIFICATION, new BleNotifyResponse() {
                    @Override
                    public void onNotify(UUID service, UUID character, byte[] value) {
                        // On this path data is attributed to the device passed to
                        // connectBluetoothDevice, not to bleDevice.
                        onReceiveDeviceData(bluetoothDevice, value);
                    }

                    @Override
                    public void onResponse(int code) {

                    }
                });
            }
        });
    }

    @Override
    public void disconnectBluetoothDevice(BluetoothDevice bluetoothDevice) {
        // Only the BLE link is dropped; any notification subscription is left to release.
        bleClient.disconnect(bluetoothDevice.getAddress());
    }

    @Override
    public boolean sendDataToDevice(BluetoothDevice bluetoothDevice, byte[] bytes) {
        Log.e("JLOTAkkk", "sendDataToDevice = " + bytes.length + "【" + ByteUtils.byteToString(bytes) + "】");

        // Chunks always go to bleDevice whatever device is passed. Only the first write is started
        // before this returns true; later chunks are written from callbacks after the method has
        // returned.
        sendOnPiceData(bytes);
        return true;
    }

    /**
     * Splits data into BLEMtu-sized writes and starts the next piece only from the previous
     * write's callback, so the pieces of one frame go out in order, one at a time. With 50 bytes
     * and BLEMtu 20, the writes are 20, 20 and 10 bytes. The remainder is sent only after a
     * successful write.
     */
    private void sendOnPiceData(byte[] data) {
        // BLEMtu is read afresh on every call, so each chunk in a chain uses the value current
        // when that chunk is sent.
        int bleMtu = QCYConnectManager.getInstance(mContext).BLEMtu;
        final byte[] sendData;
        if (data.length > bleMtu) {
            sendData = new byte[bleMtu];
            System.arraycopy(data, 0, sendData, 0, bleMtu);
        } else {
            sendData = data;
        }
        bleClient.write(
                bleDevice.getAddress(), UUID_SERVICE, UUID_WRITE, sendData,
                new BleWriteResponse() {

                    @Override
                    public void onResponse(int code) {
                        Log.e("JLOTAkkk", "writeData = " + sendData.length + "【" + ByteUtils.byteToString(sendData) + "】");

                        if (code == Constants.REQUEST_SUCCESS && data.length > bleMtu) {
                            // 执行写入剩余数据
                            byte[] tmpData = new byte[data.length - bleMtu];
                            // bleMtu is the value captured at the start of this call, so the split
                            // point matches the chunk just written even if BLEMtu changes while
                            // the write is pending.
                            System.arraycopy(data, bleMtu, tmpData, 0, tmpData.length);
                            sendOnPiceData(tmpData);
                        }
                    }
                });
    }

    @Override
    public void release() {
        // The base class is released first, then the notification subscription is removed and the
        // outcome ignored. The BLE connection itself is not closed here.
        super.release();
        bleClient.unnotify(bleDevice.getAddress(), UUID_SERVICE, UUID_NOTIFICATION, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {

            }
        });
    }
}
