/*
 * Tests BluetoothDisplayService, the foreground service behind the earphone pop-up. startService
 * follows the launch path: the queued ServiceLaunchActivity is built, the service intent it queues
 * is read, and the service is driven through a ServiceController. bind saves Devicebind rows and
 * reloads EarphoneListManager. connect sends an ACL_CONNECTED broadcast and opens the
 * BluetoothWindowActivity the service queued, if any. The tests cover battery display and media
 * keys, matching records by address and BLE advert, suppressing pop-ups, closing windows, saving
 * the place where a link dropped, and the notification's lifetime. Every built screen and the
 * service are destroyed after each test.
 */
package com.renmeza.earphonesetup.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.renmeza.AppHost;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ServiceLaunchActivity;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.RemoteViewManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ui.device.ControlPanelActivity;
import com.renmeza.earphonesetup.ui.device.LocalMapActivity;
import com.renmeza.utils.SPManager;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInEarphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDisplayServiceTest {
    private Application app;
    private ServiceController<BluetoothDisplayService> service;
    /**
     * Every activity controller built here is kept so stopAll can destroy it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startApp() {
        app = AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.ACCESS_FINE_LOCATION");
        // windowNoShow is static, so it is reset before each test rather than carried over from an
        // earlier one.
        BaseActivity.windowNoShow = false;
    }

    @After
    public void stopAll() {
        for (ActivityController<?> screen : screens) {
            // Screens are destroyed before the service.
            screen.destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void boundEarphoneConnectingPopsUpItsBatteryAndOpensItsPanel() throws Exception {
        startService();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification uses the notification_background layout.
        assertEquals(R.layout.notification_background, notification.contentView.getLayoutId());
        // 19733 equals 0x4D15, the vendor id used by the add-earphone test.
        StandInEarphone earphone = StandInEarphone.install("EB QCC", "11:22:33:44:55:66", 19733).battery(80, 65, 40);
        // All three classic addresses and the BLE address are stored, so the service can match
        // whichever one comes up.
        bind(earphone.name, earphone.bleMac, earphone.classicMac, earphone.otherMac, earphone.vendorId);

        // The window comes from the ACL broadcast alone. The battery values arrive after
        // connectClassic and five seconds of main-looper time.
        BluetoothWindowActivity window = connect(earphone.classicMac);
        earphone.connectClassic();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("80%", text(window, R.id.left_battery));
        // A card over the screen below, and the launcher's own task goes back, not the app's screens.
        assertTrue(window.getWindow().getWindowStyle().getBoolean(android.R.styleable.Window_windowIsTranslucent, false));
        // ServiceLaunchActivity has a task affinity other than the package name, so it runs in its
        // own task.
        assertNotEquals(app.getPackageName(), app.getPackageManager().getActivityInfo(
                new ComponentName(app, ServiceLaunchActivity.class), 0).taskAffinity);
        assertEquals("65%", text(window, R.id.right_battery));
        assertEquals("40%", text(window, R.id.box_battery));
        // nextAction dispatches a media key through AudioManager; only the last dispatched event
        // is checked.
        window.nextAction(null);
        List<KeyEvent> keys = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents();
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(keys.size() - 1).getKeyCode());

        window.findViewById(R.id.more_btn).performClick();
        Intent panel = shadowOf(window).getNextStartedActivity();
        assertEquals(ControlPanelActivity.class.getName(), panel.getComponent().getClassName());
        // Tapping more also makes this earphone, by its BLE address, the current device of
        // EarphoneListManager.
        assertEquals(earphone.bleMac, EarphoneListManager.getInstance().getCurDevice().getBleMac());
    }

    @Test
    public void connectedOrAdvertisingDeviceIsMatchedToABoundRecord() {
        startService();
        bind("EB T5", "AA:00:00:00:00:01", "A0:00:00:00:00:01", "A0:00:00:00:00:02", 19745);
        bind("EB T5", "AA:00:00:00:00:03", "A0:00:00:00:00:03", "A0:00:00:00:00:04", 19745);
        // An address found in no record brings no window.
        assertNull(connect("B0:00:00:00:00:01"));
        BluetoothWindowActivity window = connect("A0:00:00:00:00:02");
        // The record's otherMac also matches it, and the window then carries the record's mac, not
        // the address that connected.
        assertEquals("A0:00:00:00:00:01", window.getIntent().getStringExtra("macAddress"));
        assertEquals("51,178,233", window.getIntent().getStringExtra("animation"));

        byte[] advert = new byte[24];
        advert[5] = 90;
        advert[12] = (byte) 0xA0;
        advert[14] = 3;
        // A message of type 24 with the second record's BLE address and an advert payload opens a
        // window for that record. Byte 5 of the payload, 90, becomes the left battery in the
        // passed Devicebind.
        EventBus.getDefault().post(new EventBusMessage(24, "AA:00:00:00:00:03", -50, advert));
        window = nextWindow();
        assertEquals("A0:00:00:00:00:03", window.getIntent().getStringExtra("macAddress"));
        assertEquals(90, ((Devicebind) window.getIntent().getSerializableExtra("earphone")).getLeftBatterySrc());
    }

    @Test
    public void noPopUpWhileTheSwitchIsOffOrAPauseRuns() {
        startService();
        bind("One", "AA:00:00:00:00:11", "A0:00:00:00:00:11", "A0:00:00:00:00:12", 19745);
        bind("Two", "AA:00:00:00:00:21", "A0:00:00:00:00:21", "A0:00:00:00:00:22", 19745);
        bind("Three", "AA:00:00:00:00:31", "A0:00:00:00:00:31", "A0:00:00:00:00:32", 19745);
        // oneHourAction on the first window starts a pause, so the second connect brings nothing.
        connect("A0:00:00:00:00:11").oneHourAction(null);
        assertNull(connect("A0:00:00:00:00:21"));
        // Setting showWindowTime to 0 takes away the pause, so the third connect is blocked only
        // by isShowWindow being false.
        SPManager.getInstance().setLongValueToSP("showWindowTime", 0L);
        SPManager.getInstance().setBooleanValueToSP("isShowWindow", false);
        assertNull(connect("A0:00:00:00:00:31"));
    }

    @Test
    public void windowClosesWhenItsEarphoneDisconnectsOrIsGone() {
        startService();
        bind("One", "AA:00:00:00:00:11", "A0:00:00:00:00:11", "A0:00:00:00:00:12", 19745);
        bind("Two", "AA:00:00:00:00:21", "A0:00:00:00:00:21", "A0:00:00:00:00:22", 19745);
        BluetoothWindowActivity first = connect("A0:00:00:00:00:11");
        // The disconnect names the first record's otherMac, and that is enough to close the window
        // opened for the record.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A0:00:00:00:00:12")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(first.isFinishing());
        BluetoothWindowActivity second = connect("A0:00:00:00:00:21");
        // The second window survives 20 s but not a further 30 s, so its automatic close comes
        // between 20 and 50 s of main-looper time after it opened.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse(second.isFinishing());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(second.isFinishing());
    }

    @Test
    public void eachEarphoneKeepsThePlaceWhereItsLinkDroppedForTheFindMap() throws Exception {
        startService();
        bind("One", "AA:00:00:00:00:11", "A0:00:00:00:00:11", "A0:00:00:00:00:12", 19745);
        bind("Two", "AA:00:00:00:00:21", "A0:00:00:00:00:21", "A0:00:00:00:00:22", 19745);
        dropAt("A0:00:00:00:00:11", 52.52, 13.405);
        dropAt("A0:00:00:00:00:21", 48.857, 2.352);
        // findMapPlace returns longitude first, so each expected pair is written as {longitude,
        // latitude}.
        assertArrayEquals(new double[]{13.405, 52.52}, findMapPlace("AA:00:00:00:00:11"), 1e-9);
        assertArrayEquals(new double[]{2.352, 48.857}, findMapPlace("AA:00:00:00:00:21"), 1e-9);
    }

    @Test
    public void notificationFollowsTheWindowUntilClosedAndComesBackWithTheNextStart() throws Exception {
        startService();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is looked up by the id the service used for startForeground.
        int id = shadowOf(service.get()).getLastForegroundNotificationId();
        Notification shown = notifications.getNotification(id);
        EventBus.getDefault().post(new EventBusMessage(59));
        // An EventBusMessage of type 59 replaces the notification under the same id with a new
        // object.
        assertNotSame(shown, notifications.getNotification(id));
        app.sendBroadcast(new Intent("CloseNotification"));
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().post(new EventBusMessage(59));
        // After the CloseNotification broadcast, the same message no longer brings the
        // notification back.
        assertNull(notifications.getNotification(id));
        // A second start command, with start id 2, restores the notification.
        service.startCommand(0, 2);
        assertNotNull(notifications.getNotification(id));

        int[] sizes = new int[2];
        // RemoteViews records every setter call as an action, so repeating an update on the same
        // view would make the parcel grow. Equal parcel sizes across two identical updates show
        // the view is rebuilt rather than added to.
        for (int i = 0; i < 2; i++) { // the same status twice: the second notification is no larger
            // The count is two because the callback runs once per image load, one for the left
            // image and one for the right.
            CountDownLatch loaded = new CountDownLatch(2);
            RemoteViewManager.getInstance().setBackgroundInfo(app, "EB T5", "connected", "file:///none/l.png", "file:///none/r.png", loaded::countDown);
            assertTrue(loaded.await(10, TimeUnit.SECONDS));
            Parcel parcel = Parcel.obtain();
            ReflectionHelpers.<RemoteViews>getField(RemoteViewManager.getInstance(), "backgroundView").writeToParcel(parcel, 0);
            sizes[i] = parcel.dataSize();
            parcel.recycle();
        }
        assertEquals(sizes[0], sizes[1]);
    }

    private static void bind(String name, String bleMac, String mac, String otherMac, int vendorId) {
        Devicebind record = new Devicebind();
        record.setName(name);
        record.setBleMac(bleMac);
        record.setMac(mac);
        record.setOtherMac(otherMac);
        record.setVendorID(vendorId);
        // The manager's in-memory list is reloaded after the save so the service sees the new
        // record at once.
        record.saveToDB(false);
        EarphoneListManager.getInstance().loadListData();
    }

    /** As the program starts it: the application opens ServiceLaunchActivity, which starts the service. */
    private void startService() {
        // At start the application queues ServiceLaunchActivity. Building it queues the service
        // intent, which is then created and given start id 1.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceLaunchActivity.class.getName(), launch.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(ServiceLaunchActivity.class, launch).setup());
        Intent start = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(BluetoothDisplayService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** The earphone's classic link comes up; returns the pop-up it brings, or null. */
    private BluetoothWindowActivity connect(String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling runs the receivers registered by the service, which may queue the window.
        ShadowLooper.idleMainLooper();
        return nextWindow();
    }

    /** The phone gets to the given place (in a minute), its GPS reporting it each second, when the earphone's link drops. */
    private void dropAt(String mac, double latitude, double longitude) throws InterruptedException {
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // A minute of main-looper time passes before the link drops.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)));
        // Loops at most 30 rounds until the service stores a latitude under the mac plus
        // "latitude" key. Each round stamps the fix with the current elapsed time, feeds it to the
        // GPS shadow, advances one second, and sleeps 300 ms for off-thread work.
        for (int i = 0; i < 30 && SPManager.getInstance().getStringValueFromSP(mac + "latitude").isEmpty(); i++) {
            place.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(place);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(300);
        }
    }

    /** The longitude and latitude the earphone's find map marks, opened as its control panel opens it. */
    private double[] findMapPlace(String bleMac) {
        // The record is taken from the device map by BLE address and passed as "Devicebind", as
        // the control panel does.
        Intent find = new Intent(app, LocalMapActivity.class).putExtra("Devicebind", EarphoneListManager.getInstance().getDevicemap().get(bleMac));
        ActivityController<LocalMapActivity> map = Robolectric.buildActivity(LocalMapActivity.class, find).setup();
        screens.add(map);
        // The marked place is read from googleMapFragment's longitude and latitude fields by
        // reflection.
        Object mark = ReflectionHelpers.getField(map.get(), "googleMapFragment");
        return new double[]{ReflectionHelpers.getField(mark, "longitude"), ReflectionHelpers.getField(mark, "latitude")};
    }

    private BluetoothWindowActivity nextWindow() {
        Intent intent;
        // Drains the app's started activities and discards any that are not the pop-up window. It
        // returns null once the queue is empty, so a later window cannot match an earlier call.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(BluetoothWindowActivity.class.getName())) {
                ActivityController<BluetoothWindowActivity> window = Robolectric.buildActivity(BluetoothWindowActivity.class, intent).setup();
                screens.add(window);
                // One second of main-looper time lets the window's posted setup run before it is
                // returned.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return window.get();
            }
        }
        return null;
    }

    private static String text(BluetoothWindowActivity window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }
}
