/*
 * A single instance, created on first use under a lock, holds at most one socket and the device of
 * the latest connect call. connect returns at once, and the blocking RFCOMM connect runs on a new
 * thread outside the lock. That thread takes the lock again only to publish its result, and only
 * if its device is still current. Every call returns the same LiveData, and values are posted with
 * postValue, so an observer may see only the last of several quick updates.
 */
package com.renmeza.earphonesetup.ota.qcc3046.repository.connection;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.renmeza.earphonesetup.ota.qcc3046.repository.Result;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;

import java.io.IOException;
import java.util.UUID;

/**
 * Process-wide holder of the RFCOMM link to the GAIA service of one device. connect publishes
 * CONNECTING, then CONNECTED, or DISCONNECTED with an error.
 */
public final class ConnectionRepository {
    private static final String TAG = "ConnectionRepository";
    /**
     * The RFCOMM service record GAIA devices expose.
     */
    private static final UUID GAIA_UUID = UUID.fromString("00001107-D102-11E1-9B23-00025B00A5A5");

    private static ConnectionRepository sInstance;

    /**
     * Shared by all callers, so observers see the state of whichever device is current.
     */
    private final MutableLiveData<Result<Device, BluetoothStatus>> mConnection = new MutableLiveData<>();
    /**
     * Null while connecting, after a failure and after disconnect.
     */
    private BluetoothSocket mSocket;
    private Device mDevice;

    private ConnectionRepository() {
    }

    public static synchronized ConnectionRepository getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectionRepository();
        }
        return sInstance;
    }

    /**
     * Connecting to the device already connected only publishes CONNECTED again. Another device
     * replaces the current link.
     */
    public synchronized LiveData<Result<Device, BluetoothStatus>> connect(Context context, Device device) {
        // Matched by address; a device with the same address that is still CONNECTING is
        // disconnected and connected again.
        if (mDevice != null && mDevice.getAddress().equals(device.getAddress())
                && mDevice.getState() == ConnectionState.CONNECTED) {
            mConnection.postValue(Result.success(mDevice));
            return mConnection;
        }
        disconnect();
        mDevice = device;
        device.setState(ConnectionState.CONNECTING);
        mConnection.postValue(Result.inProgress(device));
        // The old attempt's thread, if any, later finds mDevice changed and closes its own socket.
        new Thread(() -> open(device)).start();
        return mConnection;
    }

    private void open(Device device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothSocket socket = null;
        try {
            // Discovery slows an RFCOMM connect, so it is stopped first.
            adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(device.getAddress()).createRfcommSocketToServiceRecord(GAIA_UUID);
            socket.connect();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "connect " + device.getAddress() + " failed: " + e.getMessage());
            close(socket);
            socket = null;
        }
        synchronized (this) {
            if (mDevice != device || mSocket != null) {
                // disconnect or another connect came first, or another attempt already holds the link.
                close(socket);
                return;
            }
            mSocket = socket;
            if (socket != null) {
                device.setState(ConnectionState.CONNECTED);
                mConnection.postValue(Result.success(device));
            } else {
                device.setState(ConnectionState.DISCONNECTED);
                mConnection.postValue(Result.error(device, BluetoothStatus.CONNECTION_FAILED));
            }
        }
    }

    /**
     * Called only from connect here, to drop the link before a new device is taken.
     */
    private synchronized void disconnect() {
        close(mSocket);
        mSocket = null;
        if (mDevice != null) {
            mDevice.setState(ConnectionState.DISCONNECTED);
            mDevice = null;
        }
    }

    /**
     * Null-safe; a close error is only logged.
     */
    private static void close(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close: " + e.getMessage());
        }
    }
}
