// Stand-in for the Google Maps renderer: a line kept by its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        owner.remove(this);
    }
}
