/*
 * Drives a live ten-band parametric EQ on one Bluetooth earphone through the Airoha linker and PEQ
 * libraries, with one cached instance per MAC address. Construction opens an SPP link, and
 * connect() registers this object as the host listener. onHostConnected initializes the host, and
 * onHostInitialized then creates the PEQ manager and attaches the completion listener. setGains
 * sends one realtime update at a time: while one is in flight, or before the PEQ manager exists,
 * only the newest gains are kept in lastGains. Those gains are replayed when a callback clears
 * mIsBusy or when initialization finishes.
 */
package com.renmeza.earphonesetup.manager.airoha;

import android.content.Context;
import android.util.Log;

import com.airoha.liblinker.AirohaLinker;
import com.airoha.liblinker.host.HostStateListener;
import com.airoha.liblinker.model.SppLinkParam;
import com.airoha.libpeq.AirohaPeqListener;
import com.airoha.libpeq.AirohaPeqMgr;
import com.airoha.libpeq.model.PeqBandInfo;
import com.airoha.libpeq.model.PeqUiDataStru;

import java.util.HashMap;

public class AirohaPEQManager  implements HostStateListener  {
    /**
     * Holds one manager per MAC. onDestroy removes the entry, so a later getInstance builds a
     * fresh instance with a new connection.
     */
    private static HashMap<String, AirohaPEQManager> instances = new HashMap<>();
    /**
     * All instances share this field. Each constructor overwrites it, and getInstance falls back
     * to it when it is passed a null context.
     */
    private static Context mContext;
    /**
     * Set when a realtime update is sent. It is cleared only by the PEQ listener's completed,
     * timeout or error callbacks, and while it is set, incoming gains are parked instead of sent.
     */
    private boolean mIsBusy = false;
    private String MAC;
    private AirohaLinker mAirohaLinker;
    /**
     * Keeps only the latest pending gains: each call made while busy or before initialization
     * overwrites the previous one, and a successful send resets it to null.
     */
    private float[] lastGains;
    /** Airoha PEQ Mgr. */
    private AirohaPeqMgr mAirohaPeqMgr;
    /**
     * connect() replaces this value each time, and getAirohaPeqMgr compares it with the PEQ
     * manager's own link to decide whether to rebuild that manager.
     */
    SppLinkParam linkParam;

    /**
     * Repeats the lookup under the class lock before constructing. The constructor already calls
     * connect(), so a new entry starts linking at once.
     */
    public static AirohaPEQManager getInstance(Context context, String MAC) {
        if (!instances.containsKey(MAC)){
            synchronized (AirohaPEQManager.class){
                if (!instances.containsKey(MAC)){
                    if (context == null)
                        instances.put(MAC, new AirohaPEQManager(mContext,MAC));
                    else
                        instances.put(MAC, new AirohaPEQManager(context,MAC));
                }
            }
        }
        return instances.get(MAC);
    }

    /**
     * The PEQ manager does not exist yet when this returns. It appears only in onHostInitialized,
     * so gains set before then wait in lastGains.
     */
    private AirohaPEQManager(Context context, String MAC) {
        mContext = context;
        this.MAC = MAC;
        mAirohaLinker = new AirohaLinker(context);
        connect();
    }

    public void disconnect(String mac) {
        if (mAirohaLinker != null) {
            mAirohaLinker.disconnect(mac);
        }
    }

    /**
     * Disconnects first, then destroys the PEQ manager, then drops the cache entry. After this
     * call, getInstance with the same MAC creates a new instance instead of returning this one.
     */
    public void onDestroy() {
        disconnect(MAC);
        synchronized (this) {
            if (mAirohaPeqMgr != null) {
                mAirohaPeqMgr.destroy();
                mAirohaPeqMgr = null;
            }
        }
        synchronized (AirohaPEQManager.class) {
            instances.remove(MAC);
        }
        mAirohaLinker = null;
    }

    /**
     * Creates the PEQ manager lazily. If linkParam differs from the manager's link in type or
     * address, the old manager is destroyed and a new one is built. linkParam must already be set,
     * which the constructor's connect() call does.
     */
    public synchronized AirohaPeqMgr getAirohaPeqMgr() {
        if (mAirohaPeqMgr == null) {
            mAirohaPeqMgr = new AirohaPeqMgr(MAC, mAirohaLinker.getHost(MAC), linkParam);
        } else {
            if (linkParam.getLinkType() != mAirohaPeqMgr.getLinkParam().getLinkType() ||
                    !linkParam.getLinkAddress()
                            .equals(mAirohaPeqMgr.getLinkParam().getLinkAddress())) {
                mAirohaPeqMgr.destroy();
                mAirohaPeqMgr = new AirohaPeqMgr(MAC, mAirohaLinker.getHost(MAC), linkParam);
            }
        }
        return mAirohaPeqMgr;
    }

    public void connect() {
        // The linker reports host state to every listener in this map, and this object is
        // registered under the key "PEQManager".
        HashMap<String, HostStateListener> mHostListenerMap = new HashMap<String, HostStateListener>();
        mHostListenerMap.put("PEQManager",this);
        linkParam = new SppLinkParam(MAC);
        mAirohaLinker.connect(linkParam, mHostListenerMap);
    }

