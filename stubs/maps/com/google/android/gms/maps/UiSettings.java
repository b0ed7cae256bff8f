// Stand-in for the Google Maps renderer: the map's control switches, which draw nothing here.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
