// Stand-in for the earphone device: plays one earphone on Robolectric's Bluetooth shadows (BLE advert, GATT service A001 and for JieLi chips A002, classic link).
package standin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * One earphone as the app sees it through the radio. It advertises under manufacturer id 21036
 * (vendor id, batteries and classic MACs in the payload the app's Devicebind(byte[]) reads), is
 * bonded as a classic device, answers a classic discovery and then comes up as A2DP-connected
 * (or at once with connectClassic()), and answers GATT reads and writes on service
 * A001 from its own state, in the formats of the app's data beans: 07 version, 08 battery
 * (notify), 01-06 one key each, 0D key table (key id, function id pairs), 0B EQ (type, ten bands),
 * 09 language, 0A reset, 0F in-ear and noise mode (notify), for ZR chips (vendor id 0x9_) 0E
 * settings and 0B as their 144-byte EQ record (mode at 120, gains from 121), 1001 command frames
 * (FF, count, id, len, payload...) answered on 1002 (read, notify) in the same frames.
 * JieLi chips (vendor id 0x_7_) also serve A002: a question {opcode, sn} written to 0001 is
 * answered on 0002 (notify) with {opcode, sn, values}: 3 the version (major, minor, patch), 193
 * the batteries (as 08).
 * Any other characteristic keeps what was last written to it.
 *
 * Usage in a test, after AppHost.start(...):
 * StandInEarphone e = StandInEarphone.install("EB T5", "11:22:33:44:55:66", 0x4D21).battery(80, 65, 40);
 */
public class StandInEarphone {

    public static final int COMPANY_ID = 21036;
    public static final UUID SERVICE = uuid("A001");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID VERSION = uuid("0007"), BATTERY = uuid("0008"), LANGUAGE = uuid("0009"),
            RESET = uuid("000A"), EQ = uuid("000B"), TIME = uuid("000C"), KEYS = uuid("000D"),
            ZR_SETTING = uuid("000E"), FUNCTION = uuid("000F"), SETTING = uuid("1001"), READ_SETTING = uuid("1002");
    public static final UUID JL_SERVICE = uuid("A002"), JL_WRITE = uuid("0001"), JL_NOTIFY = uuid("0002");

    // command ids of the 1001/1002 frames (DataBean.CMDID_*)
    public static final int CMD_RESET = 1, CMD_CLEAR_PAIR = 2, CMD_FACTORY = 3, CMD_MUSIC = 4, CMD_LIGHT = 5,
            CMD_RUER = 6, CMD_NOISE = 7, CMD_VOICE = 8, CMD_DIYANSHI = 9, CMD_JIANTING = 10,
            CMD_NOISEMODE = 12, CMD_TESTMODE = 13, CMD_TIME = 15, CMD_SLEEP = 16;

    public final String name;
    public final String bleMac;
    public final String classicMac;
    public final String otherMac;
    public final int vendorId;

    private final int[] battery = {100, 100, 100};
    private final boolean[] charging = new boolean[3];
    private String leftVersion = "1.2.0", rightVersion = "1.2.0";
    private String language = "EN";
    private int eqType = 2;
    private byte[] eqBands = new byte[10];
    private final Map<Integer, Integer> keys = new TreeMap<>();
    private boolean inEar = true;
    private int noiseMode = 0;
    private int noiseValue = 0;
    private int voiceLeft = 8, voiceRight = 8, voiceMax = 15;
    /** on/off settings by command id (in-ear 6, low latency 9, listening 10, light 5, sleep 16, test 13): 1 on, 2 off */
    private final Map<Integer, Integer> switches = new TreeMap<>();
    private boolean playing;
    private long time;
    private int resets, pairClears, factoryResets;
    private final Map<UUID, byte[]> registers = new LinkedHashMap<>();
    private final List<byte[]> writes = new ArrayList<>();
    private final List<UUID> writeTargets = new ArrayList<>();

    private boolean reachable = true;
    private BluetoothGatt gatt;
    private final Set<UUID> subscribed = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private StandInEarphone(String name, String bleMac, String classicMac, int vendorId) {
        this.name = name;
        this.bleMac = bleMac.toUpperCase();
        this.classicMac = classicMac.toUpperCase();
        this.otherMac = neighbour(this.classicMac);
        this.vendorId = vendorId;
        for (int k = 1; k <= 6; k++) {
            keys.put(k, k <= 2 ? 1 : k <= 4 ? 3 : 4);
        }
        switches.put(CMD_RUER, 1);
        switches.put(CMD_DIYANSHI, 2);
        switches.put(CMD_SLEEP, 2);
    }

    /** Powers the earphone on next to the phone: advertising, bonded and connected (A2DP). */
    public static StandInEarphone install(String name, String bleMac, int vendorId) {
        return install(name, bleMac, neighbour(bleMac.toUpperCase()), vendorId);
    }

    public static StandInEarphone install(String name, String bleMac, String classicMac, int vendorId) {
        StandInEarphone e = new StandInEarphone(name, bleMac, classicMac, vendorId);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter sa = Shadow.extract(adapter);
        sa.setEnabled(true);
        sa.setState(BluetoothAdapter.STATE_ON);
        ShadowPackageManager pm = Shadow.extract(RuntimeEnvironment.getApplication().getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        BluetoothDevice ble = adapter.getRemoteDevice(e.bleMac);
        ShadowBluetoothDevice sb = Shadow.extract(ble);
        sb.setName(name);
        sb.setType(BluetoothDevice.DEVICE_TYPE_LE);
        sb.setGattConnectionInterceptor(e::onGatt);

        BluetoothDevice classic = adapter.getRemoteDevice(e.classicMac);
        ShadowBluetoothDevice sc = Shadow.extract(classic);
        sc.setName(name);
        sc.setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        sc.setBondState(BluetoothDevice.BOND_BONDED);
        sc.setCreatedBond(true);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(classic);
        sa.setBondedDevices(bonded);
        e.advertise();
        e.main.post(e.radio);
        return e;
    }

    /** The phone's classic link to the earphone comes up: A2DP and headset connected, broadcast. */
    public void connectClassic() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice classic = adapter.getRemoteDevice(classicMac);
        ((ShadowBluetoothDevice) Shadow.extract(classic)).setConnected(true);
        ShadowBluetoothAdapter sa = Shadow.extract(adapter);
        sa.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        sa.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        Intent i = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        i.putExtra(BluetoothDevice.EXTRA_DEVICE, classic);
        i.putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING);
        i.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
    }

    /**
     * Every 500 ms: while the phone runs a classic discovery, the earphone answers it once
     * (ACTION_FOUND); when the phone ends that discovery after finding it, the phone is taken to
     * connect and the classic link comes up.
     */
    private final Runnable radio = new Runnable() {
        @Override
        public void run() {
            boolean discovering = BluetoothAdapter.getDefaultAdapter().isDiscovering();
            if (discovering && !foundInRound && reachable) {
                foundInRound = true;
                BluetoothDevice classic = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(classicMac);
                Intent i = new Intent(BluetoothDevice.ACTION_FOUND);
                i.putExtra(BluetoothDevice.EXTRA_DEVICE, classic);
                i.putExtra(BluetoothDevice.EXTRA_NAME, name);
                // A fixed RSSI of -50 dBm is sent with every answer, where a real radio reports a
                // value that varies with distance.
                i.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50);
                RuntimeEnvironment.getApplication().sendBroadcast(i);
            } else if (!discovering && foundInRound) {
                foundInRound = false;
                connectClassic();
            }
            // Discovery is polled every 500 ms rather than answered by a radio, so a discovery
            // that starts and ends between two runs gets no ACTION_FOUND and brings up no classic
            // link.
            main.postDelayed(this, 500);
        }
    };
    private boolean foundInRound;

    // ---- state set by a test ----

    public StandInEarphone battery(int left, int right, int box) {
        battery[0] = left;
        battery[1] = right;
        battery[2] = box;
        batteryChanged();
        return this;
    }

    public StandInEarphone charging(boolean left, boolean right, boolean box) {
        charging[0] = left;
        charging[1] = right;
        charging[2] = box;
        batteryChanged();
        return this;
    }

    public StandInEarphone version(String left, String right) {
        leftVersion = left;
        rightVersion = right;
        return this;
    }

    public StandInEarphone language(String lang) {
        language = lang;
        return this;
    }

    /** Out of range: the GATT link does not come up (connect attempts time out), nor the advert. */
    public StandInEarphone reachable(boolean on) {
        reachable = on;
        if (!on && gatt != null) {
            ShadowBluetoothGatt sg = Shadow.extract(gatt);
            sg.notifyDisconnection(bleMac);
            gatt = null;
        }
        return this;
    }

    /** The earbud's own button changed the noise mode: the earphone notifies 0F and 1002. */
    public void pressNoiseMode(int mode) {
        noiseMode = mode;
        notify(FUNCTION, functionBytes());
        notify(READ_SETTING, settingFrame(CMD_NOISEMODE));
    }

    // ---- state read by a test ----

    public int noiseMode() {
        return noiseMode;
    }

    public int noiseValue() {
        return noiseValue;
    }

    public boolean inEar() {
        return inEar;
    }

    /** On/off setting by command id (6 in-ear, 9 low latency, 16 sleep ...): 1 on, 2 off, -1 never set. */
    public int setting(int cmdId) {
        Integer v = switches.get(cmdId);
        return v == null ? -1 : v;
    }

    public int eqType() {
        return eqType;
    }

    public byte[] eqBands() {
        return eqBands.clone();
    }

    /** Function id of a key (key ids of QCYHeadsetClient.KEYID_*, 1-6 also the 01-06 characteristics). */
    public int keyFunction(int keyId) {
        Integer v = keys.get(keyId);
        return v == null ? 0 : v;
    }

    public int[] voice() {
        return new int[]{voiceLeft, voiceRight, voiceMax};
    }

    public boolean playing() {
        return playing;
    }

    public long time() {
        return time;
    }

    /** Counts of reset default (1001 cmd 1), clear pairing (cmd 2, or 0A 02) and factory reset (cmd 3, or 0A 01). */
    public int[] resets() {
        return new int[]{resets, pairClears, factoryResets};
    }

    public boolean connected() {
        return gatt != null;
    }

    /** Every write the earphone received, in order. */
    public List<byte[]> writes() {
        return writes;
    }

    public List<UUID> writeTargets() {
        return writeTargets;
    }

    // ---- the radio ----

    /** Puts the current advert in the air: scans started later get it, scans running get it now. */
    public void advertise() {
        if (!reachable) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanResult result = new ScanResult(adapter.getRemoteDevice(bleMac), ScanRecord.parseFromBytes(advert()),
                -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner ss = Shadow.extract(scanner);
        Set<ScanResult> held = ReflectionHelpers.getField(ss, "scanResults");
        held.removeIf(r -> r.getDevice().getAddress().equals(bleMac));
        ss.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(ss.getActiveScans())) {
            ScanCallback cb = p.scanCallback();
            if (cb != null && matches(p.scanFilters(), result)) {
                // Running scans get the result at once, on the thread that called advertise() and
                // with callback type 1 (ScanSettings.CALLBACK_TYPE_ALL_MATCHES). On a device,
                // Android delivers scan results later, from the Bluetooth stack.
                cb.onScanResult(ScanSettings_CALLBACK_ALL, result);
            }
        }
    }

    private static final int ScanSettings_CALLBACK_ALL = 1;

    private static boolean matches(List<ScanFilter> filters, ScanResult r) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter f : filters) {
            if (f.matches(r)) {
                return true;
            }
        }
        return false;
    }

    /** The manufacturer payload (24 bytes) as Devicebind(byte[]) reads it. */
    public byte[] advertPayload() {
        byte[] p = new byte[24];
        p[0] = (byte) (vendorId >> 8);
        p[1] = (byte) vendorId;
        for (int i = 0; i < 3; i++) {
            p[5 + i] = batteryByte(i);
        }
        byte[] c = macBytes(classicMac);
        byte[] o = macBytes(otherMac);
        p[12] = c[0]; p[11] = c[1]; p[13] = c[2]; p[16] = c[3]; p[15] = c[4]; p[14] = c[5];
        p[19] = o[0]; p[18] = o[1]; p[20] = o[2]; p[23] = o[3]; p[22] = o[4]; p[21] = o[5];
        return p;
    }

    private byte[] advert() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] payload = advertPayload();
        out.write(payload.length + 3);
        out.write(0xFF);
        out.write(COMPANY_ID & 0xff);
        out.write(COMPANY_ID >> 8);
        out.write(payload, 0, payload.length);
        byte[] n = name.getBytes();
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    private void onGatt(BluetoothGatt g) {
        ShadowBluetoothGatt sg = Shadow.extract(g);
        sg.setGattCallback(new Answering(sg.getGattCallback()));
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
        for (int k = 1; k <= 6; k++) {
            add(s, uuid(String.format("%04X", k)), rw);
        }
        add(s, VERSION, BluetoothGattCharacteristic.PROPERTY_READ);
        add(s, BATTERY, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(s, LANGUAGE, rw);
        add(s, RESET, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(s, EQ, rw);
        add(s, TIME, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(s, KEYS, rw);
        add(s, FUNCTION, rw | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(s, SETTING, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        add(s, READ_SETTING, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        if (zr()) {
            add(s, ZR_SETTING, rw);
        }
        for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
            sg.allowCharacteristicNotification(c);
        }
        sg.addDiscoverableService(s);
        if ((vendorId & 0xF0) == 0x70) {
            BluetoothGattService jl = new BluetoothGattService(JL_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            add(jl, JL_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
            add(jl, JL_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            sg.allowCharacteristicNotification(jl.getCharacteristic(JL_NOTIFY));
            sg.addDiscoverableService(jl);
        }
        if (reachable) {
            main.post(() -> {
                gatt = g;
                subscribed.clear();
                sg.notifyConnection(bleMac);
            });
        }
    }

    private static void add(BluetoothGattService s, UUID id, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(new byte[]{0});
        if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
    }

    /** The app's GATT callback, with the earphone's answers put into reads and its notifications after writes. */
    private class Answering extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Answering(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                gatt = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            c.setValue(read(c.getUuid()));
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            byte[] answer = read(c.getUuid());
            c.setValue(answer);
            app.onCharacteristicRead(g, c, answer, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue() == null ? new byte[0] : c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            if (c.getService().getUuid().equals(JL_SERVICE)) {
                byte[] values = v[0] == 3 ? versionBytes(leftVersion)
                        : (v[0] & 0xff) == 193 ? new byte[]{batteryByte(0), batteryByte(1), batteryByte(2)} : new byte[0];
                StandInEarphone.this.notify(JL_SERVICE, JL_NOTIFY, concat(Arrays.copyOf(v, 2), values));
            } else {
                write(c.getUuid(), v);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            UUID id = d.getCharacteristic().getUuid();
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                subscribed.remove(id);
            } else {
                subscribed.add(id);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            // An MTU of 0 from the shadow is passed on to the app as 247. On a real link, Android
            // reports the negotiated MTU here.
            app.onMtuChanged(g, mtu == 0 ? 247 : mtu, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }
    }

    /** Sends a notification on a characteristic the app subscribed to (after the current callbacks). */
    public void notify(final UUID id, final byte[] value) {
        notify(SERVICE, id, value);
    }

    private void notify(UUID service, UUID id, byte[] value) {
        final BluetoothGatt g = gatt;
        if (g == null || !subscribed.contains(id)) {
            return;
        }
        main.post(() -> {
            BluetoothGattService s = g.getService(service);
            BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(id);
            ShadowBluetoothGatt sg = Shadow.extract(g);
            if (c != null && gatt == g && sg.getGattCallback() != null) {
                c.setValue(value);
                sg.getGattCallback().onCharacteristicChanged(g, c, value.clone());
            }
        });
    }

    // ---- the protocol ----

    byte[] read(UUID id) {
        if (id.equals(VERSION)) {
            return concat(versionBytes(leftVersion), versionBytes(rightVersion));
        } else if (id.equals(BATTERY)) {
            return new byte[]{batteryByte(0), batteryByte(1), batteryByte(2)};
        } else if (id.equals(LANGUAGE)) {
            return language.getBytes();
        } else if (id.equals(EQ) && zr()) {
            byte[] record = new byte[144]; // ZR: 5 bands x 24 coefficient bytes, mode, gains ...
            record[120] = (byte) eqType;
            System.arraycopy(eqBands, 0, record, 121, Math.min(5, eqBands.length));
            return record;
        } else if (id.equals(ZR_SETTING)) {
            return new byte[]{0, (byte) (inEar ? 1 : 0), 0};
        } else if (id.equals(EQ)) {
            return concat(new byte[]{(byte) eqType}, eqBands);
        } else if (id.equals(KEYS)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<Integer, Integer> k : keys.entrySet()) {
                out.write(k.getKey());
                out.write(k.getValue());
            }
            return out.toByteArray();
        } else if (id.equals(FUNCTION)) {
            return functionBytes();
        } else if (id.equals(READ_SETTING)) {
            return settingFrame(CMD_RUER, CMD_NOISEMODE, CMD_NOISE, CMD_VOICE, CMD_DIYANSHI, CMD_SLEEP);
        }
        int key = keyOf(id);
        if (key > 0) {
            return new byte[]{(byte) keyFunction(key)};
        }
        byte[] v = registers.get(id);
        return v == null ? new byte[]{0} : v.clone();
    }

    void write(UUID id, byte[] v) {
        writes.add(v);
        writeTargets.add(id);
        if (id.equals(SETTING)) {
            frames(v);
        } else if (id.equals(EQ) && zr()) {
            if (v.length > 125) {
                eqType = v[120];
                eqBands = Arrays.copyOfRange(v, 121, 126);
            }
        } else if (id.equals(EQ)) {
            if (v.length > 0) {
                eqType = v[0];
                System.arraycopy(v, 1, eqBands, 0, Math.min(v.length - 1, eqBands.length));
            }
        } else if (id.equals(KEYS)) {
            for (int i = 0; i + 1 < v.length; i += 2) {
                keys.put((int) v[i], v[i + 1] & 0xff);
            }
        } else if (id.equals(FUNCTION)) {
            if (v.length > 0 && v[0] != (byte) 0xff) {
                inEar = v[0] == 1;
                switches.put(CMD_RUER, inEar ? 1 : 2);
            }
            if (v.length > 1 && v[1] != (byte) 0xff) {
                noiseMode = v[1] & 0xff;
            }
            notify(FUNCTION, functionBytes());
        } else if (id.equals(RESET)) {
            if (v.length > 0 && v[0] == 1) {
                factoryReset();
            } else if (v.length > 0 && v[0] == 2) {
                pairClears++;
            }
        } else if (id.equals(LANGUAGE)) {
            language = new String(v);
        } else if (id.equals(TIME)) {
            time = readInt(v, 0);
        } else if (keyOf(id) > 0) {
            if (v.length > 0) {
                keys.put(keyOf(id), v[0] & 0xff);
            }
        } else {
            registers.put(id, v);
        }
    }

    /** Runs each command of 1001 frames, then reports the changed values on 1002. */
    private void frames(byte[] v) {
        List<Integer> changed = new ArrayList<>();
        int i = 0;
        while (i + 1 < v.length) {
            if (v[i] == (byte) 0xFF) {
                i += 2;
                continue;
            }
            int cmd = v[i] & 0xff;
            int len = v[i + 1] & 0xff;
            if (i + 2 + len > v.length) {
                break;
            }
            byte[] p = Arrays.copyOfRange(v, i + 2, i + 2 + len);
            if (command(cmd, p)) {
                changed.add(cmd);
            }
            i += 2 + len;
        }
        if (!changed.isEmpty()) {
            int[] ids = new int[changed.size()];
            for (int k = 0; k < ids.length; k++) {
                ids[k] = changed.get(k);
            }
            notify(READ_SETTING, settingFrame(ids));
        }
    }

    /** @return whether the earphone reports the command's value back */
    private boolean command(int cmd, byte[] p) {
        int b = p.length > 0 ? p[0] & 0xff : -1;
        switch (cmd) {
            case CMD_RESET:
                resets++;
                return false;
            case CMD_CLEAR_PAIR:
                pairClears++;
                return false;
            case CMD_FACTORY:
                factoryReset();
                return false;
            case CMD_MUSIC:
                if (b == 1 || b == 2) {
                    playing = b == 1;
                }
                return true;
            case CMD_NOISE:
                if (b >= 0) {
                    noiseValue = b;
                }
                return true;
            case CMD_NOISEMODE:
                if (b >= 0) {
                    noiseMode = b;
                    notify(FUNCTION, functionBytes());
                }
                return true;
            case CMD_VOICE:
                if (p.length >= 2) {
                    voiceLeft = p[0] & 0xff;
                    voiceRight = p[1] & 0xff;
                }
                return true;
            case CMD_TIME:
                time = readInt(p, 0);
                return false;
            default:
                if (b >= 0) {
                    switches.put(cmd, b);
                    if (cmd == CMD_RUER) {
                        inEar = b == 1;
                    }
                }
                return switches.containsKey(cmd);
        }
    }

    private byte[] settingFrame(int... cmds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int cmd : cmds) {
            byte[] p;
            switch (cmd) {
                case CMD_NOISE:
                    p = new byte[]{(byte) noiseValue};
                    break;
                case CMD_NOISEMODE:
                    p = new byte[]{(byte) noiseMode};
                    break;
                case CMD_VOICE:
                    p = new byte[]{(byte) voiceLeft, (byte) voiceRight, (byte) voiceMax};
                    break;
                case CMD_MUSIC:
                    p = new byte[]{(byte) (playing ? 1 : 0)};
                    break;
                default:
                    p = new byte[]{(byte) setting(cmd)};
            }
            out.write(cmd);
            out.write(p.length);
            out.write(p, 0, p.length);
        }
        byte[] body = out.toByteArray();
        return concat(new byte[]{(byte) 0xFF, (byte) body.length}, body);
    }

    private byte[] functionBytes() {
        return new byte[]{(byte) (inEar ? 1 : 0), (byte) noiseMode};
    }

    private void factoryReset() {
        factoryResets++;
        noiseMode = 0;
        eqType = 2;
        eqBands = new byte[10];
        switches.put(CMD_DIYANSHI, 2);
        switches.put(CMD_SLEEP, 2);
    }

    private void batteryChanged() {
        notify(BATTERY, new byte[]{batteryByte(0), batteryByte(1), batteryByte(2)});
        advertise();
    }

    private boolean zr() {
        return (vendorId & 0xF0) == 0x90;
    }

    private byte batteryByte(int i) {
        return (byte) ((battery[i] & 0x7f) | (charging[i] ? 0x80 : 0));
    }

    private static int keyOf(UUID id) {
        for (int k = 1; k <= 6; k++) {
            if (id.equals(uuid(String.format("%04X", k)))) {
                return k;
            }
        }
        return 0;
    }

    private static long readInt(byte[] v, int at) {
        long t = 0;
        for (int i = at; i < at + 4 && i < v.length; i++) {
            t = (t << 8) | (v[i] & 0xff);
        }
        return t;
    }

    private static byte[] versionBytes(String v) {
        String[] parts = v.split("\\.");
        byte[] b = new byte[3];
        for (int i = 0; i < 3 && i < parts.length; i++) {
            b[i] = (byte) Integer.parseInt(parts[i]);
        }
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] macBytes(String mac) {
        String[] parts = mac.split(":");
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return b;
    }

    /** The same MAC with the last octet one higher (the other earbud, or the classic side of a BLE MAC). */
    private static String neighbour(String mac) {
        byte[] b = macBytes(mac);
        b[5]++;
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
