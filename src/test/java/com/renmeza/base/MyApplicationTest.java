/*
 * Starting the Application is checked in one run. The test checks that Fresco is initialised, that
 * the JSON folder points at the files directory, that the device table starts empty, and that
 * ServiceLaunchActivity is queued. It waits for the background-written files, launches that
 * activity, and checks that it starts BluetoothDisplayService. It then checks that the
 * CompressWorker's first run starts the service a second time. Both waits idle the main looper
 * between short sleeps because the work finishes on other threads.
 */
package com.renmeza.base;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.renmeza.AppHost;
import com.renmeza.earphonesetup.CompressWorker;
import com.renmeza.earphonesetup.ServiceLaunchActivity;
import com.renmeza.earphonesetup.activity.BluetoothDisplayService;
import com.renmeza.earphonesetup.manager.JSONPathManager;
import com.renmeza.earphonesetup.model.Devicebind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startPreparesTheAppAndLaunchesThePopUpService() throws Exception {
        Application app = AppHost.start();
        assertTrue(Fresco.hasBeenInitialized());
        // JSONPathManager keeps the folder with a trailing separator, so the expected value
        // appends "/" to getFilesDir().
        assertEquals(app.getFilesDir() + "/", JSONPathManager.getFilesDir());
        // No Devicebind rows may exist right after start.
        assertTrue(LitePal.findAll(Devicebind.class).isEmpty());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceLaunchActivity.class.getName(), launch.getComponent().getClassName());

        // The background copy of json/ and the offline cache unpacked from its bundled archive.
        File json = new File(app.getFilesDir(), "json/earphone_qcy.json");
        File cache = new File(app.getFilesDir(), "qt12/qt1200000.webp");
        // Polls at most 200 rounds of 25 ms, about 5 s, idling the main looper so posted callbacks
        // run, and stops early once both files exist.
        for (int i = 0; i < 200 && !(json.exists() && cache.exists()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(json.exists());
        assertTrue(cache.exists());

        BluetoothDisplayService.isStarted = false; // a new process, whatever ran before in this JVM
        Robolectric.buildActivity(ServiceLaunchActivity.class, launch).setup();
        // getNextStartedService removes this intent from the queue, so the later check sees only a
        // start made after this one.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothDisplayService.class.getName(), service.getComponent().getClassName());
        // The periodic CompressWorker runs once at once and asks for the service again.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(CompressWorker.class.getName()).get();
        // Exactly one WorkInfo is registered under the tag equal to the worker's class name.
        assertEquals(1, work.size());
        // peek leaves the intent queued for the assertion below, which then takes it; the wait is
        // capped at about 5 s like the one above.
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedService() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(BluetoothDisplayService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
