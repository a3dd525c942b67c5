/*
 * Drives a firmware upgrade of the bound earphone through repository singletons and reports each
 * step to an OTAListener. The constructor looks for a connected bonded device whose address
 * matches the earphone's mac or other mac. If it finds one, it asks ConnectionRepository to
 * connect to it and observes the result with the activity as lifecycle owner: a CONNECTED result
 * becomes onSPPConnected and a failure of that connection becomes onError. startOta starts the
 * upgrade in UpgradeRepository and observes its results. These are turned into status messages,
 * integer progress, completion, errors, or automatic confirmations. onDestroy clears the listener,
 * after which observers may still fire but every listener callback is skipped by its null check.
 */
package com.renmeza.earphonesetup.ota.qcc3046;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ota.OTAListener;
import com.renmeza.earphonesetup.ota.OTAPresenter;
import com.renmeza.earphonesetup.ota.qcc3046.repository.Result;
import com.renmeza.earphonesetup.ota.qcc3046.repository.ResultStatus;
import com.renmeza.earphonesetup.ota.qcc3046.repository.connection.ConnectionRepository;
import com.renmeza.earphonesetup.ota.qcc3046.repository.connection.Device;
import com.renmeza.earphonesetup.ota.qcc3046.repository.system.SystemRepository;
import com.renmeza.earphonesetup.ota.qcc3046.repository.upgrade.UpgradeRepository;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;

import java.lang.reflect.Method;
import java.util.Set;

public class QCCOTAPresenter extends OTAPresenter {

    private BluetoothDevice curConnectBluetooth;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds this presenter; the observer lambdas in startOta call through it.
     */
    private QCCOTAPresenter instance;

    private AppCompatActivity mContext;
    /**
     * Compared by reference in updateData to tell failures of this presenter's own connection from
     * other results.
     */
    private Device mBindedDevice;

    /**
     * @param device  设备信息
     */
    public QCCOTAPresenter(AppCompatActivity context, OTAListener os, Devicebind device) {
        super(os);
        // earphone must be set before findConnectedDevice runs, because the device search compares
        // against getEarphone's mac and other mac.
        this.earphone = device;
        this.mContext = context;
        instance = this;
        curConnectBluetooth = findConnectedDevice();
        // If no matching device is connected, no connection is started and no listener callback
        // comes from the constructor.
        if (curConnectBluetooth != null) {
            mBindedDevice = new Device(curConnectBluetooth.getName(), curConnectBluetooth.getAddress());
            // The observer is bound to the activity's lifecycle, so results are delivered only
            // while the activity is in a suitable state.
            ConnectionRepository.getInstance().connect(MyApplication.getContext(), mBindedDevice).observe(context, result -> updateData(result));
        }
    }

