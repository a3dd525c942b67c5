/*
 * Runs the firmware upgrade page end to end for several OTA types. setUp turns on the shadow
 * Bluetooth adapter with one classic device that is connected and bonded. open stores a bound
 * earphone with that device's MAC and builds the page with the OTA type, BLE MAC and current
 * version as extras. The helpers run the main looper while the presenters work on their own
 * threads, tap update, note each percentage shown and read the finish dialog. The tests cover
 * flashing both sides and rebooting, a low-battery stop, releasing listeners on destroy, choosing
 * a side by battery, the presenter picked for each type, and a load timeout when no earphone is
 * connected.
 */
package com.renmeza.earphonesetup.ota;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renmeza.ShadowConnectedAdapter;
import com.renmeza.AppHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ota.airoha.AirohaPresenter;
import com.renmeza.earphonesetup.ota.jldevice.JLOTAPresenter;
import com.renmeza.earphonesetup.ota.qcc3046.QCCOTAPresenter;
import com.renmeza.earphonesetup.ota.rtk.RTKOTAPresenter;
import com.renmeza.earphonesetup.ota.t5.T5OTAPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import standin.T5OtaPort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedAdapter.class)
public class OTAActivityTest {
    /**
     * The page is opened with BLE, while MAC is the classic address that setUp marks connected and
     * bonded and that is stored as the earphone's mac.
     */
    static final String BLE = "11:22:33:44:55:77", MAC = "11:22:33:44:55:66";

    private ActivityController<OTAActivity> controller;
    private OTAActivity activity;
    /**
     * The classic device from setUp, which tests attach a T5OtaPort to or mark as disconnected.
     */
    private BluetoothDevice classic;

    @Before
    public void setUp() {
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is on and the device is both connected and listed as bonded, as for an
        // earphone that is already paired.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        classic = adapter.getRemoteDevice(MAC);
        shadowOf(classic).setConnected(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(classic));
    }

