// Plain stand-in for the JieLi RCSP SDK's BtRcspOpImpl: speaks no RCSP protocol; asks the device its target info and batteries in own frames {opcode, sn} over sendDataToDevice (answered {opcode, sn, values...}), keeps the other settings in memory and answers each command (status 0) on the main looper.
package com.jieli.jl_bt_rcsp.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.GetADVInfoCmd;
import com.jieli.jl_bt_rcsp.data.model.device.EqInfo;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;
import com.jieli.jl_bt_rcsp.interfaces.callback.BtRcspCallback;
import com.jieli.jl_bt_rcsp.data.model.response.TargetInfoResponse;
import com.jieli.jl_bt_rcsp.interfaces.callback.CommandCallback;
import com.jieli.jl_bt_rcsp.tool.DeviceStatusManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public abstract class BtRcspOpImpl {
    private static final String TAG = "BtRcspOpImpl";
    private static final int EQ_BANDS = 10;
    private static final int OP_TARGET_INFO = 3, OP_ADV_INFO = 193;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BtRcspCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private ADVInfoResponse mAdvInfo = new ADVInfoResponse();
    private EqInfo mEqInfo = new EqInfo((byte) 0, new byte[EQ_BANDS]);
    private int mSn;
    /** What to do with the device's answer, by the sequence number of the question. */
    private final Map<Integer, Consumer<byte[]>> mWaiting = new ConcurrentHashMap<>();

    public BtRcspOpImpl(Context context) {
    }

    public abstract BluetoothDevice getConnectedDevice();

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public void registerOnRcspCallback(BtRcspCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterOnRcspCallback(BtRcspCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Status 4, connected: reads the device's target info (its version) for DeviceStatusManager. */
    public void callbackBtDeviceConnection(BluetoothDevice device, int status) {
        Log.d(TAG, "connection " + (device == null ? null : device.getAddress()) + " status " + status);
        if (status == 4) {
            ask(device, OP_TARGET_INFO, version -> DeviceStatusManager.getInstance().putDeviceInfo(device, new TargetInfoResponse(version)));
        }
    }

    public void callbackReceiveDeviceData(BluetoothDevice device, byte[] data) {
        Log.d(TAG, "received " + (data == null ? 0 : data.length) + " bytes");
        Consumer<byte[]> waiting = data == null || data.length < 2 ? null : mWaiting.remove(data[1] & 0xFF);
        if (waiting != null) {
            waiting.accept(Arrays.copyOfRange(data, 2, data.length));
        }
    }

    public void sendCommandAsync(CommandBase command, int timeoutMs, CommandCallback callback) {
        answer(command, callback);
    }

    /** Type 2 sets a key function {key, action, function}, type 8 the in-ear check, type 10 the sleep mode. */
    public void modifyAdvInfo(int type, byte[] data, CommandCallback callback) {
        synchronized (this) {
            if (type == 2 && data.length >= 3) {
                mAdvInfo.putKeySettings(data[0], data[1], data[2]);
            } else if (type == 8 && data.length >= 1) {
                mAdvInfo.setInEarSettings(data[0]);
            } else if (type == 10 && data.length >= 1) {
                mAdvInfo.setSleepMode(data[0]);
            }
        }
        answer(new CommandBase(192, "SetADVInfoCmd"), callback);
    }

    /** Reads the batteries from the device, then answers with every setting, whatever the mask asks for. */
    public void getAdvInfo(int mask, CommandCallback callback) {
        ask(getConnectedDevice(), OP_ADV_INFO, battery -> {
            GetADVInfoCmd command = new GetADVInfoCmd();
            synchronized (this) {
                mAdvInfo.setBattery(battery);
                command.setResponse(mAdvInfo);
            }
            answer(command, callback);
        });
    }

    /** Answers the command, then reports the EQ through onEqChange. */
    public void getEqInfo(CommandCallback callback) {
        answer(new CommandBase(52, "GetEqInfoCmd"), callback);
        postEqChange();
    }

    public void configEqInfo(EqInfo info, CommandCallback callback) {
        mEqInfo = info;
        answer(new CommandBase(53, "SetEqInfoCmd"), callback);
        postEqChange();
    }

    /** Back to the first settings: no key functions, checks off, flat EQ. */
    public void restoreSettings(CommandCallback callback) {
        synchronized (this) {
            mAdvInfo = new ADVInfoResponse();
            mEqInfo = new EqInfo((byte) 0, new byte[EQ_BANDS]);
        }
        answer(new CommandBase(194, "RestoreSettingsCmd"), callback);
    }

    public void clearPairedRecord(CommandCallback callback) {
        answer(new CommandBase(195, "ClearPairedRecordCmd"), callback);
    }

    /** Drops every pending answer and event; registered callbacks stay until unregistered. */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void ask(BluetoothDevice device, int opcode, Consumer<byte[]> onAnswer) {
        int sn = nextSn();
        mWaiting.put(sn, onAnswer);
        sendDataToDevice(device, new byte[]{(byte) opcode, (byte) sn});
    }

    private void answer(final CommandBase command, final CommandCallback callback) {
        command.setOpCodeSn(nextSn());
        command.setStatus(0);
        if (callback != null) {
            mHandler.post(() -> callback.onCommandResponse(command));
        }
    }

    private synchronized int nextSn() {
        return ++mSn & 0xFF;
    }

    private void postEqChange() {
        final EqInfo info = mEqInfo;
        mHandler.post(() -> {
            for (BtRcspCallback callback : mCallbacks) {
                callback.onEqChange(info);
            }
        });
    }
}
