/*
 * Drives QCYHeadsetClient under Robolectric against a StandInEarphone and checks what the client
 * reports by the order of the HeadsetListener callbacks it records. Each test starts the app
 * through AppHost, installs an earphone with a name, an address and its settings, and builds a
 * client whose Recorder appends one short line per callback to heard. It then connects, advances
 * with idle and compares heard with the expected lines. The first test covers queued reads and
 * writes and what they change on the earphone; the second covers a connection that never succeeds.
 */
package com.renmeza.qcylibrary;

import static com.renmeza.earphonesetup.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.renmeza.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import standin.StandInEarphone;

@RunWith(RobolectricTestRunner.class)
public class QCYHeadsetClientTest {

    /**
     * Each Recorder callback appends one line here in arrival order; the tests clear it between
     * phases so that each assertion sees only the callbacks of its own phase.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * The Recorder is in place before any test calls connectDevice, so callbacks caused by the
     * connect are recorded too.
     */
    private QCYHeadsetClient client(Application app) {
        QCYHeadsetClient client = new QCYHeadsetClient(app);
        client.setListener(new Recorder());
        return client;
    }

    /** Calls made at once are queued and run one by one over GATT; answers come through HeadsetListener. */
    @Test
    public void readsAndWritesThroughTheQueue() {
        Application app = AppHost.start("android.permission.BLUETOOTH_CONNECT");
        // The battery, charging and version values given here come back in order in the expected
        // lines: 80 65 40 with only the third charging, then left 1.0.5 and right 1.0.6.
        StandInEarphone e = StandInEarphone.install("EB T5", "14:22:33:44:55:66", 0x4D21)
                .battery(80, 65, 40).charging(false, false, true).version("1.0.5", "1.0.6");
        QCYHeadsetClient client = client(app);
        client.connectDevice(e.bleMac);
        idle(1);
        // state 2 comes from the status listener and again from the connect answer
        assertEquals(Arrays.asList("state 2", "found 16", "state 2"), heard);
        heard.clear();

        String mac = e.bleMac;
        client.getBattery(mac); // runs at once
        client.getVersion(mac);
        client.readButtonFunction(mac);
        client.readButtonFunction(mac); // the same read already waits: not queued twice
        client.setButtonFunction(mac, QCYHeadsetClient.KEYID_MUSIC_LEFT_DOUBLE, QCYHeadsetClient.FUNID_PLAYPAUSE); // goes ahead of the reads
        idle(2);
        // Battery and version arrive in call order. There is a single keys line because the second
        // readButtonFunction was dropped, and the map it shows is read after the set that went
        // ahead of the reads.
        assertEquals(Arrays.asList(
                "battery 80 65 40 false false true",
                "version 1.0.5 1.0.6",
                "keys {1=1, 2=1, 3=1, 4=3, 5=4, 6=4}"), heard);
        heard.clear();

        // The assertions on e check the earphone's own settings after these writes, while heard
        // checks what the client reported back.
        client.setNoiseMode(mac, QCYHeadsetClient.NOISEMODE_HUWAI);
        client.setEQ(mac, 3, new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        client.readEQ(mac);
        client.ruerjiance(mac, false);
        idle(2);
        assertEquals(QCYHeadsetClient.NOISEMODE_HUWAI, e.noiseMode());
        assertEquals(3, e.eqType());
        assertFalse(e.inEar());
        // The order is that of the callbacks, not of the calls: the eq line from readEQ comes
        // after ruer false, although readEQ was called before ruerjiance.
        assertEquals(Arrays.asList(
                "data 0000000f-0000-1000-8000-00805f9b34fb", // the earphone's own notice of the mode
                "noise 2 0",
                "ruer false",
                "eq 3 [1, 2, 3, 4, 5, 6, 7, 8, 9, 10]"), heard);
    }

    /** An earphone out of reach: every connect attempt times out, then the library reports -6. */
    @Test
    public void connectTimesOutAndFails() {
        Application app = AppHost.start("android.permission.BLUETOOTH_CONNECT");
        // With reachable(false), no connect attempt to this earphone completes.
        StandInEarphone e = StandInEarphone.install("EB T5", "15:22:33:44:55:66", 0x4D21).reachable(false);
        QCYHeadsetClient client = client(app);
        client.connectDevice(e.bleMac);
        idle(1);
        // State 1 holds while the attempts run; after the failure it drops to 0.
        assertEquals(1, client.getConnectState(e.bleMac));
        // Runs the main looper's delayed work for 80 seconds so that the timeouts can fire. After
        // that, heard holds only the error line and no state line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4 * 20));
        assertEquals(Arrays.asList("error -6"), heard);
        assertEquals(0, client.getConnectState(e.bleMac));
        // Four GATT objects were opened on the remote device, one for each connect attempt.
        assertEquals(4, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(e.bleMac)).getBluetoothGatts().size());
        // An address that is not a MAC makes readBleData return false.
        assertFalse(client.readBleData("not a mac", "00000008-0000-1000-8000-00805f9b34fb", null));
    }

    /**
     * Turns each HeadsetListener callback into one line of heard, keeping only the values the
     * tests compare.
     */
    private class Recorder implements HeadsetListener {
        public void onRuerChange(String mac, boolean on) { heard.add("ruer " + on); }
        public void onDiyanshiChangeChange(String mac, boolean on) { heard.add("diyanshi " + on); }
        public void onButtonFunctionChange(String mac, HashMap<String, Integer> map) { heard.add("keys " + map); }
        public void onMusicControlChange(String mac, boolean on) { heard.add("music " + on); }
        public void onBatteryChange(String mac, int l, int r, int b, boolean cl, boolean cr, boolean cb) {
            heard.add("battery " + l + " " + r + " " + b + " " + cl + " " + cr + " " + cb);
        }
        public void onEQDataChange(String mac, int type, byte[] v) { heard.add("eq " + type + " " + Arrays.toString(v)); }
        public void onSleepChange(String mac, boolean on) { heard.add("sleep " + on); }
        public void onNoiseValueChange(String mac, int mode, int value) { heard.add("noise " + mode + " " + value); }
        public void onError(String mac, int err) { heard.add("error " + err); }
        public void onVoiceValueChange(String mac, int l, int r, int max) { heard.add("voice " + l + " " + r + " " + max); }
        public void onConnectionStateChange(String mac, int status) { heard.add("state " + status); }
        /**
         * Only the UUID is recorded, not the bytes, so raw data shows up as the characteristic it
         * came from.
         */
        public void onCharacterDataReceive(String mac, UUID uuid, byte[] value) { heard.add("data " + uuid); }
        public void onVersionReceive(String mac, String l, String r) { heard.add("version " + l + " " + r); }
        /**
         * Only the size of the found list is kept.
         */
        public void onCharacteristicFounded(String mac, ArrayList<String> list) { heard.add("found " + list.size()); }
        public void onTestActionChange(String mac, int mode) { heard.add("test " + mode); }
    }
}
