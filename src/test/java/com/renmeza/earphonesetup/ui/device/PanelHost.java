package com.renmeza.earphonesetup.ui.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.inuker.bluetooth.library.BluetoothClient;
import com.renmeza.AppHost;
import com.renmeza.earphonesetup.manager.BleScanManager;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.Devicebind;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInEarphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the control panel's tools: a bound stand-in earphone, the panel of it connected,
 * and the screens the panel starts.
 */
public final class PanelHost {
    /**
     * The adapter-wide connection state (a hidden call that Robolectric's adapter leaves out) of a
     * phone with the earphone on, which the find button and the OTA links ask for.
     */
    @Implements(BluetoothAdapter.class)
    public static class ConnectedAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected int getConnectionState() {
            return BluetoothAdapter.STATE_CONNECTED;
        }
    }

    public final StandInEarphone earphone;
    public final ControlPanelActivity panel;

    private PanelHost(StandInEarphone earphone, ControlPanelActivity panel) {
        this.earphone = earphone;
        this.panel = panel;
    }

    /** Starts the app with an earphone bound (as a finished pairing leaves it) and opens its panel. */
    public static PanelHost open(int vendorId, String panelJson) throws InterruptedException {
        // Each test creates the app again in one JVM: the managers of the app before drop their
        // links and device caches.
        for (Class<?> manager : new Class<?>[]{QCYConnectManager.class, EarphoneListManager.class, BleScanManager.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
        for (String links : new String[]{"CONNS", "LISTENERS", "allGatts"}) {
            ReflectionHelpers.<Map<?, ?>>getStaticField(BluetoothClient.class, links).clear();
        }
        QCYConnectManager.mJLDevice = null;
        QCYConnectManager.mZRDevice = null;
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.ACCESS_FINE_LOCATION");
        StandInEarphone e = StandInEarphone.install("EB", "11:22:33:44:55:66", vendorId);
        e.connectClassic();
        Devicebind bind = new Devicebind();
        bind.setName(e.name);
        bind.setBleMac(e.bleMac);
        bind.setMac(e.classicMac);
        bind.setOtherMac(e.otherMac);
        bind.setVendorID(vendorId);
        bind.setControlPanPath(panelJson);
        bind.save();
        EarphoneListManager.getInstance().loadListData();
        EarphoneListManager.getInstance().setCurDevice(bind);
        ControlPanelActivity panel = Robolectric.buildActivity(ControlPanelActivity.class).setup().get();
        await(e::connected);
        idle(1000);
        return new PanelHost(e, panel);
    }

    /** Opens the screen the activity started last. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper (and the app's worker threads) for the given time. */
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
