package com.renmeza.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.renmeza.base.MyApplication;

/**
 * Checks whether the app is exempt from battery optimization, so it keeps running in the
 * background. Before Android 6 there is no such optimization, so the check passes.
 */
public class BatteryPermissionChecker {

    public static boolean checkBattery() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = MyApplication.getContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