    /**
     * Calls the hidden BluetoothAdapter.getConnectionState and BluetoothDevice.isConnected through
     * reflection. Returns the first bonded device that is connected and matches either earphone
     * address. Returns null if the adapter is not connected, no device matches, or any step
     * throws.
     */
    private BluetoothDevice findConnectedDevice() {
        BluetoothDevice result = null;
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            // The reflected result is unboxed to int and compared with the public STATE_CONNECTED
            // constant.
            int state = (int) method.invoke(bluetoothAdapter, (Object[]) null);

            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                Log.i("BLUETOOTH", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        Log.e("BLUETOOTH", "connected: " + device.getName());

                        // A match on either address is enough, so whichever of the earphone's two
                        // addresses is connected is chosen.
                        if (device.getAddress().equals(getEarphone().getMac()) || device.getAddress().equals(getEarphone().getOtherMac())) {
                            return device;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection or lookup failure is only printed, and result stays null.
            e.printStackTrace();
        }
        return result;
    }

    private void updateData(@NonNull Result<Device, BluetoothStatus> result) {
        Device device = result.getData();
        ConnectionState state = null;
        if (device != null) {
            state = device.getState();
        }
        BluetoothStatus reason = result.getReason();
        // CONNECTED is forwarded; a failed result of this presenter's own connect is reported
        // through onError with its reason (the repository keeps an earlier attempt's last result).
        // Other states produce no callback.
        if (state == ConnectionState.CONNECTED) {
            if (listener != null) {
                listener.onSPPConnected();
            }
        } else if (device == mBindedDevice && result.getStatus() != ResultStatus.SUCCESS && result.getStatus() != ResultStatus.IN_PROGRESS) {
            if (listener != null) {
                listener.onError(-1, "连接失败：" + reason);
            }
        }
    }

    private void onResult(@NonNull Result<UpgradeProgress, UpgradeFail> result) {
        // Null results are ignored before the status is read.
        if (result == null) {
            return;
        }
        ResultStatus status = result.getStatus();
        UpgradeProgress info = result.getData();
        UpgradeFail fail = result.getReason();
        // SUCCESS and IN_PROGRESS results with data reach the listener; failure results are
        // reported through onError.
        switch (status) {
            case SUCCESS:
            case IN_PROGRESS:
                if (info != null) {
                    updateDataInfo(info);
                }
                break;
            default:
                if (listener != null) {
                    listener.onError(-1, "升级失败：" + fail);
                }
                break;
        }
    }

    private void onSetChunkSize(Integer value) {
        int expected = UpgradeRepository.getInstance().getExpectedSize();
        if (value != null && expected != -1 && value != expected) {
            if (!SystemRepository.getInstance().areDeveloperOptionsAvailable()) {
            }
        }
    }

    private void updateDataInfo(@NonNull UpgradeProgress info) {
        // Only progress, state and confirmation updates are handled; other types are dropped.
        switch (info.getType()) {
            case UPLOAD_PROGRESS:
            case STATE:
                UpgradeState state = info.getState();
                // Only UPLOAD carries real progress; INITIALISATION reports 0 and the other states
                // report 100. The int cast truncates, so 99.7 becomes 99.
                double percent = (state == UpgradeState.UPLOAD) ? info.getUploadProgress()
                        : (state == UpgradeState.INITIALISATION ? 0.0 : 100.0);

                // percent is computed before the message switch. Progress is sent after the
                // message so that listeners see the text first.
                switch (state) {
                    case INITIALISATION:
                        if (listener != null) {
                            listener.onInportantInfo("正在检验升级环境，请稍等");
                        }
                        break;
                    case UPLOAD:
                        if (listener != null) {
                            listener.onInportantInfo("正在传输文件，过程可能需要1～2分钟，请保持APP前台运行。");
                        }
                        break;
                    case VALIDATION:
                        if (listener != null) {
                            listener.onInportantInfo("传输完成，正在更新，请稍等");
                        }
                        break;
                    case REBOOT:
                        if (listener != null) {
                            listener.onInportantInfo("更新完成，正在重启，请稍等");
                        }
                        break;
                    case VERIFICATION:
                        if (listener != null) {
                            listener.onInportantInfo("传输完成，正在更新，过程可能需要1～2分钟，请保持APP前台运行。");
                        }
                        break;
                    case COMPLETE:
                        if (listener != null) {
                            listener.onFinishOTA(R.string.ota_upgrade_success);
                        }
                        break;
                    case RECONNECTING:
                        if (listener != null) {
                            listener.onInportantInfo("连接断开，正在重连");
                        }
                        break;
                    // Aborts are reported through onError with code -1, and no progress value is
                    // sent afterwards.
                    case ABORTING:
                        if (listener != null) {
                            listener.onError(-1, "升级正在取消");
                        }
                        break;
                    case ABORTED:
                        if (listener != null) {
                            listener.onError(-1, "升级已取消");
                        }
                        break;
                }
                // After the message switch, the state and raw percent are logged for every state
                // update.
                Log.e("升级过程", "进度---" + state.toString() + "; " + percent);
                if (listener != null && state != UpgradeState.ABORTING && state != UpgradeState.ABORTED) {
                    listener.onProgressChange((int) percent);
                }
                break;
            case CONFIRMATION:
                showConfirmation(info.getConfirmation());
                break;
        }
    }

    /**
     * COMMIT, IN_PROGRESS and TRANSFER_COMPLETE are confirmed with true without asking the user. A
     * low battery or a different file becomes an error and is not confirmed. Any other value does
     * nothing.
     */
    private void showConfirmation(UpgradeConfirmation confirmation) {

        switch (confirmation) {
            case COMMIT:
                Log.e("升级过程", "Commit---");
                UpgradeRepository.getInstance().confirmUpgrade(mContext, confirmation, true);
                break;
            case IN_PROGRESS:
                Log.e("升级过程", "progress---");
                UpgradeRepository.getInstance().confirmUpgrade(mContext, confirmation, true);
                break;
            case BATTERY_LOW_ON_DEVICE:
                if (listener != null) {
                    listener.onError(-1, "电池电量低");
                }
                break;
            case WARNING_FILE_IS_DIFFERENT:
                if (listener != null) {
                    listener.onError(-1, "文件校验出错，请重试");
                }
                break;
            case TRANSFER_COMPLETE:
                Log.e("升级过程", "transfer complete--");
                UpgradeRepository.getInstance().confirmUpgrade(mContext, confirmation, true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        listener = null;
    }

    @Override
    public void startOta(String filePath) {
        // The upgrade is started before the observers are registered. isResuming and the fourth
        // argument are false, fast mode is off, and verification is on.
        UpgradeRepository upgRepo = UpgradeRepository.getInstance();
        boolean isResuming = false;
        boolean enableFastMode = false;
        boolean verifyInProgress = true;//升级进行验证
        int pskey = 873;
        upgRepo.startUpgrade(mContext, filePath, isResuming, false, enableFastMode, verifyInProgress, pskey);
        // Both observers are bound to the activity's lifecycle and are added again on every call
        // to startOta.
        upgRepo.observeUpgrade(mContext, result -> instance.onResult(result));
        upgRepo.observeChunkSizes(mContext, value -> instance.onSetChunkSize(value));
        if (listener != null) {
            // onStartOTA is sent only after startUpgrade has been called.
            listener.onStartOTA();
        }
    }

    @Override
    public boolean isConnected() {
        // Always returns false; connection success reaches the listener only through
        // onSPPConnected in updateData.
        return false;
    }
}
