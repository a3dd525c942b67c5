/*
 * Tests the firmware row of the control panel. The panel of a bound, connected earphone shows the
 * reported version, a red flag marks an offered update, and tapping the row starts the upgrade
 * screen, which is then run to its end. panel saves the binding and makes it current before
 * building the panel; tapFirmwareItem waits for the version, checks the flag and returns the
 * upgrade intent. Cases cover a QCC earphone, JieLi earphones over SPP and over BLE, an up-to-date
 * one, and the row's own version and battery checks. Shared upgrade and wait helpers come from
 * OTAActivityTest.
 */
package com.renmeza.earphonesetup.view.controlpan.moreitem;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.ParcelUuid;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmeza.ShadowConnectedAdapter;
import com.renmeza.AppHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.Screens;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ota.OTAActivity;
import com.renmeza.earphonesetup.ota.OTAActivityTest;
import com.renmeza.earphonesetup.ota.jldevice.JLBLEOTAPresenter;
import com.renmeza.earphonesetup.ota.jldevice.JLOTAPresenter;
import com.renmeza.earphonesetup.ui.device.ControlPanelActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandInEarphone;
import standin.T5OtaPort;

import static com.renmeza.earphonesetup.ota.OTAActivityTest.await;
import static com.renmeza.earphonesetup.ota.OTAActivityTest.shown;
import static com.renmeza.earphonesetup.ota.OTAActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedAdapter.class)
public class ItemOTAViewTest {
    /**
     * Codes of the EventBus messages received while registered; the first test keeps only 31 and
     * 32 and expects them in that order.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventBusMessage message) {
        events.add(message.getCode());
    }

    /** The bound, connected stand-in earphone and its control panel, as the device list opens it. */
    private Activity panel(StandInEarphone earphone, String controlFile) {
        // As in a new process: no connection manager left from an earlier test.
        ReflectionHelpers.setStaticField(QCYConnectManager.class, "instance", null);
        // The classic link is made first, so the earphone is already connected when the panel
        // starts.
        earphone.connectClassic();
        Devicebind bind = new Devicebind();
        bind.setBleMac(earphone.bleMac);
        bind.setMac(earphone.classicMac);
        bind.setOtherMac(earphone.otherMac);
        bind.setVendorID(earphone.vendorId);
        bind.setName(earphone.name);
        bind.setControlPanPath(controlFile);
        // The binding is saved, reloaded into the list manager and made current; the panel is
        // built without an intent and takes its earphone from there.
        bind.save();
        EarphoneListManager.getInstance().loadListData();
        EarphoneListManager.getInstance().setCurDevice(bind);
        return Robolectric.buildActivity(ControlPanelActivity.class).setup().get();
    }

