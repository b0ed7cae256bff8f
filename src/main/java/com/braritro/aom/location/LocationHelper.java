/*
 * Wraps the framework LocationManager for one listener, and setLocationReceivedLister must be
 * called before onStart. onStart picks the newest last-known location across enabled providers and
 * subscribes to each of them. Every later location is forwarded twice, once as a Location and once
 * as a LatLng, until onStop removes the subscription.
 */
package com.braritro.aom.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

/**
 * Reports the device location from the framework's LocationManager: the last known location once
 * started, then each update.
 */
public class LocationHelper implements LocationListener {

    /**
     * Only onConnected(Location) and both onLocationReceived methods are called by this class;
     * onConnected(Bundle) is never invoked here.
     */
    public interface OnLocationReceived {
        void onLocationReceived(Location location);

        void onLocationReceived(LatLng latLng);

        void onConnected(Bundle bundle);

        void onConnected(Location location);
    }

    private final Context context;
    private final LocationManager locationManager;
    private OnLocationReceived locationReceived;

    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationReceivedLister(OnLocationReceived locationReceived) {
        this.locationReceived = locationReceived;
    }

    /**
     * Needs a location permission. The last known location (null when no provider has one) goes to
     * onConnected; later fixes go to onLocationReceived.
     */
    @SuppressLint("MissingPermission")
    public void onStart() {
        // Without either fine or coarse permission it returns early, and the listener then gets no
        // onConnected call at all.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location last = null;
        // getProviders(true) lists only enabled providers; with none enabled the loop is skipped
        // and onConnected receives null.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the newest location by time: one stamped 2000 replaces one stamped 1000,
            // whatever order the providers come in.
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
            // Minimum interval 5000 ms and distance filter 0 m, so updates are not held back by
            // small movements.
            locationManager.requestLocationUpdates(provider, 5000, 0, this);
        }
        locationReceived.onConnected(last);
    }

    /** Ends the updates that onStart asked for. */
    public void onStop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        locationReceived.onLocationReceived(location);
        locationReceived.onLocationReceived(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
