/*
 * Runs a firmware update over a JLDeviceImpl that QCYConnectManager looks up by BLE MAC. When none
 * exists, one is created from the remote device and registered. The constructor wraps that
 * device's connection in an OTAManager and reports onSPPConnected at once, with no connection
 * step. startOta sets the firmware path and starts the update with mIUpgradeCallback. isUpdate
 * blocks repeated starts until a stop, cancel, error or reconnect callback clears it.
 */
package com.renmeza.earphonesetup.ota.jldevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.JLDeviceImpl;
import com.renmeza.earphonesetup.manager.QCYCmdManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ota.OTAListener;
import com.renmeza.earphonesetup.ota.OTAPresenter;

public class JLBLEOTAPresenter extends OTAPresenter {

    /**
     * Created in the constructor and set to null by onDestroy. startOta reports ota_noconnect when
     * it is null.
     */
    private OTAManager mOTAManager;
    /**
     * Guards startOta against starting a second update while one is running.
     */
    private boolean isUpdate;

    public JLBLEOTAPresenter(OTAListener listener, Devicebind earphone) {
        super(listener);
        this.earphone = earphone;
        JLDeviceImpl jlDevice = QCYConnectManager.getInstance(null).getJLDevice(this.earphone.getBleMac());
        if (jlDevice == null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The remote device is built from the BLE MAC, the same key used for the lookup and
            // the registration.
            BluetoothDevice curConnectDevice = bluetoothAdapter.getRemoteDevice(this.getEarphone().getBleMac());
            jlDevice = new JLDeviceImpl(MyApplication.getContext(), curConnectDevice);
            //设置设备类
            QCYCmdManager.addJLDevice(this.earphone.getBleMac(), jlDevice);
        }
        mOTAManager = new OTAManager(MyApplication.getContext(), jlDevice.getConnectedDevice());
        if (listener != null)
            listener.onSPPConnected();
    }

    @Override
    protected void onDestroy() {
        if (mOTAManager != null) {
            mOTAManager.release();
            mOTAManager = null;
        }
    }

    @Override
    public void startOta(String filePath) {
        // A call made while isUpdate is true does nothing and sends no callback.
        if (!isUpdate) {
            isUpdate = true;
            if (mOTAManager != null) {
                mOTAManager.getBluetoothOption().setFirmwareFilePath(filePath);
                mOTAManager.startOTA(mIUpgradeCallback);
            } else {
                if (listener != null)
                    listener.onError(-1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
            }

        }
    }

    @Override
    public boolean isConnected() {
        return false;
    }


    private IActionCallback<TargetInfoResponse> mMandatoryUpgradeCallback = new IActionCallback<TargetInfoResponse>() {
        @Override
        public void onSuccess(TargetInfoResponse message) {
        }

        @Override
        public void onError(BaseError error) {
        }
    };

    private IUpgradeCallback mIUpgradeCallback = new IUpgradeCallback() {
        @Override
        public void onStartOTA() {
            if (listener != null)
                listener.onStartOTA();
        }

        @Override
        public void onNeedReconnect(String s) {
            // Clearing the flag here, and in the stop, cancel and error callbacks, allows startOta
            // to run again.
            isUpdate = false;
            if (listener != null)
                listener.onError(-1, s);
        }

        @Override
        public void onProgress(int type, float progress) {
            if (listener != null) {
                // Values from 0 to 100 pass through unchanged after rounding: 99.6 becomes 100 and
                // 100.4 stays 100. A progress of 101 wraps to 0.
                int goodProgress = Math.round(progress) % 101;
                // The info text depends on progress: tip1 at 0, update_info at 100, and the
                // do-not-leave warning in between.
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
            isUpdate = false;
            if (listener != null)
                listener.onFinishOTA(R.string.ota_ok);
        }

        @Override
        public void onCancelOTA() {
            isUpdate = false;
            if (listener != null)
                listener.onError(-1, "");
        }

        @Override
        public void onError(BaseError error) {
            isUpdate = false;
            // A null error only clears the flag and reports nothing.
            if (error != null && listener != null) {
                // 12295: target earphone is not in the charging box
                if (error.getSubCode() == 12295) {
                    listener.onError(error.getSubCode(), MyApplication.getContext().getResources().getString(R.string.ota_fail_lr));
                } else {
                    listener.onError(error.getSubCode(), error.getMessage());
                }
            }
        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper());

}
