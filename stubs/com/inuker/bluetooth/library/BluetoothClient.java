// Stand-in replacement for BluetoothKit's BluetoothClient: classic search, GATT connect, read, write, notify and MTU over android.bluetooth.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleChangeMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All clients share one connection per MAC, so a client made anywhere sees the state, the GATT
 * and the subscriptions of a connection made by another. Requests to one device run one at a
 * time in the order given. Every call is handed to the main thread, and every response and
 * listener is called there. Response codes: 0 success, -1 failure or timeout. Connect states
 * from getConnectStatus: 0 disconnected, 1 connecting, 2 connected (services discovered).
 */
public class BluetoothClient {

    /** The open GATT of each connected device, by MAC. */
    public static Map<String, BluetoothGatt> allGatts = Collections.synchronizedMap(new HashMap<String, BluetoothGatt>());

    private static final int OK = Constants.REQUEST_SUCCESS;
    private static final int FAIL = Constants.REQUEST_FAILED;
    private static final int STATUS_CONNECTED = 16;
    private static final int STATUS_DISCONNECTED = 32;
    private static final int MTU_WANTED = 512;
    private static final long OP_TIMEOUT = 10000;
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int READ = 0, WRITE = 1, NOTIFY = 2, UNNOTIFY = 3, MTU = 4;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Conn> CONNS = new ConcurrentHashMap<>();
    private static final Map<String, List<BleConnectStatusListener>> LISTENERS = new HashMap<>();
    private static Context appContext;

    private static SearchResponse searching;
    private static int roundsLeft;
    private static int roundMs;

    public BluetoothClient(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public void connect(String mac, BleConnectResponse response) {
        connect(mac, new BleConnectOptions.Builder().build(), response);
    }

    public void connect(final String mac, final BleConnectOptions options, final BleConnectResponse response) {
        MAIN.post(() -> conn(mac).connect(options, response));
    }

    public void disconnect(final String mac) {
        MAIN.post(() -> {
            Conn c = mac == null ? null : CONNS.get(mac);
            if (c != null) {
                c.drop(c.state == 2);
            }
        });
    }

    public int getConnectStatus(String mac) {
        Conn c = mac == null ? null : CONNS.get(mac);
        return c == null ? 0 : c.state;
    }

    /** BluetoothDevice.BOND_*; BOND_NONE for an unknown or malformed MAC. */
    public int getBondState(String mac) {
        BluetoothDevice d = device(mac);
        return d == null ? BluetoothDevice.BOND_NONE : d.getBondState();
    }

    public void registerConnectStatusListener(final String mac, final BleConnectStatusListener listener) {
        MAIN.post(() -> {
            List<BleConnectStatusListener> list = LISTENERS.get(mac);
            if (list == null) {
                list = new ArrayList<>();
                LISTENERS.put(mac, list);
            }
            if (listener != null && !list.contains(listener)) {
                list.add(listener);
            }
        });
    }

    public void unregisterConnectStatusListener(final String mac, final BleConnectStatusListener listener) {
        MAIN.post(() -> {
            List<BleConnectStatusListener> list = LISTENERS.get(mac);
            if (list != null) {
                list.remove(listener);
            }
        });
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        request(mac, new Op(READ, service, character, null, response));
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        request(mac, new Op(WRITE, service, character, value == null ? new byte[0] : value.clone(), response));
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        request(mac, new Op(NOTIFY, service, character, null, response));
    }

    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        request(mac, new Op(UNNOTIFY, service, character, null, response));
    }

    /** Asks for the largest MTU; the response gets the MTU in force afterwards. */
    public void changeMTU(String mac, BleChangeMtuResponse response) {
        request(mac, new Op(MTU, null, null, null, response));
    }

