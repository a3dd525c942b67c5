/*
 * Shows a Google MapView with a single custom marker at a position given in GCJ-02 coordinates,
 * and lets the user step the zoom with two buttons. onCreateView builds the view, checks Play
 * Services and requests the map asynchronously. onMapReady stores the map and calls setMark, which
 * either asks the MapLocationListener to start locating (when no position is known yet) or
 * animates the camera and places the marker. showMark and setLocationPos take positions from the
 * host. Every camera move goes through changeCamera, which does nothing while the map is null.
 * destPoint holds the last requested camera position and is the base for each zoom step.
 */
package com.renmeza.earphonesetup.ui.device;

import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps.CoordinateConverter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.utils.GPSUtil;

public class GoogleMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener {

    /**
     * Set only in onMapReady. It stays null if Play Services is unavailable, and then every camera
     * and zoom action does nothing.
     */
    private GoogleMap googleMap;
    private MapView mMap;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Last position passed to showMark. When both values are 0, no position is known yet, so
     * setMark requests a location instead of drawing.
     */
    double longitude;
    double latitude;
    /**
     * The one position marker on the map; it is removed before each replacement is added.
     */
    private Marker localMark;
    private View rootView;

    private ImageView zoomInBtn;
    private ImageView zoomOutBtn;

    /**
     * Called by setMark when no position is known, so the host can start a location request and
     * later call showMark.
     */
    MapLocationListener locationListener;

    /**
     * A MapView must receive its host's lifecycle calls. Each callback here forwards to mMap once
     * onCreateView has assigned it.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mMap != null) {
            mMap.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMap != null) {
            mMap.onResume();
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        if (mMap != null) {
            mMap.onPause();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMap != null) {
            mMap.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMap != null) {
            mMap.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMap != null) {
            mMap.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMap != null) {
            mMap.onSaveInstanceState(outState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_googlemap, null);
        mMap = rootView.findViewById(R.id.mapview);
        // The MapView needs onCreate before it is used, so it gets the saved state here, right
        // after being found in the layout.
        mMap.onCreate(savedInstanceState);
        try {
            MapsInitializer.initialize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When Play Services is missing or unusable, an error dialog is shown and getMapAsync is
        // never called, so onMapReady never runs.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
        if (status != ConnectionResult.SUCCESS) {
            int requestCode = 0;
            GooglePlayServicesUtil.getErrorDialog(status, getActivity(), requestCode).show();
        } else {
            mMap.getMapAsync(this);
        }


        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        zoomInBtn = rootView.findViewById(R.id.zoomin_btn);
        zoomOutBtn = rootView.findViewById(R.id.zoomout_btn);

        // Each click rebuilds destPoint one zoom level higher and animates to it. The button
        // disables itself when one more step would pass the map's maximum. Example with a maximum
        // of 21, starting at 18: clicks give 19, 20 and then 21, where 21 + 1 > 21 disables
        // zoom-in.
        zoomInBtn.setOnClickListener(v -> {
            // Nothing to zoom until the map is ready and a position is shown
            if (googleMap == null || destPoint == null) {
                return;
            }
            zoomOutBtn.setEnabled(true);
            float maxZ = googleMap.getMaxZoomLevel();
            destPoint = new CameraPosition.Builder().target(destPoint.target).zoom(destPoint.zoom+1).bearing(0.0f).tilt(60.0f).build();
            if ((destPoint.zoom+1) > maxZ) {
                zoomInBtn.setEnabled(false);
            }
            changeCamera(CameraUpdateFactory.newCameraPosition(destPoint), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        });

        // Works like zoom-in in the other direction: it steps destPoint down by one level and
        // re-enables zoom-in. It disables itself once one more step would fall below the minimum;
        // with a minimum of 2, the click that reaches 2 disables it because 1 < 2.
        zoomOutBtn.setOnClickListener(v -> {
            if (googleMap == null || destPoint == null) {
                return;
            }
            zoomInBtn.setEnabled(true);
            float minZ = googleMap.getMinZoomLevel();
            destPoint = new CameraPosition.Builder().target(destPoint.target).zoom(destPoint.zoom-1).bearing(0.0f).tilt(60.0f).build();
            if ((destPoint.zoom-1) < minZ) {
                zoomOutBtn.setEnabled(false);
            }
            changeCamera(CameraUpdateFactory.newCameraPosition(destPoint), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        });

        return rootView;
    }

    /**
     * Runs once the map is ready. setMark then draws any position that showMark stored before the
     * map existed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setMark();
    }

    /**
     * Last requested camera target and zoom. It is null until a position is set, and while it is
     * null the zoom buttons do nothing.
     */
    CameraPosition destPoint = null;



