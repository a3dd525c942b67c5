/*
 * On creation, reads every permission the app declares in its manifest and, from API 23, requests
 * in one batch all that are not yet granted, except READ_CONTACTS. If any permission in the batch
 * has a rationale pending, a non-cancelable explanation dialog comes first and its OK button
 * triggers the system request. Results return under ACTION_REQUEST_PERMISSIONS and get no handling
 * here.
 */
package com.renmeza.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.hyst.umidigi.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionsActivity extends AppCompatActivity{

    public static final int ACTION_REQUEST_PERMISSIONS = 102;
    private String[] mPermissions;

    /*
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Results under this class's own code are received and dropped; other codes go to super.
        if (requestCode != ACTION_REQUEST_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // requestedPermissions is null when the manifest declares none, and a failed lookup
            // also leaves the field null; both become an empty array below so the loop in
            // checkPermissions has an array to iterate.
            mPermissions = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPermissions == null) {
            mPermissions = new String[]{};
        }
        checkPermissions();
    }

    /*
     * Check permission status, request if not granted
     */
    private boolean checkPermissions() {
        // Starts true, so versions below API 23, where permissions are granted at install, report
        // success.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissionsToRequest = new ArrayList<>();
            // Becomes true once any missing permission has a rationale and then stays true, so one
            // rationale brings up the explanation for the whole batch.
            boolean show = false;

            // The list follows manifest order.
            for (int i = 0; i < mPermissions.length; i++) {
                // Skip READ_CONTACTS request

                if (mPermissions[i].equals(Manifest.permission.READ_CONTACTS))
                    continue;

                // If status is not GRANTED, define whether to display the explanation
                if (ActivityCompat.checkSelfPermission(this, mPermissions[i]) != PackageManager.PERMISSION_GRANTED) {

                    // ACCESS_FINE_LOCATION is requested only once, whatever the state of ACCESS_COARSE_LOCATION
                    if(mPermissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && permissionsToRequest.contains(Manifest.permission.ACCESS_FINE_LOCATION))
                        continue;

                    Log.e("Permint",mPermissions[i]);
                    permissionsToRequest.add(mPermissions[i]);

                    if (!show) {
                        try {
                            show = ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissions[i]);
                        }catch (IllegalArgumentException e){
                            // A lookup that throws counts as no rationale.
                            show = false;
                        }

                    }



                }
            }
            if(permissionsToRequest.size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), show);
            }
            // True only when nothing was missing; the request is asynchronous, so this value does
            // not reflect the user's answer.
            result = permissionsToRequest.size() == 0;
        }
        return result;
    }


    /**
     * Takes a rationale flag instead of a request code; both branches use
     * ACTION_REQUEST_PERMISSIONS, so results arrive in onRequestPermissionsResult.
     */
    private void requestPermissions(final String[] permissions, boolean show){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Should we show an explanation?
            if (show) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert_permissions_title);
                builder.setMessage(R.string.alert_permissions_message);
                // The user can leave only through OK, which starts the system request.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(PermissionsActivity.this, permissions, ACTION_REQUEST_PERMISSIONS);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, permissions, ACTION_REQUEST_PERMISSIONS);
            }

        }
    }


}
