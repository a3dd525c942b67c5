/*
 * Checks whether the GPS location provider is switched on and, if it is off, offers a dialog that
 * opens the system location settings. The LocationManager is fetched lazily from the application
 * context and cached in a static field shared by both methods.
 */
package com.renmeza.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.hyst.umidigi.R;
import com.renmeza.base.MyApplication;

public class LocationPermissionChecker {

    /**
     * LocationManager是管理安卓平台位置服务的类，通过该类就可以获取GPS设备的开启状态的监听和在保证一定限度的耗电量下设置位置更新的监听
     */
    private static LocationManager locationManager;

    /**
     * show alert dialog for user to confirm opening the location settings
     */
    public static void askForLocationPermission(Context context) {
        // The check runs first so that locationManager gets set. The dialog shows only when GPS is
        // off and a manager was obtained. context must be able to host a dialog and start an
        // activity.
        if (!checkLocationPermission(context) && locationManager != null) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.location_request)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //开启地理位置服务的意图
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * 检查GPS定位服务是否开启。
     *
     * @param context activity context
     * @return 开启了true， 未开启false
     */
    public static boolean checkLocationPermission(Context context) {
        // Uses the application context rather than the argument, so the cached manager does not
        // keep a reference to the caller's context.
        if (locationManager == null) {
            //获取的是位置服务
            locationManager = (LocationManager) MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager != null) {
            // Reports whether the GPS provider is enabled, not whether a runtime location
            // permission is granted.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

}
