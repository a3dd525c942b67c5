package com.renmeza;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContextWrapper;

/**
 * The host's part of an app start: Android grants the install-time permissions the manifest asks
 * for before the Application runs, so they are granted here, then the Application named in the
 * manifest is created (robolectric.properties makes its creation wait for this call). The
 * vendor server stand-in is started first, so the app talks to it and to no outside host.
 */
public final class AppHost {
    private static final String[] INSTALL_TIME_PERMISSIONS = {
            "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.FOREGROUND_SERVICE", "android.permission.VIBRATE",
            "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"};

    private AppHost() {
    }

    public static Application start(String... userGranted) {
        // Crash reports go to the local server too, not to the reporting service's host.
        CrashReport.setServerUrl(ServerHost.start() + "bugly");
        // Grants go to the process's instrumentation; no context exists yet, so the wrapper
        // only names the default device.
        ShadowContextWrapper host = Shadows.shadowOf(new ContextWrapper(null) {
            @Override
            public int getDeviceId() {
                return Context.DEVICE_ID_DEFAULT;
            }
        });
        host.grantPermissions(INSTALL_TIME_PERMISSIONS);
        host.grantPermissions(userGranted);
        Application app = RuntimeEnvironment.getApplication();
        // Android names the process after the package; Robolectric leaves the name out when the
        // manifest's application carries meta-data, and WorkManager then sees a secondary process.
        if (app.getApplicationInfo().processName == null) {
            app.getApplicationInfo().processName = app.getPackageName();
        }
        // The manifest's InitializationProvider sets up WorkManager on Android; Robolectric starts
        // no providers and keeps WorkManager's singleton between tests, so each start gets its own.
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor())));
        return app;
    }
}
