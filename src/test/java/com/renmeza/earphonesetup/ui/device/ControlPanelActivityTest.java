/*
 * Robolectric tests of the earphone control panel against a StandInEarphone installed as a fake
 * Bluetooth device. The first test opens the panel from the main screen's device list. It checks
 * values read on connect, a later battery notification, the volume slider, the in-ear switch and
 * factory reset. The second test opens panels directly for other vendor ids and checks each chip's
 * own path. Each test starts the app host with Bluetooth permissions and calls Screens.newProcess,
 * and PanelHost.bind records the earphone with a panel file before any screen opens.
 */
package com.renmeza.earphonesetup.ui.device;

import static com.renmeza.earphonesetup.Screens.idle;
import static com.renmeza.earphonesetup.Screens.next;
import static com.renmeza.earphonesetup.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.Screens;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.view.VolumeProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInEarphone;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelActivityTest {

    /** A bound earphone's panel, opened from the device list: reads, writes and notifications. */
    @Test
    public void followsAndDrivesTheEarphone() {
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        Screens.newProcess();
        // battery(80, 65, 40) sets the three levels the fake reports, and the panel is expected to
        // show 80%.
        StandInEarphone earphone = StandInEarphone.install("EB T5", "12:22:33:44:55:66", 0x4D21).battery(80, 65, 40);
        PanelHost.bind(earphone, "earphone_ebt5");

        Activity main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        idle(1);
        // Tapping the first listed device starts the panel; next(main) returns that started
        // activity, and idle(2) lets the connect and the first reads finish.
        PanelHost.tapFirstDevice(main);
        Activity panel = next(main);
        idle(2);
        assertNull(((AppCompatActivity) panel).getSupportActionBar()); // the layout's own title row is on top
        assertTrue(earphone.connected());
        assertTrue(texts(panel).contains("80%"));
        assertTrue(texts(panel).contains("1.2.0")); // the version it reports

        // The new levels are sent by the fake unasked, and they must reach the panel without any
        // request from it.
        earphone.battery(50, 45, 30); // reported by notification
        idle(1);
        assertTrue(texts(panel).contains("50%"));

        panel.findViewById(R.id.vol_img).performClick();
        idle(1);
        View volume = panel.findViewById(R.id.volumeprogress);
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, volume.getHeight() / 2f, 0));
        // The press starts at mid height and ends 40 px below the view, and the test expects the
        // slider to clamp so the earphone's first volume entry becomes 0.
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, volume.getHeight() + 40, 0)); // past the bottom
        idle(1);
        assertEquals(0, earphone.voice()[0]);
        // A slider built in code, outside the layout, is laid out at 48 by 200 and drawn onto a
        // bitmap; no assertion follows, so this only checks that drawing does not throw.
        VolumeProgressView inCode = new VolumeProgressView(panel);
        inCode.layout(0, 0, 48, 200);
        inCode.draw(new Canvas(Bitmap.createBitmap(48, 200, Bitmap.Config.ARGB_8888)));

        Switch inEar = row(panel, "In-ear detection").findViewById(R.id.value_switch);
        assertTrue(inEar.isChecked());
        // The switch is put in the pressed state before the click, as a finger would leave it; the
        // fake's in-ear flag must then turn off.
        inEar.setPressed(true);
        inEar.performClick();
        idle(1);
        assertFalse(earphone.inEar());

        row(panel, "Factory reset").performClick();
        // The reset asks for confirmation; clicking the dialog's OK sends it, and the fake counts
        // it at index 2 of its reset counters.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle(1);
        assertEquals(1, earphone.resets()[2]);
    }

    /** The vendor id picks the chip family's path: JieLi through JLDeviceImpl, ZR with its own EQ record. */
    @Test
    public void otherChipsTakeTheirOwnPaths() {
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        Screens.newProcess();
        StandInEarphone jl = StandInEarphone.install("EB JL", "16:22:33:44:55:66", 0x4C71);
        openPanel(jl, "earphone_ebjl");
        // After the panel opens, the manager must hold a device object for this chip under the
        // earphone's BLE address.
        assertNotNull(QCYConnectManager.getInstance(RuntimeEnvironment.getApplication()).getJLDevice(jl.bleMac));

        StandInEarphone zr = StandInEarphone.install("EB ZR", "17:22:33:44:55:66", 0x4D91);
        Activity panel = openPanel(zr, "earphone_ebzr");
        assertTrue(texts(panel).contains("Bass")); // preset 2, read from byte 120 of the ZR EQ record
    }

    /**
     * Binds the earphone and sets it as the current device in EarphoneListManager, then starts the
     * panel directly without the main screen and waits two idle rounds for the connect.
     */
    private static Activity openPanel(StandInEarphone earphone, String panelFile) {
        Devicebind bound = PanelHost.bind(earphone, panelFile);
        EarphoneListManager.getInstance().addEarphone(bound);
        EarphoneListManager.getInstance().setCurDevice(bound);
        Activity panel = Robolectric.buildActivity(ControlPanelActivity.class).setup().get();
        idle(2);
        return panel;
    }

    /**
     * Finds the settings row whose name_text equals the title; rows without that child are
     * skipped, and a missing title fails the test.
     */
    private static View row(Activity panel, String title) {
        ViewGroup rows = panel.findViewById(R.id.othersetting_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.name_text);
            if (name != null && title.contentEquals(name.getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }
}
