// Stand-in for the Google Maps renderer: the map's control switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true, zoomControlsEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
