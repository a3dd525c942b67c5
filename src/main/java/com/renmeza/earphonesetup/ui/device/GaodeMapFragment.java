/*
 * Hosts an AMap map view in a fragment and marks one location on it. Lifecycle calls are forwarded
 * to the MapView, which onCreateView inflates and starts; since Fragment.onCreate runs before
 * onCreateView, its null check skips the first creation. showMark stores coordinates and setMark
 * draws them, or asks MapLocationListener to start locating while both are zero. setLocationPos
 * draws a caller's position without storing it. Both drawing paths share localMark, so only one
 * marker is shown at a time.
 */
package com.renmeza.earphonesetup.ui.device;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.renmeza.earphonesetup.R;

import java.util.Locale;

public class GaodeMapFragment extends Fragment {
    AMap aMap;//地图控制器对象
    MapView mMapView = null;
    /**
     * Last position given to showMark; both exactly 0 means none has been given yet.
     */
    double longitude;
    double latitude;
    private Marker localMark;
    /**
     * Asked to start locating when setMark finds no stored position; may be null.
     */
    MapLocationListener locationListener;
    private View rootView;
    public void setLocationListener(MapLocationListener locationListener){
        this.locationListener = locationListener;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        // Each resume redraws the stored mark, or requests a location if none is stored.
        setMark();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);// 保存地图当前的状态
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gaodemap, null);
        mMapView = rootView.findViewById(R.id.map);
        // The saved state is forwarded to the new MapView here, because the onCreate override ran
        // before it existed.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        configMapView();
        return rootView;
    }

    public void showMark(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        // Any exception from setMark, such as aMap still being null before onCreateView, is caught
        // and dropped; the stored coordinates are then drawn on the next onResume.
        try {
            setMark();}catch (Exception e){
        }
    }

    /**
     * 设置地图属性
     */
    private void configMapView() {
        // Checks the device language code for "zh": Chinese locales get Chinese map labels, all
        // others English.
        if (Locale.getDefault().getLanguage().toLowerCase().contains("zh")) {
            aMap.setMapLanguage("zh_cn");
        } else {
            aMap.setMapLanguage("en");
        }
        UiSettings settings = aMap.getUiSettings();
        settings.setCompassEnabled(true);
    }

    public void setLocationPos(double lon, double lat)
    {
        // Returns early unless attached, since getResources below needs a host.
        if(!isAdded()){
            return;
        }
        MarkerOptions markerOptions = new MarkerOptions();
        // Parameters arrive as longitude then latitude, while LatLng takes latitude first.
        LatLng latLng = new LatLng(lat, lon);
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_map_local);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(decodeResource));
        // The previous marker is removed so this one replaces it.
        if(localMark != null){
            localMark.remove();
        }
        localMark = aMap.addMarker(markerOptions);

        // Zooms to level 17 with no tilt; the longitude and latitude fields are left unchanged, so
        // a later onResume still draws or requests from the showMark values.
        CameraPosition cp= new CameraPosition.Builder().target(latLng).zoom(17).build();
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));

    }

    /**
     * 设置位置标记
     */
    private void setMark() {
        // Both coordinates exactly 0 mean no position has been given, so a location request takes
        // the place of drawing.
        if (latitude == 0 && longitude == 0) {
            if(locationListener != null){
                locationListener.startLocation();
            }
        } else {
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng latLng = new LatLng(latitude, longitude);
            markerOptions.position(latLng);
            markerOptions.draggable(false);
            Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_map_local);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(decodeResource));
            if(localMark != null){
                localMark.remove();
            }
            localMark = aMap.addMarker(markerOptions);

            CameraPosition.Builder cpBuilder = new CameraPosition.Builder().target(latLng).zoom(17);
            // The 60 degree tilt is added only for "zh" locales, in the same camera move as zoom 17.
            if (Locale.getDefault().getLanguage().toLowerCase().contains("zh")) {
                cpBuilder.tilt(60);
            }
            CameraPosition cp = cpBuilder.build();
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
        }
    }

    /**
     * Implemented by the host to begin locating when the fragment has no position to show.
     */
    public interface MapLocationListener{
        public void startLocation();
    }
}