    /**
     * Depth-first search from the given view for the first ItemOTAView; it returns null while none
     * exists yet, which lets await keep polling.
     */
    private static ItemOTAView item(View view) {
        if (view instanceof ItemOTAView) {
            return (ItemOTAView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ItemOTAView found = item(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the firmware row to show the version the earphone reports, then taps it. */
    private Intent tapFirmwareItem(Activity panel, String version, int flag) throws InterruptedException {
        // The version comes from the earphone later, so the row is searched for again on each poll
        // until its value text matches.
        await(() -> {
            ItemOTAView row = item(panel.getWindow().getDecorView());
            return row != null && version.equals(((TextView) row.findViewById(R.id.value_text)).getText().toString());
        });
        ItemOTAView row = item(panel.getWindow().getDecorView());
        // The red flag is VISIBLE when an update is offered and GONE when the firmware is current.
        assertEquals(flag, row.findViewById(R.id.redflage).getVisibility());
        row.performClick();
        // Tapping must start OTAActivity with the shown version as curVersion; the intent is
        // returned so that the caller can build that screen.
        Intent next = shadowOf(panel).getNextStartedActivity();
        assertEquals(OTAActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(version, next.getStringExtra("curVersion"));
        return next;
    }

    @Test
    public void newerFirmwareIsOfferedOnThePanelAndInstalled() throws Exception {
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        // Both sides report 0.1.0, and the flag is expected to be VISIBLE, meaning an update is
        // offered.
        StandInEarphone earphone = StandInEarphone.install("EB QCC", "11:22:33:44:55:77", 0x4D15).version("0.1.0", "0.1.0");
        Intent next = tapFirmwareItem(panel(earphone, "earphone_ebqcc"), "0.1.0", View.VISIBLE);
        // The intent also carries the upgrade type and the earphone's BLE address as DeviceMac.
        assertEquals(5, next.getIntExtra("OTAType", 0));
        assertEquals(earphone.bleMac, next.getStringExtra("DeviceMac"));

        // Registered only around the upgrade, so messages sent while the panel was set up are not
        // counted.
        EventBus.getDefault().register(this);
        ActivityController<OTAActivity> controller = Robolectric.buildActivity(OTAActivity.class, next).setup();
        List<Integer> percents = new ArrayList<>();
        assertEquals(controller.get().getString(R.string.ota_upgrade_success), OTAActivityTest.upgrade(controller.get(), percents));
        OTAActivityTest.assertRisesTo100(percents);
        // The screen is torn down before unregistering, so messages sent during teardown are
        // recorded too.
        controller.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        // Other codes are dropped; 31 and 32 must then each appear exactly once, 31 first.
        events.retainAll(List.of(31, 32));
        assertEquals(List.of(31, 32), events);
    }

    @Test
    public void aJieLiEarphoneUpgradesFromThePanelOverSpp() throws Exception {
        // With the SPP service listed on the classic device, the page picks the SPP presenter.
        assertEquals(JLOTAPresenter.class, jieLiUpgrade("11:22:33:44:77:77", true));
    }

    @Test
    public void aJieLiEarphoneWithoutSppUpgradesOverBle() throws Exception {
        assertEquals(JLBLEOTAPresenter.class, jieLiUpgrade("11:22:33:44:88:77", false));
    }

    /** The JieLi SDK reads the version and batteries from the earphone; the upgrade runs from the row to its end. */
    private Class<?> jieLiUpgrade(String bleMac, boolean spp) throws Exception {
        // The earphone reports batteries of 70, 60 and 50, and the panel must show 70%.
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        StandInEarphone earphone = StandInEarphone.install("EB JL", bleMac, 0x4C71).version("0.1.0", "0.1.0").battery(70, 60, 50);
        // Listing the SPP UUID on the classic device is the only difference between the two JieLi
        // tests.
        if (spp) {
            shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earphone.classicMac)).setUuids(new ParcelUuid[]{new ParcelUuid(T5OtaPort.SPP)});
        }
        Activity panel = panel(earphone, "earphone_ebjl");
        Intent next = tapFirmwareItem(panel, "0.1.0", View.VISIBLE);
        assertTrue(Screens.texts(panel).contains("70%"));
        Activity page = Robolectric.buildActivity(OTAActivity.class, next).setup().get();
        List<Integer> percents = new ArrayList<>();
        // A JieLi upgrade ends with the ota_ok text rather than ota_upgrade_success.
        assertEquals(page.getString(R.string.ota_ok), OTAActivityTest.upgrade(page, percents));
        OTAActivityTest.assertRisesTo100(percents);
        // The page's presenter field shows which transport was used; the caller asserts its class.
        return ReflectionHelpers.getField(page, "presenter").getClass();
    }

    @Test
    public void upToDateFirmwareIsSaidToBeTheLatest() throws Exception {
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        StandInEarphone earphone = StandInEarphone.install("EB QCC", "11:22:33:44:66:77", 0x4D15).version("1.2.0", "1.2.0");
        // With 1.2.0 on both sides the flag is hidden, and the upgrade page then shows the
        // latest-version layout with the current version.
        Intent next = tapFirmwareItem(panel(earphone, "earphone_ebqcc"), "1.2.0", View.GONE);
        Activity page = Robolectric.buildActivity(OTAActivity.class, next).setup().get();
        await(() -> shown(page, R.id.last_update_layout));
        assertEquals(page.getString(R.string.update_curent, "1.2.0"), text(page, R.id.ota_info4));
    }

    @Test
    public void theRowComparesVersionsAndChecksBothBatteriesBeforeOpening() throws Exception {
        AppHost.start();
        // A plain activity hosts the row, so only the row's own checks run, without a panel.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Devicebind bind = new Devicebind();
        bind.setBleMac("11:22:33:44:55:77");
        bind.setVendorID(0x4D21);
        bind.setLeftBattery(80);
        // A right battery of 0 is what makes the tap below fail the battery check.
        bind.setRightBattery(0);
        bind.save();
        EarphoneListManager.getInstance().loadListData();
        ControlerPanl.OtherItemModel model = new ControlerPanl.OtherItemModel(new JSONObject("{\"title\":\"Firmware\",\"type\":1,\"manufacturers\":1}"));
        // Pairs of a version and the expected flag visibility, where 0 is View.VISIBLE and 8 is
        // View.GONE. That 0.10.0 counts as current shows version parts are compared as numbers,
        // not as text; 0.0.0 also leaves the flag hidden.
        String[][] versions = {{"0.2.0.2", "0"}, {"0.10.0", "8"}, {"0.2.0.3", "8"}, {"0.0.0", "8"}};
        for (String[] v : versions) {
            // The row reads the version from the list manager's record when it is built, so each
            // case builds a new row.
            EarphoneListManager.getInstance().getDeviceItemFromBleMac(bind.getBleMac()).setVarsionInfo(v[0]);
            ItemOTAView row = new ItemOTAView(host, bind.getBleMac(), model);
            // The version string is the assertion message, so a failure names its case.
            assertEquals(v[0], Integer.parseInt(v[1]), row.findViewById(R.id.redflage).getVisibility());
        }
        // With the right battery at 0, the tap shows a dialog with the ota_notwo message instead
        // of the upgrade screen.
        new ItemOTAView(host, bind.getBleMac(), model).performClick();
        assertEquals(host.getString(R.string.ota_notwo),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        // Drains every started intent, so that none of them is allowed to be the upgrade screen.
        for (Intent started; (started = shadowOf(host).getNextStartedActivity()) != null; ) {
            assertNotEquals(OTAActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
