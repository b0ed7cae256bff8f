// Stand-in for the Google Maps renderer.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works before any map is initialised, unlike Google Maps, whose factory throws until then.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, -1);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}
