/*
 * Runs a firmware update on a JL device over an SPP link. The constructor uses reflection to find
 * a bonded, connected device matching either earbud MAC and hands it, possibly null, to a
 * JLOTASPPManager. That manager's SPP listener reports connect, fail and disconnect, and feeds
 * received bytes back into it. startOta first asks the registered JLDeviceImpl, found by BLE MAC,
 * to change its communication way, and only a zero-status reply starts the upgrade. After a stop,
 * cancel or error, changeWay sends the reverse command through the OTA manager.
 */
package com.renmeza.earphonesetup.ota.jldevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.NotifyCommunicationWayCmd;
import com.jieli.jl_bt_rcsp.data.model.parameter.NotifyCommunicationWayParam;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.BluetoothSPPManager;
import com.renmeza.earphonesetup.manager.JLDeviceImpl;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ota.OTAListener;
import com.renmeza.earphonesetup.ota.OTAPresenter;

import java.lang.reflect.Method;
import java.util.Set;

public class JLOTAPresenter extends OTAPresenter {
    /**
     * Created in the constructor and released and set to null by onDestroy. Command replies check
     * it before they use it.
     */
    private JLOTASPPManager mOTAManager;

    /**
     * Returns the first bonded device that is connected and whose address equals getMac or
     * getOtherMac. Bonded devices are checked only when the adapter reports STATE_CONNECTED. Any
     * reflection failure is printed and yields null.
     */
    private BluetoothDevice findConnectedDevice() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothdevice = null;
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            int state = (int) method.invoke(mBluetoothAdapter, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                Log.i("BLUETOOTH", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        Log.e("BLUETOOTH", "connected: " + device.getName());
                        if (device.getAddress().equals(getEarphone().getMac()) || device.getAddress().equals(getEarphone().getOtherMac())) {
                            bluetoothdevice = device;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bluetoothdevice;
    }

    public JLOTAPresenter(OTAListener listener, Devicebind earphone) {
        super(listener);
        // earphone must be set before findConnectedDevice reads getEarphone().
        this.earphone = earphone;
        BluetoothDevice bluetoothDevice = findConnectedDevice();
        // bluetoothDevice is null when no matching connected device was found.
        mOTAManager = new JLOTASPPManager(MyApplication.getContext(), bluetoothDevice);
        mOTAManager.setSPPConnectionListener(new BluetoothSPPManager.SPPListener() {
            @Override
            public void SPPConnectSuccess(BluetoothDevice bluetoothDevice, BluetoothSocket bluetoothSocket) {
                Log.e("JLOta", "SPP ConnectSuccess");
                if (listener != null)
                    listener.onSPPConnected();
            }

            @Override
            public void SPPConnectFail(BluetoothDevice bluetoothDevice) {
                Log.e("JLOta", "SPP SPPConnectFail");
                if (listener != null)
                    listener.onSPPConnectFail(0);
            }

            @Override
            public void SPPDisconnected(BluetoothDevice bluetoothDevice) {
                Log.e("JLOta", "SPP SPPConnectFail");
                // A disconnect is reported the same way as a failed connect, with code 0.
                if (listener != null)
                    listener.onSPPConnectFail(0);
            }

            @Override
            public void SPPDataReceive(byte[] bytes) {
                // Incoming SPP bytes go back to the manager so it can parse device replies.
                mOTAManager.onSPPDataReceive(bytes);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Clearing the listener first makes every later callback skip its report.
        listener = null;
        if (mOTAManager != null) {
            mOTAManager.release();
            mOTAManager = null;
        }
    }

    @Override
    public void startOta(String filePath) {
        JLDeviceImpl jlDevice = QCYConnectManager.getInstance(null).getJLDevice(earphone.getBleMac());
        // When no JLDeviceImpl is registered for the BLE MAC, nothing is sent and no callback
        // fires.
        if(jlDevice != null){
            // switch the device to SPP (1) before upgrading
            jlDevice.sendCommandAsync(new NotifyCommunicationWayCmd(
                    new NotifyCommunicationWayParam(1)
            ), 3000, new CommandCallback() {
                @Override
                public void onCommandResponse(final CommandBase command) {
                    // The reply can arrive after onDestroy has released the manager. In that case
                    // it is ignored.
                    if (mOTAManager == null) return;
                    if (command.getStatus() == 0) {
                        mOTAManager.getBluetoothOption().setFirmwareFilePath(filePath);
                        mOTAManager.startOTA(mIUpgradeCallback);
                    } else {
                        if (listener != null)
                            listener.onSPPConnectFail(1);
                    }
                }

                @Override
                public void onErrCode(com.jieli.jl_bt_rcsp.data.model.base.BaseError baseError) {
                    if (listener != null)
                        listener.onSPPConnectFail(1);
                }
            });
        }
    }

    // switch the device back to BLE (0)
    private void changeWay() {
        // Sent through the OTA manager with the jl_bt_ota command classes. Both the reply and any
        // error are ignored.
        mOTAManager.sendCommandAsync(new com.jieli.jl_bt_ota.model.command.NotifyCommunicationWayCmd(
                new com.jieli.jl_bt_ota.model.parameter.NotifyCommunicationWayParam(0)
        ), 3000, new com.jieli.jl_bt_ota.interfaces.CommandCallback() {
            @Override
            public void onCommandResponse(com.jieli.jl_bt_ota.model.base.CommandBase command) {

            }

            @Override
            public void onErrCode(BaseError baseError) {

            }
        });
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    private IUpgradeCallback mIUpgradeCallback = new IUpgradeCallback() {
        @Override
        public void onStartOTA() {
            if (listener != null)
                listener.onStartOTA();
        }

        @Override
        public void onNeedReconnect(String s) {
            // No state is reset here, and no way switch is sent back.
            if (listener != null)
                listener.onError(-1, s);
        }

        @Override
        public void onProgress(int type, float progress) {
            if (listener != null) {
                // Rounding and wrapping match JLBLEOTAPresenter: 99.6 gives 100, and 101 wraps to
                // 0.
                int goodProgress = Math.round(progress) % 101;
                if (goodProgress == 0) {
                    listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip1));
                } else if (goodProgress == 100) {
                    listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_info));
                } else {
                    listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.ota_notback));
                }
                listener.onProgressChange(goodProgress);
                Log.e("JLOTAkkk", "升级进度：" + goodProgress);
            }
        }

        @Override
        public void onStopOTA() {
            // The switch-back is sent before finish is reported, and here also for cancel and
            // error.
            changeWay();
            if (listener != null)
                listener.onFinishOTA(R.string.ota_ok);
        }

        @Override
        public void onCancelOTA() {
            changeWay();
            if (listener != null)
                listener.onError(-1,"");
        }

        @Override
        public void onError(BaseError error) {
            // For a null error nothing is reported, but changeWay still runs.
            if (error != null) {
                Log.e("JLOta", error.toString());
                if (listener != null) {
                    // 12295: target earphone is not in the charging box
                    if (error.getSubCode() == 12295) {
                        listener.onError(error.getSubCode(), MyApplication.getContext().getResources().getString(R.string.ota_fail_lr));
                    } else {
                        listener.onError(error.getSubCode(), error.getMessage());
                    }
                }
            }
            changeWay();
        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper());

}
