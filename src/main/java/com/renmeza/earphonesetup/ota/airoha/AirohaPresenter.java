/*
 * Runs a firmware update on an earphone through Airoha's FOTA and linker libraries. The
 * constructor looks for a bonded device that is connected and whose address matches either earbud
 * MAC, then opens an SPP link to it. The linker's host callbacks init that link and, once it is
 * initialized, create or reuse the update manager and register both update listeners on it.
 * startOta works on a new thread: it points the manager at the file and starts it, and the
 * extended listener then relays progress, commits after transfer and reports finish or failure to
 * the OTAListener. isOtaing is set once start returns and cleared on completion or failure, and it
 * suppresses onSPPConnected while an update runs.
 */
package com.renmeza.earphonesetup.ota.airoha;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.airoha.libfota.AirohaFotaExListener;
import com.airoha.libfota.AirohaFotaListener;
import com.airoha.libfota.AirohaFotaMgrEx;
import com.airoha.libfota.constant.FotaDualActionEnum;
import com.airoha.libfota.constant.FotaSingleActionEnum;
import com.airoha.liblinker.AirohaLinker;
import com.airoha.liblinker.host.HostStateListener;
import com.airoha.liblinker.model.SppLinkParam;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ota.OTAListener;
import com.renmeza.earphonesetup.ota.OTAPresenter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;

public class AirohaPresenter extends OTAPresenter implements HostStateListener {
    /**
     * Stays null until onHostInitialized builds it through getAirohaFotaExMgr, and both
     * startConnectThread and onTransferCompleted read it.
     */
    private AirohaFotaMgrEx mAirohaFotaExMgr;
    private AirohaLinker mAirohaLinker;
    /**
     * Set by connectSPP. It stays null when no matching connected device is found, and then
     * startConnectThread starts nothing and onDestroy skips the disconnect.
     */
    private BluetoothDevice curConnectDevice;
    private boolean isOtaing;//是否正在升级
    private boolean isRight;//是否升级右耳