    /**
     * This changes only the field. linkParam and the instances key keep the old MAC until
     * connect() runs again.
     */
    public void setMac(String MAC) {
        this.MAC = MAC;
    }

    /**
     * Any cmdId other than 255 is ignored. Otherwise each signed byte is widened to a float gain,
     * so bytes {-6, 0, 3} become {-6.0, 0.0, 3.0}, and the result goes through the float overload.
     */
    public synchronized void setGains(int cmdId, byte[] gains) {
        Log.e("MYLOGAAA","洛达设置EQ3 "+gains.length);
        if (cmdId != 255) return;
        Log.e("MYLOGAAA","洛达设置EQ6 "+gains[0]+" "+mIsBusy);

        float[] params = new float[gains.length];
        // One gain per band, from the first band on. Byte gains range from -128 to 127.
        for (int i = 0; i < gains.length; i++){
            params[i] = gains[i];
        }
        setGains(params);
    }

    /**
     * When idle and initialized, this builds the band table and starts one realtime update, then
     * stays busy until a listener callback replays whatever arrived meanwhile. The replay
     * re-enters this method on the same monitor.
     */
    public synchronized void setGains(float[] gains) {
        if (mIsBusy || mAirohaPeqMgr == null) {
            lastGains = gains;
            return;
        }
        Log.e("MYLOGAAA","洛达设置EQ4");
        lastGains = null;
        mIsBusy = true;
        float[] center_frequency = {
                31.0f,62.0f,125.0f,250.0f,512.0f,1000.0f,2000.0f,4000.0f,8000.0f,16000.0F,
        };   //中心频率
        float[] q_value = {
                15f,31f,62.5f,125f,256f,500f,1000f,2000f,4000f,8000f,
        };                //Q值
        float[] gain_value = gains;             //EQ增益
        byte filter_type =  (byte)1;                         //滤波器类型

        // Each of the ten bands reads gain_value[i], so gains needs at least ten entries; any
        // entries past the tenth are not used.
        PeqBandInfo[] peqBandInfo_100B = new PeqBandInfo[10];
        for (int i = 0; i < peqBandInfo_100B.length; i++) {
            peqBandInfo_100B[i] = new PeqBandInfo(center_frequency[i], q_value[i], gain_value[i], filter_type);
        }
        PeqUiDataStru peqUiDataStru_100B = new PeqUiDataStru(peqBandInfo_100B);
        mAirohaPeqMgr.startRealtimeUpdate(peqUiDataStru_100B);
    }

    @Override
    public void onHostConnected() {
        Log.e("HostState","连接");
        // Initializing the host after it connects leads to onHostInitialized, where the PEQ
        // manager is created.
        mAirohaLinker.init(MAC);
    }

    @Override
    public void onHostDisconnected() {
        Log.e("HostState","断开连接");
    }

    @Override
    public void onHostError(int errorCode) {

    }

    @Override
    public void onHostWaitingConnectable() {
        Log.e("HostState","等待连接");
    }

    /**
     * Runs once the host is ready. It fetches or creates the PEQ manager and attaches the listener
     * that releases the busy gate.
     */
    @Override
    public void onHostInitialized() {
        Log.e("HostState","初始化");
        mAirohaPeqMgr = getAirohaPeqMgr();
        mAirohaPeqMgr.addListener("MainActivity", new AirohaPeqListener() {
            // Like the timeout and error callbacks, this frees the gate under the outer instance's
            // lock, so it cannot interleave with setGains. It then resends any gains queued while
            // the update was in flight.
            @Override
            public void OnActionCompleted(AirohaPeqMgr.Action action) {
                Log.e("MYLOGAAA","洛达设置EQ5");
                synchronized (AirohaPEQManager.this) {
                    mIsBusy = false;
                    if (lastGains != null) {
                        setGains(lastGains);
                    }
                }
                Log.e("HostState","OnActionCompleted"+action);
            }

            @Override
            public void OnResponseTimeout(String s) {
                synchronized (AirohaPEQManager.this) {
                    mIsBusy = false;
                    if (lastGains != null) {
                        setGains(lastGains);
                    }
                }
                Log.e("HostState","OnResponseTimeout");
            }

            @Override
            public void OnActionError(AirohaPeqMgr.Action action) {
                // Frees the gate and replays any queued gains.
                synchronized (AirohaPEQManager.this) {
                    mIsBusy = false;
                    if (lastGains != null) {
                        setGains(lastGains);
                    }
                }
                Log.e("HostState","OnActionError");
            }

            @Override
            public void OnLoadPeqUiData(PeqUiDataStru peqUiDataStru) {
                if (peqUiDataStru != null) {
                    Log.e("HostState",peqUiDataStru.toString());
                    Log.e("HostState",peqUiDataStru.getPeqBandInfoList().toString());
                }
            }
        });
        // Sends gains that were requested before initialization finished, if any are waiting.
        synchronized (this) {
            if (lastGains != null) {
                setGains(lastGains);
            }
        }
    }
}
