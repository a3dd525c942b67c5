/*
 * Singleton that holds the default Bluetooth adapter and proxies for the HEADSET and A2DP
 * profiles. The proxies arrive asynchronously through ServiceListener callbacks, so their getters
 * return null until the service connects and again after it disconnects. initBluetoothAdapter
 * should be called first with a context, since the proxy requests use the stored context. Each
 * method that finds no cached adapter fetches the default one and requests both proxies again
 * before acting on it.
 */
package com.renmeza.earphonesetup.manager;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

public class ClassisBluetoothManager {
    private BluetoothAdapter mBluetoothAdapter;
    //A2DP
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothHeadset mBluetoothHeadset;

    private Context mContext;
    private static ClassisBluetoothManager instance;
    public static ClassisBluetoothManager getInstance(){
        if (instance == null) {
            synchronized (ClassisBluetoothManager.class) {
                if(instance == null) {
                    instance = new ClassisBluetoothManager();
                }
            }
        }
        return instance;
    }
    private ClassisBluetoothManager () {
    }
    /**
     * Lazily initialises using the context saved by an earlier initBluetoothAdapter call.
     */
    public BluetoothAdapter getmBluetoothAdapter() {
        if (mBluetoothAdapter == null) {
            initBluetoothAdapter(mContext);
        }
        return mBluetoothAdapter;
    }

    /**
     * Null until the A2DP proxy has connected, and reset to null when that service disconnects.
     */
    public BluetoothA2dp getmBluetoothA2dp() {
        return mBluetoothA2dp;
    }

    /**
     * Same lifecycle as the A2DP proxy, for the HEADSET profile.
     */
    public BluetoothHeadset getmBluetoothHeadset() {
        return mBluetoothHeadset;
    }

    /**
     * 初始化蓝牙适配器
     */
    public void initBluetoothAdapter(Context context) {
        this.mContext = context;
        // Assumes the device has Bluetooth: getDefaultAdapter returns null otherwise, and
        // getBluetoothA2DP dereferences it right away.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        getBluetoothA2DP();
    }

    private void getBluetoothA2DP() {
        // Logs the field as it is before the request; the proxy is only assigned later in
        // onServiceConnected.
        Log.e("BaseActivity", "getProfileProxy " + mBluetoothHeadset);
        // Two separate proxy requests, one per profile; each listener ignores callbacks for any
        // profile other than its own.
        mBluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = null;
                }
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                }
            }
        }, BluetoothProfile.HEADSET);
        Log.e("BaseActivity", "getProfileProxy " + mBluetoothA2dp);
        mBluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = null;
                }
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                }
            }
        }, BluetoothProfile.A2DP);

    }

    /**
     * 关闭蓝牙
     */
    public void closeBluetooth() {
        if(mBluetoothAdapter != null) {
            // disable and enable only start the state change; the adapter reaches its new state
            // asynchronously.
            mBluetoothAdapter.disable();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            getBluetoothA2DP();
            mBluetoothAdapter.disable();
        }
    }

    /**
     * 打开蓝牙
     */
    public void openBluetooth(){
        if(mBluetoothAdapter != null) {
            mBluetoothAdapter.enable();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            getBluetoothA2DP();
            mBluetoothAdapter.enable();
        }
    }

    /**
     * 获取蓝牙状态信息
     * @return
     */
    public boolean isBluetoothEnable() {
        // Goes through the getter, so a missing adapter is initialised first.
        return getmBluetoothAdapter().isEnabled();
    }

    /**
     * 检查蓝牙状态
     * @return
     */
    public boolean checkBluetoothStatus() {
        // If no adapter was cached yet, it is fetched and the proxies requested before the
        // real state is checked.
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            getBluetoothA2DP();
            return mBluetoothAdapter.isEnabled();
        }

    }
}
