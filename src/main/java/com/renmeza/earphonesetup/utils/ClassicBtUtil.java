/*
 * Static helpers for classic Bluetooth headsets that reach hidden framework methods by reflection:
 * the adapter's connection state, a device's connected flag, profile connect, disconnect and
 * priority, and battery level. Connection checks combine the adapter-wide state with the
 * per-device flag. getConnectedBT scans bonded devices with that check, and getBatteryLevel relies
 * on it. Connect and disconnect take headset and A2DP profile proxies the caller already holds,
 * set the priority first, then act on each proxy separately.
 */
package com.renmeza.earphonesetup.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.text.TextUtils;
import android.util.Log;

import com.renmeza.utils.LogToFile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class ClassicBtUtil {
    private static final String TAG = "ClassicBtUtil";

    /**
     * Returns the first bonded device that passes isClassicBtConnected. A Set has no defined
     * order, so when several devices are connected any one of them may come back.
     */
    public static BluetoothDevice getConnectedBT(BluetoothAdapter adapter) {
        if (adapter == null) return null;
        Set<BluetoothDevice> bondDevices = adapter.getBondedDevices();
        for (BluetoothDevice device : bondDevices) {
            if (isClassicBtConnected(device.getAddress(), adapter)) return device;
        }
        return null;
    }

    public static boolean isCanBtConnect(String address, BluetoothAdapter adapter) {
        if (TextUtils.isEmpty(address) || adapter == null) return false;
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and this call
        // sits outside the try, so that exception reaches the caller.
        BluetoothDevice device = adapter.getRemoteDevice(address);

        try {
            // getConnectionState takes no device, so it reports the adapter as a whole: while any
            // device is connecting or connected, this method answers false for every address.
            Method connectionState = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class<?>[]) null);
            connectionState.setAccessible(true);
            int state = (int) connectionState.invoke(adapter, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTING) return false;
            if (state == BluetoothAdapter.STATE_CONNECTED) return false;

            Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class<?>[]) null);
            connectionState.setAccessible(true);
            boolean isConnect = (boolean) isConnected.invoke(device, (Object[]) null);
            // True only when the adapter is idle and this device also reports not connected; any
            // reflection failure falls through to false.
            if (!isConnect) return true;
            else return false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    public static boolean isClassicBtConnected(String address, BluetoothAdapter adapter) {
        if (TextUtils.isEmpty(address) || adapter == null) return false;

        BluetoothDevice device = adapter.getRemoteDevice(address);

        try {
            Method connectionState = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class<?>[]) null);
            connectionState.setAccessible(true);
            int state = (int) connectionState.invoke(adapter, (Object[]) null);
            // Both the adapter state and the device's own flag must say connected; a connected
            // adapter alone is not enough, because another device may be the connected one.
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class<?>[]) null);
                connectionState.setAccessible(true);
                return (boolean) isConnected.invoke(device, (Object[]) null);
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static void connectHeadsetAndA2dp(String address, BluetoothAdapter adapter, BluetoothHeadset headset, BluetoothA2dp a2dp) {
        if (TextUtils.isEmpty(address) || adapter == null) return;

        BluetoothDevice device = adapter.getRemoteDevice(address);

        // An unbonded address is logged and skipped before any priority is touched.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            Log.d(TAG, address + " don't bonded");
            return;
        }

        // 100 turns the profile priority back on
        setPriority(device, headset, a2dp, 100);

        // Each profile gets its own try block, so a headset failure still lets the A2DP connect
        // run; a null proxy just skips that profile.
        if (headset != null) {
            try {
                @SuppressLint("PrivateApi")
                Method connect = headset.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                connect.setAccessible(true);
                connect.invoke(headset, device);
            } catch (Exception e) {
                Log.e(TAG, "connect exception:" + e);
                e.printStackTrace();
            }
        }

        if (a2dp != null) {
            try {
                @SuppressLint("PrivateApi")
                Method connect = a2dp.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                connect.setAccessible(true);
                connect.invoke(a2dp, device);
                Log.d(TAG, "开始连接 " + device.getAddress());
            } catch (Exception e) {
                LogToFile.log(TAG, "connect exception:" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the profile priority to 0 before disconnecting both profiles. connectHeadsetAndA2dp
     * turns the priority back on before connecting.
     */
    public static void disconnectHeadsetAndA2dp(String address, BluetoothAdapter adapter, BluetoothHeadset headset, BluetoothA2dp a2dp) {
        if (TextUtils.isEmpty(address) || adapter == null) return;

        BluetoothDevice device = adapter.getRemoteDevice(address);

        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            Log.d(TAG, address + " don't bonded");
            return;
        }

        // 0 turns the profile priority off
        setPriority(device, headset, a2dp, 0);

        if (headset != null) {
            try {
                @SuppressLint("PrivateApi")
                Method connect = headset.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
                connect.setAccessible(true);
                connect.invoke(headset, device);
            } catch (Exception e) {
                LogToFile.log(TAG, "disconnect exception:" + e);
                e.printStackTrace();
            }
        }

        if (a2dp != null) {
            try {
                @SuppressLint("PrivateApi")
                Method connect = a2dp.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
                connect.setAccessible(true);
                connect.invoke(a2dp, device);
            } catch (Exception e) {
                LogToFile.log(TAG, "disconnect exception:" + e);
                e.printStackTrace();
            }
        }
    }

    public static void setPriority(BluetoothDevice device, BluetoothHeadset headset, BluetoothA2dp a2dp, int priory) {
        if (headset != null) {
            try {
                // getMethod finds public methods only, including inherited ones, and needs the
                // exact (BluetoothDevice, int) signature; the boxed priority is unboxed on invoke.
                Method setPriority = BluetoothHeadset.class.getMethod("setPriority", BluetoothDevice.class, int.class);
                setPriority.invoke(headset, device, priory);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (a2dp != null) {
            try {
                Method setPriority = BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, int.class);
                setPriority.invoke(a2dp, device, priory);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when no device passes the connection check, when the hidden method is missing or
     * throws, and when the device really reports 0.
     */
    public static int getBatteryLevel(BluetoothAdapter adapter) {
        Method getBatteryLevel = null;
        try {
            // Looked up before the device scan, so a missing method returns 0 without scanning the
            // bonded devices.
            getBatteryLevel = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel", (Class<?>[]) null);
            getBatteryLevel.setAccessible(true);
            BluetoothDevice device = getConnectedBT(adapter);
            if (device == null) return 0;
            return (int) getBatteryLevel.invoke(device, (Object[]) null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
