package com.renmeza;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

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
        ServerHost.start();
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
        return RuntimeEnvironment.getApplication();
    }
}