    public void search(final SearchRequest request, final SearchResponse response) {
        MAIN.post(() -> {
            endSearch(true);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (response == null || adapter == null || appContext == null) {
                if (response != null) {
                    response.onSearchStopped();
                }
                return;
            }
            searching = response;
            roundsLeft = request.times;
            roundMs = request.duration;
            appContext.registerReceiver(FOUND, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            response.onSearchStarted();
            nextRound();
        });
    }

    public void stopSearch() {
        MAIN.post(() -> endSearch(true));
    }

    private static final BroadcastReceiver FOUND = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (searching != null && d != null) {
                searching.onDeviceFounded(new SearchResult(d));
            }
        }
    };

    private static final Runnable ROUND = BluetoothClient::nextRound;

    private static void nextRound() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
        if (roundsLeft-- <= 0) {
            endSearch(false);
            return;
        }
        // Each round here is classic discovery reported through ACTION_FOUND, whatever the request
        // asks for; BluetoothKit runs the request's search tasks in turn, and those can be BLE
        // scans as well as classic discovery.
        adapter.startDiscovery();
        MAIN.postDelayed(ROUND, roundMs);
    }

    private static void endSearch(boolean canceled) {
        if (searching == null) {
            return;
        }
        MAIN.removeCallbacks(ROUND);
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        appContext.unregisterReceiver(FOUND);
        SearchResponse r = searching;
        searching = null;
        if (canceled) {
            r.onSearchCanceled();
        } else {
            r.onSearchStopped();
        }
    }

    private static BluetoothDevice device(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
            return null;
        }
        return adapter.getRemoteDevice(mac.toUpperCase());
    }

    private static Conn conn(String mac) {
        Conn c = CONNS.get(mac);
        if (c == null) {
            c = new Conn(mac);
            CONNS.put(mac, c);
        }
        return c;
    }

    private static void request(final String mac, final Op op) {
        MAIN.post(() -> {
            Conn c = mac == null ? null : CONNS.get(mac);
            if (c == null || c.state != 2) {
                op.done(FAIL, null, 23);
            } else {
                c.ops.add(op);
                c.next();
            }
        });
    }

    private static void notifyStatus(String mac, int status) {
        List<BleConnectStatusListener> list = LISTENERS.get(mac);
        if (list != null) {
            for (BleConnectStatusListener l : new ArrayList<>(list)) {
                l.onConnectStatusChanged(mac, status);
            }
        }
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }

    /** One queued GATT request and the response waiting for it. */
    private static class Op {
        final int kind;
        final UUID service;
        final UUID character;
        final byte[] value;
        final Object response;

        Op(int kind, UUID service, UUID character, byte[] value, Object response) {
            this.kind = kind;
            this.service = service;
            this.character = character;
            this.value = value;
            this.response = response;
        }

        void done(int code, Object data, int mtu) {
            if (response == null) {
                return;
            }
            switch (kind) {
                case READ:
                    ((BleReadResponse) response).onResponse(code, (byte[]) data);
                    break;
                case WRITE:
                    ((BleWriteResponse) response).onResponse(code);
                    break;
                case NOTIFY:
                    ((BleNotifyResponse) response).onResponse(code);
                    break;
                case UNNOTIFY:
                    ((BleUnnotifyResponse) response).onResponse(code);
                    break;
                default:
                    ((BleChangeMtuResponse) response).onResponse(code, code == OK ? (Integer) data : mtu);
            }
        }
    }

    /** The connection to one device. Its fields are touched on the main thread only. */
    private static class Conn extends BluetoothGattCallback {
        final String mac;
        volatile int state;
        BluetoothGatt gatt;
        boolean linked;
        BleConnectOptions options;
        int connectTries;
        int discoverTries;
        BleGattProfile profile;
        int mtu = 23;
        final List<BleConnectResponse> waiting = new ArrayList<>();
        final LinkedList<Op> ops = new LinkedList<>();
        Op current;
        final Map<String, BleNotifyResponse> notifies = new HashMap<>();
        final Runnable timeout = this::onTimeout;

        Conn(String mac) {
            this.mac = mac;
        }

        void connect(BleConnectOptions o, BleConnectResponse r) {
            if (state == 2) {
                if (r != null) {
                    r.onResponse(OK, profile);
                }
                return;
            }
            if (r != null) {
                waiting.add(r);
            }
            if (state == 1) {
                return;
            }
            options = o != null ? o : new BleConnectOptions.Builder().build();
            connectTries = 0;
            state = 1;
            open();
        }

        void open() {
            discoverTries = 0;
            linked = false;
            BluetoothDevice d = device(mac);
            if (d == null || appContext == null) {
                fail();
                return;
            }
            gatt = Build.VERSION.SDK_INT >= 23
                    ? d.connectGatt(appContext, false, this, BluetoothDevice.TRANSPORT_LE)
                    : d.connectGatt(appContext, false, this);
            if (gatt == null) {
                retry();
                return;
            }
            MAIN.postDelayed(timeout, options.connectTimeout);
        }

        /** A connect or discovery attempt failed: connect again while retries last. */
        void retry() {
            closeGatt();
            if (connectTries++ < options.connectRetry) {
                open();
            } else {
                fail();
            }
        }

        void fail() {
            closeGatt();
            state = 0;
            replyAll(FAIL, null);
        }

        void discover() {
            MAIN.removeCallbacks(timeout);
            if (gatt.discoverServices()) {
                MAIN.postDelayed(timeout, options.serviceDiscoverTimeout);
            } else {
                discoverFailed();
            }
        }

        void discoverFailed() {
            if (discoverTries++ < options.serviceDiscoverRetry) {
                discover();
            } else {
                retry();
            }
        }

        void onTimeout() {
            if (state == 1) {
                if (linked) {
                    discoverFailed();
                } else {
                    retry();
                }
            } else if (current != null) {
                complete(gatt, current.kind, FAIL, null);
            }
        }

        void replyAll(int code, BleGattProfile p) {
            List<BleConnectResponse> list = new ArrayList<>(waiting);
            waiting.clear();
            for (BleConnectResponse r : list) {
                r.onResponse(code, p);
            }
        }

        void closeGatt() {
            MAIN.removeCallbacks(timeout);
            if (gatt != null) {
                allGatts.remove(mac);
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            linked = false;
        }

        /** Ends the connection, failing whatever waits on it. */
        void drop(boolean wasConnected) {
            closeGatt();
            state = 0;
            profile = null;
            mtu = 23;
            notifies.clear();
            List<Op> failed = new ArrayList<>(ops);
            if (current != null) {
                failed.add(0, current);
            }
            current = null;
            ops.clear();
            for (Op op : failed) {
                op.done(FAIL, null, mtu);
            }
            replyAll(FAIL, null);
            if (wasConnected) {
                notifyStatus(mac, STATUS_DISCONNECTED);
            }
        }

        void next() {
            while (current == null && !ops.isEmpty()) {
                Op op = ops.poll();
                current = op;
                if (start(op)) {
                    MAIN.postDelayed(timeout, OP_TIMEOUT);
                } else {
                    current = null;
                    if (op.kind == NOTIFY) {
                        notifies.remove(key(op.service, op.character));
                    }
                    op.done(FAIL, null, mtu);
                }
            }
        }

        boolean start(final Op op) {
            if (op.kind == MTU) {
                return Build.VERSION.SDK_INT >= 21 && gatt.requestMtu(MTU_WANTED);
            }
            BluetoothGattService s = gatt.getService(op.service);
            BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(op.character);
            if (c == null) {
                return false;
            }
            int props = c.getProperties();
            if (op.kind == READ) {
                return gatt.readCharacteristic(c);
            }
            if (op.kind == WRITE) {
                c.setValue(op.value);
                boolean noResponse = (props & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                        && (props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
                c.setWriteType(noResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                return gatt.writeCharacteristic(c);
            }
            boolean on = op.kind == NOTIFY;
            if (on) {
                notifies.put(key(op.service, op.character), (BleNotifyResponse) op.response);
            } else {
                notifies.remove(key(op.service, op.character));
            }
            if (!gatt.setCharacteristicNotification(c, on)) {
                return false;
            }
            BluetoothGattDescriptor d = c.getDescriptor(CCC);
            if (d == null) {
                // Nothing to write on the device: done once the local switch is set.
                final BluetoothGatt g = gatt;
                MAIN.post(() -> complete(g, op.kind, BluetoothGatt.GATT_SUCCESS, null));
                return true;
            }
            // A characteristic that can indicate but not notify gets indications from notify here;
            // BluetoothKit's notify writes the notification value and leaves indications to its
            // separate indicate call.
            boolean indicate = (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                    && (props & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
            d.setValue(!on ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(d);
        }

        /** Ends the current request when a GATT result of its kind arrives for this GATT. */
        void complete(BluetoothGatt g, int kind, int status, Object data) {
            if (g != gatt || current == null || current.kind != kind) {
                return;
            }
            MAIN.removeCallbacks(timeout);
            Op op = current;
            current = null;
            int code = status == BluetoothGatt.GATT_SUCCESS ? OK : FAIL;
            if (kind == MTU && code == OK) {
                mtu = (Integer) data;
            }
            if (kind == NOTIFY && code != OK) {
                notifies.remove(key(op.service, op.character));
            }
            op.done(code, data, mtu);
            next();
        }

        // GATT callbacks come on a binder thread: each one is handed to the main thread.

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            MAIN.post(() -> {
                if (g != gatt) {
                    return;
                }
                boolean up = newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS;
                if (up && state == 1 && !linked) {
                    linked = true;
                    discover();
                } else if (!up && state == 1) {
                    retry();
                } else if (!up && state == 2) {
                    drop(true);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            MAIN.post(() -> {
                if (g != gatt || state != 1 || !linked) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    discoverFailed();
                    return;
                }
                MAIN.removeCallbacks(timeout);
                profile = new BleGattProfile(g.getServices());
                state = 2;
                allGatts.put(mac, g);
                notifyStatus(mac, STATUS_CONNECTED);
                replyAll(OK, profile);
                next();
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue();
            onCharacteristicRead(g, c, v == null ? null : v.clone(), status);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, BluetoothGattCharacteristic c, final byte[] value, final int status) {
            MAIN.post(() -> complete(g, READ, status, status == BluetoothGatt.GATT_SUCCESS ? value : null));
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
            MAIN.post(() -> complete(g, WRITE, status, null));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor d, final int status) {
            MAIN.post(() -> complete(g, current == null ? -1 : current.kind == UNNOTIFY ? UNNOTIFY : NOTIFY, status, null));
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int newMtu, final int status) {
            MAIN.post(() -> complete(g, MTU, status, newMtu));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] v = c.getValue();
            onCharacteristicChanged(g, c, v == null ? new byte[0] : v.clone());
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic c, final byte[] value) {
            final UUID service = c.getService() == null ? null : c.getService().getUuid();
            final UUID character = c.getUuid();
            MAIN.post(() -> {
                BleNotifyResponse r = g == gatt ? notifies.get(key(service, character)) : null;
                if (r != null) {
                    r.onNotify(service, character, value);
                }
            });
        }
    }
}
