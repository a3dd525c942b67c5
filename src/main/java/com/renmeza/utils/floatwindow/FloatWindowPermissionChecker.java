package com.renmeza.utils.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.renmeza.base.MyApplication;

/**
 * The float window is the pop-up shown over other apps, which needs the overlay permission
 * (granted at install before Android 6).
 */
public class FloatWindowPermissionChecker {

    public static boolean checkFloatWindowPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(MyApplication.getContext());
    }

    /**
     * Opens the system overlay permission screen when the permission is missing.
     */
    public static void askForFloatWindowPermission(Activity activity) {
        if (!checkFloatWindowPermission()) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }

    /**
     * Opens the overlay permission page of this app, or its app details page when the system has
     * no overlay page.
     */
    public static void tryJumpToPermissonPage(Context context) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
