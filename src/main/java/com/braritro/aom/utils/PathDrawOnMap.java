/*
 * Builds a Directions request URL from two points and the app's map key, sends it through
 * HttpRequester with this object as the listener, and turns the reply into one PolylineOptions for
 * the GetResultFromPathDraw callback. onTaskCompleted joins the decoded points of every step of
 * every leg of the first route, in order; decodePoly turns one encoded step string into LatLng
 * points. A reply with no routes, or any parse failure, reaches the callback as null.
 */
package com.braritro.aom.utils;

import com.braritro.aom.MapActivity;
import com.braritro.aom.R;
import com.braritro.aom.parse.AsyncTaskCompleteListener;
import com.braritro.aom.parse.HttpRequester;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the Directions service for the route between two points and hands it on as one polyline,
 * or null when the reply has no route.
 */
public class PathDrawOnMap implements AsyncTaskCompleteListener {

    /**
     * Receives the drawn route, or null when the reply held no route or could not be read.
     */
    public interface GetResultFromPathDraw {
        void getPathResult(PolylineOptions polylineOptions);
    }

    private final MapActivity activity;
    private final GetResultFromPathDraw result;

    public PathDrawOnMap(MapActivity activity, GetResultFromPathDraw result) {
        this.activity = activity;
        this.result = result;
    }

    public void getPathDrawOnMap(LatLng src, LatLng dest) {
        HashMap<String, String> map = new HashMap<>();
        // Origin and destination go in as "lat,lng" pairs built from the doubles' string forms,
        // and the key comes from the google_maps_key string resource.
        map.put(Const.URL, Const.DIRECTION_API_BASE
                + Const.google.ORIGIN + Const.EQUAL + src.latitude + Const.COMA + src.longitude + Const.AND
                + Const.google.DESTINATION + Const.EQUAL + dest.latitude + Const.COMA + dest.longitude + Const.AND
                + Const.google.KEY + Const.EQUAL + activity.getString(R.string.google_maps_key));
        // Passing this as the listener is what routes the reply to onTaskCompleted.
        new HttpRequester(activity, map, Const.ServiceCode.PATH_DRAW, true, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // Starting from null means an empty routes array or any exception still reaches the
        // callback, with null.
        PolylineOptions polylineOptions = null;
        try {
            JSONArray routes = new JSONObject(response).getJSONArray(Const.google.ROUTES);
            if (routes.length() > 0) {
                List<LatLng> points = new ArrayList<>();
                // Only the first route is drawn; the others are ignored.
                JSONArray legs = routes.getJSONObject(0).getJSONArray(Const.google.LEGS);
                for (int i = 0; i < legs.length(); i++) {
                    JSONArray steps = legs.getJSONObject(i).getJSONArray(Const.google.STEPS);
                    for (int j = 0; j < steps.length(); j++) {
                        // Points are appended in leg and step order with no deduplication, so a
                        // point shared by the end of one step and the start of the next appears
                        // twice.
                        points.addAll(decodePoly(steps.getJSONObject(j)
                                .getJSONObject(Const.google.POLYLINE).getString(Const.google.POINTS)));
                    }
                }
                polylineOptions = new PolylineOptions().addAll(points);
            }
        } catch (Exception e) {
            // A malformed reply, or a truncated encoded string that makes decodePoly read past its
            // end, lands here; the trace is printed and nothing is rethrown.
            e.printStackTrace();
        }
        result.getPathResult(polylineOptions);
    }

    /**
     * Google's encoded polyline format: each value is a signed delta of 1e-5 degrees, zigzag
     * encoded in 5-bit chunks offset by 63.
     */
    static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        // lat and lng are running sums, because each decoded value is a delta from the previous
        // point; in 1e-5 degree units ±180° is ±18,000,000, well within int.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            // k = 0 decodes the latitude delta and k = 1 the longitude delta.
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, value = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    value |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zigzag decoding: value 4 gives +2, and value 3 gives ~1 = -2.
                delta[k] = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Dividing restores degrees, so a running sum of 1374000 becomes 13.74.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
