package com.renmeza.earphonesetup.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.Screens;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInEarphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the control panel's tools: a bound stand-in earphone, its panel opened from the
 * device list and connected, and the screens the panel starts.
 */
public final class PanelHost {
    /** Each test's earphone has its own address (the BLE library keeps links per address). */
    private static int earphones;

    public final StandInEarphone earphone;
    public final ControlPanelActivity panel;

    private PanelHost(StandInEarphone earphone, ControlPanelActivity panel) {
        this.earphone = earphone;
        this.panel = panel;
    }

    /** Starts the app with an earphone bound (as a finished pairing leaves it) and opens its panel. */
    public static PanelHost open(int vendorId, String panelJson) throws InterruptedException {
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.ACCESS_FINE_LOCATION");
        Screens.newProcess();
        StandInEarphone e = StandInEarphone.install("EB", String.format("3%X:22:33:44:55:66", earphones++ % 16), vendorId);
        e.connectClassic();
        bind(e, panelJson);

        Activity main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        idle(500);
        tapFirstDevice(main);
        ControlPanelActivity panel = next(main, ControlPanelActivity.class).get();
        await(e::connected);
        idle(1000);
        return new PanelHost(e, panel);
    }

    /** Binds the earphone as a finished pairing leaves it (the record AddEarphoneActivity saves). */
    public static Devicebind bind(StandInEarphone earphone, String panelJson) {
        Devicebind bound = new Devicebind(earphone.advertPayload());
        bound.setBleMac(earphone.bleMac);
        bound.setName(earphone.name);
        bound.setControlPanPath(panelJson);
        bound.saveToDB(false);
        return bound;
    }

    /** Taps the first earphone of the main screen's device list, which opens its panel. */
    public static void tapFirstDevice(Activity main) {
        ListView devices = main.findViewById(R.id.device_listview);
        View row = devices.getAdapter().getView(0, null, devices).findViewById(R.id.root_view);
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Opens the screen the activity started last. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper, and gives the app's worker threads time, for the given time. */
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