    /**
     * Uses reflection to call getConnectionState on the adapter and isConnected on each device.
     * Bonded devices are scanned only when the adapter reports STATE_CONNECTED, and the first
     * connected one whose address equals getMac or getOtherMac is chosen. Reflection failures are
     * printed and treated as no match. With no match the method returns without connecting, so no
     * host callbacks ever arrive.
     */
    private void findConnectedDevice() {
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
                        // Matching either address lets whichever earbud is connected carry the
                        // link.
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
        // Any exception from connectSPP is swallowed without a log or a listener call.
        try {
            if (bluetoothdevice == null) {
                return;
            }
            connectSPP(bluetoothdevice);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is dropped, so later callbacks are ignored through the null checks, and the
        // update manager and the SPP link are released.
        listener = null;
        if (mAirohaFotaExMgr != null) {
            mAirohaFotaExMgr.destroy();
        }
        if (curConnectDevice != null) {
            mAirohaLinker.disconnect(curConnectDevice.getAddress());
        }
    }

    /**
     * Runs on a new thread so the caller is not blocked while the manager starts. The same path is
     * passed as both arguments of setFilePath. With no device, the thread ends without any
     * callback.
     */
    private void startConnectThread(String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAirohaFotaExMgr.setFilePath(filePath, filePath);
                    if (curConnectDevice != null) {
                        SppLinkParam btSppLinkParam = new SppLinkParam(curConnectDevice.getAddress());
                        mAirohaFotaExMgr.start(btSppLinkParam, 50, true, true, true);
                        isOtaing = true;
                        if (listener != null)
                            listener.onStartOTA();
                    }

                } catch (Exception ex) {
                    android.util.Log.e("HostState", "升级错误");
                    if (listener != null)
                        listener.onError(-1, MyApplication.getContext().getResources().getString(R.string.ota_connect_fail));
                }

            }
        }).start();
    }


    /**
     * Order matters here. earphone must be set before findConnectedDevice reads getEarphone(), and
     * the linker must exist before connectSPP uses it.
     */
    public AirohaPresenter(OTAListener listener, Devicebind earphone) {
        super(listener);
        this.earphone = earphone;
        mAirohaLinker = new AirohaLinker(MyApplication.getContext());
        findConnectedDevice();
    }

    @Override
    public void startOta(String filePath) {
        startConnectThread(filePath);
    }

    @Override
    public void connectSPP(BluetoothDevice device) {
        // Stored first, because onHostConnected and getAirohaFotaExMgr read it once the linker
        // reports back.
        this.curConnectDevice = device;
        HashMap<String, HostStateListener> hostListener = new HashMap<>();
        // The same key, "AirohaPresenter", is used when the update listeners are registered in
        // onHostInitialized.
        hostListener.put("AirohaPresenter", this);
        SppLinkParam btSppLinkParam = new SppLinkParam(device.getAddress());
        mAirohaLinker.connect(btSppLinkParam, hostListener);
    }

    /**
     * Builds the manager on first use. Later calls rebuild it, destroying the old one, only when
     * the link type or the address (compared ignoring case) differs from the current device's;
     * otherwise they reuse it. When curConnectDevice is null, the field is returned as it is,
     * possibly null.
     */
    private synchronized AirohaFotaMgrEx getAirohaFotaExMgr() {
        if (curConnectDevice != null) {
            SppLinkParam btSppLinkParam = new SppLinkParam(curConnectDevice.getAddress());
            if (mAirohaFotaExMgr == null) {
                mAirohaFotaExMgr = new AirohaFotaMgrEx(curConnectDevice.getAddress(), mAirohaLinker, btSppLinkParam);
            } else {
                if (btSppLinkParam.getLinkType() != mAirohaFotaExMgr.getLinkParam().getLinkType() || !btSppLinkParam.getLinkAddress().equalsIgnoreCase(mAirohaFotaExMgr.getLinkParam().getLinkAddress())) {
                    mAirohaFotaExMgr.destroy();
                    mAirohaFotaExMgr = new AirohaFotaMgrEx(curConnectDevice.getAddress(), mAirohaLinker, btSppLinkParam);
                }
            }
        }
        return mAirohaFotaExMgr;
    }

    @Override
    public void onHostWaitingConnectable() {

    }

    @Override
    public void onHostConnected() {
        // Initializing the linker after the SPP connection is what leads to onHostInitialized.
        if (curConnectDevice != null)
            mAirohaLinker.init(curConnectDevice.getAddress());
    }

    @Override
    public void onHostDisconnected() {

    }

    @Override
    public void onHostInitialized() {
        mAirohaFotaExMgr = getAirohaFotaExMgr();
        mAirohaFotaExMgr.addAirohaFotaListener("AirohaPresenter", mAirohaFotaExListener);
        mAirohaFotaExMgr.addListener("AirohaPresenter", mAirohaFotaListener);
        // A re-initialization during an update does not report a fresh connection, so the UI is
        // not reset mid-update.
        if (!isOtaing && listener != null)
            listener.onSPPConnected();
    }

    @Override
    public void onHostError(int i) {
        // The linker's error code is passed through unchanged, always with the generic
        // connect-fail text.
        if (listener != null)
            listener.onError(i, MyApplication.getContext().getResources().getString(R.string.ota_connect_fail));
    }

    @Override
    public boolean isConnected() {
        // Returns false regardless of the link state.
        return false;
    }


    /**
     * Only logs a few events. Progress and results reach the OTAListener through
     * mAirohaFotaExListener instead.
     */
    private AirohaFotaListener mAirohaFotaListener = new AirohaFotaListener() {
        // AirohaFotaListener
        @Override
        public void notifyStateEnum(byte state, String strState) {
            android.util.Log.e("HostState", "notifyStateEnum " + strState);
        }

        @Override
        public void notifyStatus(String statusString) {
        }

        @Override
        public void notifyError(int state, int errorReason, String summary) {
        }

        @Override
        public void notifyCompleted(String summary) {
        }

        @Override
        public void notifyInterrupted(String summary) {
            android.util.Log.e("HostState", "notifyInterrupted");
        }

        @Override
        public void onModelNameReceived(String modelName) {
            android.util.Log.e("HostState", "onModelNameReceived " + modelName);
        }

        @Override
        public void onVersionReceived(byte versionType, String versionInformation) {
            android.util.Log.e("HostState", "onVersionReceived " + versionInformation);
        }

        @Override
        public void onProgressUpdated(String addr, int resIndex, int total_size, int txed_size, int progressRatio, int timeElapsedInSecond) {

        }

        @Override
        public void notifyBatterLevelLow() {

        }

        @Override
        public void onAgentChannelReceived(boolean b) {

        }

        @Override
        public void onAvailableDualActionUpdated(FotaDualActionEnum fotaDualActionEnum) {

        }

        @Override
        public void onAvailableSingleActionUpdated(FotaSingleActionEnum fotaSingleActionEnum) {

        }

        @Override
        public void onRhoNotification(int i) {

        }

        @Override
        public void onBatteryStatusReceived(byte bleBatteryType, int batteryLevelInPercentage) {
            android.util.Log.e("HostState", "onBatteryStatusReceived " + String.valueOf(batteryLevelInPercentage));
        }
    };
    /**
     * Maps the library's update events onto OTAListener calls. Every call is skipped once
     * onDestroy has cleared the listener.
     */
    private AirohaFotaExListener mAirohaFotaExListener = new AirohaFotaExListener() {
        @Override
        public void onProgressChanged(int stage, int progress) {
            // The stage is dropped, so the UI sees only the progress value.
            if (listener != null)
                listener.onProgressChange(progress);
        }

        @Override
        public void onTransferCompleted() {
            android.util.Log.e("HostState", "Transformation is complete, click commit to reboot device.");
            if (listener != null)
                listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.ota_notback));
            // The commit starts at once, with no user action awaited, right after the do-not-leave
            // warning is shown.
            mAirohaFotaExMgr.startCommitProcess();
        }

        @Override
        public void onCompleted() {
            // Clearing the flag lets a later host initialization report onSPPConnected again.
            isOtaing = false;
            if (listener != null)
                listener.onFinishOTA(R.string.ota_ok);
            android.util.Log.e("HostState", "Rebooting...(timeout is 4 minutes)");
        }

        @Override
        public void onFailed(int errorCode, int progress) {
            String des = getErrorString(errorCode);
            android.util.Log.e("HostState", des);
            isOtaing = false;
            if (listener != null)
                listener.onError(errorCode, des);
        }

        @Override
        public void onRhoNotification(final int rhoStatus) {
            // Only an rhoStatus of 0 shows the warning. Other values are ignored.
            if (listener != null && rhoStatus == 0) {
                listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.ota_notback));
            }
        }

        @Override
        public void onDeviceRebooted() {
            android.util.Log.e("HostState", "Rebooted");
        }

        @Override
        public void onAgentChannelReceived(final boolean isPickupMode) {
            // The message shown is chosen by the same flag that is stored.
            isRight = isPickupMode;
            if (listener != null) {
                if (isPickupMode) {
                    listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip3));
                } else {
                    listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip2));
                }
            }
        }

        // 5: battery too low, 0: success, anything else: reset
        private String getErrorString(int errorCode) {
            if (errorCode == 5) {
                return MyApplication.getContext().getString(R.string.ota_airoha_batterylow);
            }
            if (errorCode == 0)
                return MyApplication.getContext().getString(R.string.ota_airoha_success);
            return MyApplication.getContext().getString(R.string.ota_airoha_reset);
        }
    };

}