    /**
     * Moves the camera and marker to the given point without storing it in longitude/latitude, so
     * a later setMark uses the stored values instead of this point. Does nothing while the
     * fragment is not attached. The arguments come longitude first, while LatLng takes latitude
     * first.
     */
    public void setLocationPos(double longitude, double latitude) {
        if (isAdded()) {
            LatLng appointLoc = new LatLng(latitude, longitude);
            CoordinateConverter converter = new CoordinateConverter(getContext());
            // Outside AMap coverage the GCJ-02 coordinates are converted to WGS-84
            boolean dataAvailable = CoordinateConverter.isAMapDataAvailable(latitude, longitude);
            if (dataAvailable == false) {
                // The converted array is read as [latitude, longitude].
                double[] map = GPSUtil.gcj02_To_Gps84(latitude, longitude);
                appointLoc = new LatLng(map[0], map[1]);
            }


            // Each new position resets the camera to zoom 18, bearing 0 and a 60° tilt, which
            // discards any zoom steps made with the buttons.
            destPoint = new CameraPosition.Builder().target(appointLoc).zoom(18f).bearing(0.0f).tilt(60.0f).build();
            try {
                LatLng finalAppointLoc = appointLoc;
                // The marker is added in both onFinish and onCancel, so it still appears if
                // another camera move interrupts the animation.
                changeCamera(CameraUpdateFactory.newCameraPosition(destPoint), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        if (localMark != null) {
                            localMark.remove();
                        }
                        localMark = googleMap.addMarker(new MarkerOptions().position(finalAppointLoc).title("").icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_local)));
                    }

                    @Override
                    public void onCancel() {
                        if (localMark != null) {
                            localMark.remove();
                        }
                        localMark = googleMap.addMarker(new MarkerOptions().position(finalAppointLoc).title("").icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_local)));
                    }
                });
            } catch (Exception e) {

            }
        }
    }


    /**
     * Stores the coordinates so they are kept until the map is ready, then tries to draw them at
     * once. If the map is still null, changeCamera skips the move and onMapReady runs setMark
     * again later.
     */
    public void showMark(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        try {
            setMark();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Implemented by the host to begin locating when no position has been given.
     */
    public interface MapLocationListener {
        void startLocation();
    }

    public void setLocationListener(MapLocationListener locationListener) {
        this.locationListener = locationListener;
    }


    private void setMark() {
        // Exact zero for both coordinates means "no position", so the point 0,0 itself is never
        // drawn.
        if (latitude == 0F && longitude == 0F) {
            if (locationListener != null) {
                locationListener.startLocation();
            }
            return;
        }
        LatLng appointLoc = new LatLng(latitude, longitude);
        CoordinateConverter converter = new CoordinateConverter(getContext());
        // Outside AMap coverage the GCJ-02 coordinates are converted to WGS-84
        boolean dataAvailable = CoordinateConverter.isAMapDataAvailable(latitude, longitude);
        if (dataAvailable == false) {
            double[] map = GPSUtil.gcj02_To_Gps84(latitude, longitude);
            appointLoc = new LatLng(map[0], map[1]);
        }

        destPoint = new CameraPosition.Builder().target(appointLoc).zoom(18f).bearing(0.0f).tilt(60.0f).build();
        LatLng finalAppointLoc = appointLoc;
        // Markers added here replace localMark, so at most one position marker is shown.
        changeCamera(CameraUpdateFactory.newCameraPosition(destPoint), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (localMark != null) {
                    localMark.remove();
                }
                localMark = googleMap.addMarker(new MarkerOptions().position(finalAppointLoc).title("").icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_local)));
            }

            @Override
            public void onCancel() {
                if (localMark != null) {
                    localMark.remove();
                }
                localMark = googleMap.addMarker(new MarkerOptions().position(finalAppointLoc).title("").icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_local)));
            }
        });
    }


    /**
     * Skips the move entirely while the map is null. Any exception from animateCamera is caught
     * and ignored.
     */
    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        if (googleMap != null) {
            try {
                googleMap.animateCamera(update, callback);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returning false lets the map carry out its default my-location behavior.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }
}