    /** Binds the earphone as the add-earphone screen stores it and opens the upgrade page as its firmware item does. */
    private void open(int otaType, int vendorId, String version, int left, int right) {
        Devicebind earphone = new Devicebind();
        earphone.setBleMac(BLE);
        earphone.setMac(MAC);
        earphone.setOtherMac("11:22:33:44:55:88");
        earphone.setVendorID(vendorId);
        earphone.setVarsionInfo(version);
        earphone.setLeftBattery(left);
        earphone.setRightBattery(right);
        // save writes the row directly, and loadListData pulls it into the manager before the page
        // is created.
        earphone.save();
        EarphoneListManager.getInstance().loadListData();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.hyst.umidigi", OTAActivity.class.getName())
                .putExtra("OTAType", otaType).putExtra("DeviceMac", BLE).putExtra("curVersion", version);
        // setup runs the page through create, start and resume, so its presenter is already in
        // place when open returns.
        controller = Robolectric.buildActivity(OTAActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Runs the main looper and lets the presenters' own threads work until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after at most 500 rounds of 20 ms looper time plus a 10 ms real sleep, which is
        // about 10 s of simulated time and 5 s of wall time. The sleep lets the background threads
        // make progress between looper runs.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Asserting once more after the loop turns a timeout into a test failure.
        assertTrue(condition.getAsBoolean());
    }

    public static boolean shown(Activity page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps update on the new-version view, notes each percentage shown, and returns the finish dialog's message. */
    public static String upgrade(Activity page, List<Integer> percents) throws InterruptedException {
        await(() -> shown(page, R.id.pre_update_layout));
        assertEquals(page.getString(R.string.update_last, "0.2.0.3"), text(page, R.id.ota_info2));
        page.findViewById(R.id.update_btn).performClick();
        await(() -> {
            // The percent sign is stripped from the label, and an empty label counts as 0.
            String shownPercent = text(page, R.id.updateing_persent).replace("%", "");
            int percent = shownPercent.isEmpty() ? 0 : Integer.parseInt(shownPercent);
            // A value is added only when it differs from the last one noted, so the readings 0, 0,
            // 12, 12 and 50 are kept as 0, 12 and 50.
            if (percents.isEmpty() || percents.get(percents.size() - 1) != percent) {
                percents.add(percent);
            }
            // Polling stops once the finished view is shown.
            return shown(page, R.id.last_update_layout);
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
    }

    public static void assertRisesTo100(List<Integer> percents) {
        // The list must equal its sorted copy, so it never falls. It must also hold more than
        // three values and end at 100: 0, 5, 40, 100 passes, while 0, 50, 100 has too few.
        List<Integer> sorted = new ArrayList<>(percents);
        Collections.sort(sorted);
        assertEquals(sorted, percents);
        assertTrue(percents.toString(), percents.size() > 3 && percents.get(percents.size() - 1) == 100);
    }

    private byte[] bundledImage(String name) throws Exception {
        // Reads the named entry from the bundled update zip under otaFile, and the entry's name
        // must be present in the archive.
        try (InputStream in = activity.getAssets().open("otaFile/197450.2.0.3.zip");
             ZipInputStream zip = new ZipInputStream(in)) {
            while (!zip.getNextEntry().getName().equals(name)) {
            }
            return zip.readAllBytes();
        }
    }

    @Test
    public void t5FlashesEachSideOverSppAndReboots() throws Exception {
        // The port is attached before open, so it is in place when the page starts.
        T5OtaPort port = T5OtaPort.attach(classic);
        open(1, 19745, "0.1.0", 80, 80);
        assertEquals(activity.getString(R.string.ota_ok), upgrade(activity, new ArrayList<>()));
        // The first flashed image must match left.bin and the second right.bin, byte for byte.
        assertArrayEquals(bundledImage("left.bin"), port.flashed.get(0));
        assertArrayEquals(bundledImage("right.bin"), port.flashed.get(1));
        assertTrue(port.rebooted);
    }

    @Test
    public void t5LowBatteryStopsTheUpgradeWithItsMessage() throws Exception {
        T5OtaPort port = T5OtaPort.attach(classic);
        // The port reports 3300 mV, so the page must show the low-battery message and flash
        // nothing.
        port.millivolts = 3300;
        open(1, 19745, "0.1.0", 80, 80);
        await(() -> shown(activity, R.id.pre_update_layout));
        activity.findViewById(R.id.update_btn).performClick();
        await(() -> shown(activity, R.id.error_update_layout));
        assertEquals(activity.getString(R.string.ota_lowbattery), text(activity, R.id.ota_info5));
        assertTrue(port.flashed.isEmpty());
    }

    @Test
    public void airohaUpgradesOverItsLinker() throws Exception {
        open(3, 19873, "0.1.0", 80, 80);
        List<Integer> percents = new ArrayList<>();
        assertEquals(activity.getString(R.string.ota_ok), upgrade(activity, percents));
        assertRisesTo100(percents);
        // The presenter's linker and update manager are read before destroy, so the same objects
        // can be checked afterwards.
        AirohaPresenter presenter = ReflectionHelpers.getField(activity, "presenter");
        Object linker = ReflectionHelpers.getField(presenter, "mAirohaLinker");
        Object manager = ReflectionHelpers.getField(presenter, "mAirohaFotaExMgr");
        // Destroying the page must empty the listener maps of both the linker and the update
        // manager.
        controller.pause().stop().destroy(); // the page lets go of its link and update manager
        assertTrue(ReflectionHelpers.<Map<?, ?>>getField(linker, "mListeners").isEmpty());
        assertTrue(ReflectionHelpers.<Map<?, ?>>getField(manager, "mListeners").isEmpty());
    }

    @Test
    public void rtkUpgradesTheSideWithoutPower() throws Exception {
        // With the left side at 0 and the right side at 80, the file chosen must end in right.bin.
        open(4, 19905, "0.1.0", 0, 80);
        List<Integer> percents = new ArrayList<>();
        // This type must finish with update_success rather than ota_ok.
        assertEquals(activity.getString(R.string.update_success), upgrade(activity, percents));
        assertRisesTo100(percents);
        RTKOTAPresenter presenter = ReflectionHelpers.getField(activity, "presenter");
        assertTrue(ReflectionHelpers.<String>getField(presenter, "otaFilePath").endsWith("right.bin"));
    }

    @Test
    public void rtkWithPowerOnBothSidesDoesNotStart() throws Exception {
        open(4, 19905, "0.1.0", 80, 80);
        await(() -> shown(activity, R.id.pre_update_layout));
        activity.findViewById(R.id.update_btn).performClick();
        // Three seconds of looper time pass after the tap, yet neither the progress view nor the
        // finished view may appear, and a back press then finishes the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shown(activity, R.id.updateing_layout) || shown(activity, R.id.last_update_layout));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachOtaTypePicksItsPresenter() {
        // The device is disconnected, so each page is only built and torn down.
        shadowOf(classic).setConnected(false);
        List<Class<?>> picked = new ArrayList<>();
        // Types 0 to 5 map in order to no presenter and then the five presenter classes listed
        // below, and type 0 goes straight to the finished view.
        for (int type = 0; type <= 5; type++) {
            open(type, 19745, "0.1.0", 80, 80);
            Object presenter = ReflectionHelpers.getField(activity, "presenter");
            picked.add(presenter == null ? null : presenter.getClass());
            if (type == 0) {
                assertTrue(shown(activity, R.id.last_update_layout));
            }
            // Each page is destroyed before the next one is opened.
            controller.pause().stop().destroy();
        }
        assertEquals(Arrays.asList(null, T5OTAPresenter.class, JLOTAPresenter.class, AirohaPresenter.class,
                RTKOTAPresenter.class, QCCOTAPresenter.class), picked);
    }

    @Test
    public void withoutTheEarphoneTheFileIsNeverReadyAndTheLoadTimesOut() {
        shadowOf(classic).setConnected(false);
        open(5, 19733, "0.1.0", 80, 80);
        // With the earphone disconnected, the page first shows the connect-Bluetooth dialog.
        assertEquals(activity.getString(R.string.ota_connect_bluetooth),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        // After 61 s of looper time the file load has timed out: the error view shows the network
        // message and newFilePath stays null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shown(activity, R.id.error_update_layout));
        assertEquals(activity.getString(R.string.ota_network_bad), text(activity, R.id.ota_info5));
        assertNull(ReflectionHelpers.getField(activity, "newFilePath"));
    }
}
