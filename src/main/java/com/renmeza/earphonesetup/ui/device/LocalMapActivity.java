/*
 * Shows the bound earphone's last saved position on either a Gaode or a Google map fragment and,
 * when that fragment asks, the phone's own position from the AMap location client. The map type
 * comes from the "mapType" preference: 1 is Gaode, 2 is Google, and any other value is chosen by
 * whether the locale country contains "CN". It is set at start and can be changed through a
 * single-choice dialog that swaps the fragment, and each swap reloads the stored marker through
 * showMark. The longitude and latitude fields are shared: showMark fills them with the saved
 * position, and later location fixes overwrite them before they are posted to the live fragment on
 * the main handler.
 */
package com.renmeza.earphonesetup.ui.device;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.manager.ThreadPoolManager;
import com.renmeza.utils.SPManager;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LocalMapActivity extends BaseActivity {

    /**
     * Map choice kept in step with the dialog's item index: 0 chooses by locale, 1 is Gaode, 2 is
     * Google.
     */
    private int curMapType;

    private Devicebind earphone;
    private BluetoothClient mBluetoothClien;
    private AlertDialog alertDialog2; //单选框对象
    GaodeMapFragment gaodeMapFragment;
    GoogleMapFragment googleMapFragment;
    /**
     * True from the end of onCreate until onDestroy; location updates posted to the handler check
     * it before touching a fragment.
     */
    private boolean isActivity;
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Clears the Gaode reference before committing, so at most one of the two fragment fields is
     * non-null; the location update relies on that to find the live map.
     */
    private void changeGoogleMap() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        gaodeMapFragment = null;
        googleMapFragment = new GoogleMapFragment();
        // The fragment asks for the phone position through this listener, which starts or restarts
        // the AMap client.
        googleMapFragment.setLocationListener(new GoogleMapFragment.MapLocationListener() {
            @Override
            public void startLocation() {
                localation();
            }
        });
        fragmentTransaction.replace(R.id.map_fragment, googleMapFragment);
        fragmentTransaction.commit();
        // The marker is requested right after commit; showMark picks the fragment from curMapType
        // and skips a null one.
        showMark();
    }

    private void changeGaodeMap() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        googleMapFragment = null;
        gaodeMapFragment = new GaodeMapFragment();
        gaodeMapFragment.setLocationListener(new GaodeMapFragment.MapLocationListener() {
            @Override
            public void startLocation() {
                localation();
            }
        });
        fragmentTransaction.replace(R.id.map_fragment, gaodeMapFragment);
        fragmentTransaction.commit();
        showMark();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bound device passed by the caller; showMark reads both of its MAC addresses, so it
        // must be present before any map is shown.
        earphone = (Devicebind) getIntent().getSerializableExtra("Devicebind");
        if (mBluetoothClien == null)
            mBluetoothClien = new BluetoothClient(this);

        // The branch order matches showSingleAlertDialog and showMark, so any value other than 1
        // or 2 falls to the locale check: country "CN" gives Gaode, "US" gives Google.
        curMapType = SPManager.getInstance().getIntValueFromSP("mapType");
        if (curMapType == 1) {
            changeGaodeMap();
        } else if (curMapType == 2) {
            changeGoogleMap();
        } else {
            if (Locale.getDefault().getCountry().contains("CN"))
                changeGaodeMap();
            else
                changeGoogleMap();
        }
        isActivity = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivity = false;
        windowNoShow = true;

        // The client exists only after a fragment has asked for location, so it may still be null
        // here.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        windowNoShow = true;
        // Off the main thread, waits five seconds and then posts EVENT_REMOVE_DELAY on the
        // EventBus; this happens again on every resume.
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_REMOVE_DELAY));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        windowNoShow = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Written by showMark with the stored device position and by the location listener with the
     * phone position; a posted update reads whichever was written last.
     */
    double longitude, latitude;


    /**
     * Reads coordinates saved under the device MAC plus "longitude" or "latitude", falling back to
     * the other MAC for each value separately and to 0 when both are empty. For example, an empty
     * first-MAC longitude with "113.9" stored under the other MAC gives longitude 113.9. Stored
     * text must parse as a double, or Double.parseDouble throws.
     */
    public void showMark() {
        String longitudeS = SPManager.getInstance().getStringValueFromSP(earphone.getMac() + "longitude");
        String latitudeS = SPManager.getInstance().getStringValueFromSP(earphone.getMac() + "latitude");

        if (longitudeS.isEmpty()) {
            longitudeS = SPManager.getInstance().getStringValueFromSP(earphone.getOtherMac() + "longitude");
        }
        if (longitudeS.isEmpty()) {
            longitude = 0;
        } else {
            longitude = Double.parseDouble(longitudeS);
        }


        if (latitudeS.isEmpty()) {
            latitudeS = SPManager.getInstance().getStringValueFromSP(earphone.getOtherMac() + "latitude");
        }
        if (latitudeS.isEmpty()) {
            latitude = 0;
        } else {
            latitude = Double.parseDouble(latitudeS);
        }
        // Same three-way choice as onCreate, so the marker goes to the fragment that was created.
        if (curMapType == 1) {
            if (gaodeMapFragment != null)
                gaodeMapFragment.showMark(longitude, latitude);
        } else if (curMapType == 2) {
            if (googleMapFragment != null)
                googleMapFragment.showMark(longitude, latitude);
        } else {
            if (Locale.getDefault().getCountry().contains("CN")) {
                if (gaodeMapFragment != null)
                    gaodeMapFragment.showMark(longitude, latitude);
            } else {
                if (googleMapFragment != null)
                    googleMapFragment.showMark(longitude, latitude);
            }
        }
    }


    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onMessageReceive(EventBusMessage eventBusMessage) {
        super.onMessageReceive(eventBusMessage);
        if (eventBusMessage.getCode() == EventBusMessage.EVENT_Battery_CONNECTED) {
            Devicebind d = (Devicebind) eventBusMessage.getObj();
        }
    }


    private int locatCount;

    /**
     * Creates the AMap client and its listener only on the first call; every call reapplies
     * high-accuracy mode with a 2000 ms interval, starts locating and resets the fix counter.
     */
    private void localation() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(LocalMapActivity.this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    // Only successful fixes (error code 0) are counted, and only the first three
                    // after a start are applied; later ones return early.
                    if (amapLocation != null) {
                        if (amapLocation.getErrorCode() == 0) {
                            locatCount++;
                            if (locatCount > 3) return;
                            if (mlocationClient == null) return;
                            Log.e("Service", "stopLocation ");
                            if (locatCount > 3) {
                                mlocationClient.stopLocation();
                            }
                            double currentLatitude = amapLocation.getLatitude();
                            double currentLongitude = amapLocation.getLongitude();
                            latitude = currentLatitude;
                            longitude = currentLongitude;
                            Log.e("Service", "stopLocation latitude = " + latitude + ", longitude = " + longitude);
                            // The fragment update is posted to mHandler and reads the shared
                            // fields, not the locals, when it runs.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-null Gaode field means Gaode is shown; otherwise the
                                    // Google fragment gets the position, if it exists.
                                    if (gaodeMapFragment != null) {
                                        if (isActivity)
                                            gaodeMapFragment.setLocationPos(longitude, latitude);
                                    } else {
                                        if (googleMapFragment != null && isActivity) {
                                            googleMapFragment.setLocationPos(longitude, latitude);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        //可选，设置定位参数
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
        // Reset after startLocation, so each later request from a fragment allows three more
        // fixes.
        locatCount = 0;
    }


    public void moreAction(View view) {
        showSingleAlertDialog();
    }

    /**
     * Lists the three map options with curMapType pre-checked. Picking one saves it as "mapType",
     * rebuilds the fragment through the same branch as onCreate and closes the dialog; for
     * example, the third item stores 2 and shows Google maps whatever the locale.
     */
    public void showSingleAlertDialog() {
        final String[] items = {getString(R.string.maptype_default),
                getString(R.string.maptype_gaode),
                getString(R.string.maptype_google)};
        AlertDialog.Builder singleAlertDialog = new AlertDialog.Builder(this);
        singleAlertDialog.setTitle(R.string.map_selecttype);
        singleAlertDialog.setSingleChoiceItems(items, curMapType, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SPManager.getInstance().setIntValueToSP("mapType", which);
                curMapType = which;
                if (curMapType == 1) {
                    changeGaodeMap();
                } else if (curMapType == 2) {
                    changeGoogleMap();
                } else {
                    if (Locale.getDefault().getCountry().contains("CN"))
                        changeGaodeMap();
                    else
                        changeGoogleMap();
                }
                alertDialog2.dismiss();
            }
        });
        alertDialog2 = singleAlertDialog.create();
        alertDialog2.show();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_localmap;
    }
}
