/*
 * Shows an ambulance's live position on a map, with one marker that follows it. onCreateView
 * requests the map asynchronously when the host activity holds an ambulanceDetail. onMapReady
 * keeps the map only if a location permission is granted, then registers a loaded callback that
 * places the marker and removes the progress dialog. showAmbulanceLocation is public; after the
 * first call it moves, rotates and re-icons the same marker and recenters the camera on it.
 */
package com.braritro.aom.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.braritro.aom.R;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.Const;

public class MapFragment extends BaseFragment implements OnMapReadyCallback {
    private SupportMapFragment mapFragment;
    /**
     * The single ambulance marker. It is added on the first loaded call of showAmbulanceLocation
     * and then reused.
     */
    private Marker marker;
    private GoogleMap map;
    /**
     * A value of -1 means no camera change has been seen yet. After that the listener keeps it at
     * the latest zoom.
     */
    private float currentZoom = -1;
    /**
     * Stays true until the marker has been added. It decides between creating the marker and
     * updating it.
     */
    private boolean isFirstCall = true;
    public TextView tvHospitalA,
            tvHospitalB;
    /**
     * Only the map loaded callback sets this to true. Until then, showAmbulanceLocation does
     * nothing.
     */
    private Boolean isMapLoaded = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragmentMap);
        // Without an ambulanceDetail the map is not requested here, so map stays null.
        if (activity.ambulanceDetail != null)
            setUpMap();
        tvHospitalA = (TextView) view.findViewById(R.id.tvHospitalA);
        tvHospitalB = (TextView) view.findViewById(R.id.tvHospitalB);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing once map is set, which keeps a later permission grant from registering the
     * listeners twice.
     */
    private void setUpMap() {
        if (map == null) {
            AndyUtils.showCustomProgressDialog(activity, false);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If neither location permission is granted, map stays null and no loaded callback is set.
        // The request happens only on API 23+, and a grant asks for the map again.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, Const.PERMISSION_LOCATION);
            AndyUtils.removeCustomProgressDialog();
        } else {
            map = googleMap;
            map.setMyLocationEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                    if (currentZoom == -1) {
                        currentZoom = cameraPosition.zoom;
                    } else if (cameraPosition.zoom != currentZoom) {
                        currentZoom = cameraPosition.zoom;
                    }
                }
            });
            // The marker is placed only after the map has loaded. isMapLoaded is set first so that
            // showAmbulanceLocation acts on this call.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    isMapLoaded = true;
                    showAmbulanceLocation();
                    AndyUtils.removeCustomProgressDialog();
                }
            });

        }
    }

    /**
     * Both branches animate the camera to the current position at zoom 17, so the view follows the
     * ambulance on every update.
     */
    public void showAmbulanceLocation() {
        if (isMapLoaded) {     //shows ambulance location
            if (isFirstCall) {
                isFirstCall = false;
                MarkerOptions markerOptions = activity.createMarker(activity.ambulanceDetail);
                marker = map.addMarker(markerOptions);
                marker.setRotation((float) activity.ambulanceDetail.getBearing());
                animateCameraToMarker(new LatLng(activity.ambulanceDetail.getCurrentLat(), activity.ambulanceDetail.getCurrentLng()), true);
            } else {
                marker.setIcon(activity.getMarkerIcon(activity.ambulanceDetail));
                marker.setPosition(new LatLng(activity.ambulanceDetail.getCurrentLat(), activity.ambulanceDetail.getCurrentLng()));
                marker.setRotation((float) activity.ambulanceDetail.getBearing());
                animateCameraToMarker(new LatLng(activity.ambulanceDetail.getCurrentLat(), activity.ambulanceDetail.getCurrentLng()), true);
            }
        }

    }

    /**
     * Uses a fixed zoom of 17. The call does nothing while map is null, and any exception is
     * printed rather than thrown.
     */
    public void animateCameraToMarker(LatLng latLng, boolean animate) {
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17.0f);
            if (map != null) {
                if (animate) {
                    map.animateCamera(cameraUpdate);
                } else {
                    map.moveCamera(cameraUpdate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted location permission asks for the map again.
        for (int result : grantResults) {
            // The first granted result is enough. setUpMap then requests the map only if it is
            // still null.
            if (result == PackageManager.PERMISSION_GRANTED) {
                setUpMap();
                return;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
