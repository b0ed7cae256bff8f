/*
 * Map fragment that, once the map is ready, jumps the camera to the default coordinates from
 * Const.
 */
package com.braritro.aom.fragments;

import com.braritro.aom.utils.Const;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The plain map shown while there is no request, at the default position.
 */
public class SimpleMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The map arrives later through onMapReady; the view is returned without waiting for it.
        getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // moveCamera jumps without animation, centering on the default point at zoom 12.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Const.DEFAULT_LAT, Const.DEFAULT_LNG), 12.0f));
    }
}
