/*
 * Shows one ambulance's trip on a map, with a panel for its name, number, type, reference,
 * severity color, endpoints A and B, speed, time to arrival, departure and arrival times, and
 * progress along the route. onCreateView binds the views and, when the host activity already holds
 * an ambulanceDetail, requests the map asynchronously. onMapReady keeps the map only if a location
 * permission is granted, and registers a loaded callback that calls setData. setData places or
 * moves the ambulance marker, asks PathDrawOnMap for a route between source and destination, and
 * fills the panel. The route comes back through getPathResult, which draws the polyline and the
 * two endpoint markers.
 */
package com.braritro.aom.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.braritro.aom.R;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.Const;
import com.braritro.aom.utils.PathDrawOnMap;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

/**
 * Besides the map callback, it receives route results from PathDrawOnMap through the
 * GetResultFromPathDraw interface.
 */
public class MapDetailFragment extends BaseFragment implements OnMapReadyCallback, PathDrawOnMap.GetResultFromPathDraw {
    private SupportMapFragment mapFragment;
    /**
     * marker is the ambulance and is added once, on the first loaded showAmbulanceLocation.
     * srcMarker and destMarker are always set and removed together in getPathResult.
     */
    private Marker marker, srcMarker, destMarker;
    private Polyline googlePathPolyline;
    private GoogleMap map;
    /**
     * A value of -1 means no camera change has been seen yet. After that the listener keeps it at
     * the latest zoom.
     */
    private float currentZoom = -1;
    /**
     * Stays true until the ambulance marker is added. setData also clears it after the one-time
     * "No request found" toast when there is no ambulanceDetail.
     */
    private boolean isFirstCall = true;
    /**
     * Guards the name, number, type and reference labels, so they are written only by the first
     * setData call that has an ambulanceDetail.
     */
    private boolean isFirstCallSetData = true;
    public TextView tvHospitalA,
            tvHospitalB;
    private TextView tvAmbName,
            tvReferenceID,
            tvAmbNo,
            tvAmbType,
            tvAmbSpeed,
            tvDepartureTime,
            tvArrivalTime;
    private CircleImageView ivSeverity;
    private SeekBar pBarAmb;
    private Timer timer;
    /**
     * Written by setData and read by calculateArrivalTime, so setData must set it before the
     * arrival time is computed.
     */
    private double dist;
    private PathDrawOnMap pathDrawOnMap;
    /**
     * These names persist across setData calls, so an earlier name stays shown when a later call
     * finds a shorter staff list. Both start as empty strings.
     */
    private String to = "", from = "";
    /**
     * Only the map loaded callback sets this to true. Until then, showAmbulanceLocation does
     * nothing.
     */
    private Boolean isMapLoaded = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_map, container, false);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragmentMap);
        tvAmbName = (TextView) view.findViewById(R.id.tvAmbName);
        tvReferenceID = (TextView) view.findViewById(R.id.tvReferenceID);
        tvAmbNo = (TextView) view.findViewById(R.id.tvAmbNo);
        tvAmbType = (TextView) view.findViewById(R.id.tvAmbType);
        tvAmbSpeed = (TextView) view.findViewById(R.id.tvAmbSpeed);
        tvDepartureTime = (TextView) view.findViewById(R.id.tvDepartureTime);
        tvArrivalTime = (TextView) view.findViewById(R.id.tvArrivalTime);
        ivSeverity = (CircleImageView) view.findViewById(R.id.ivSeverity);
        pBarAmb = (SeekBar) view.findViewById(R.id.pBarAmb);
        tvHospitalA = (TextView) view.findViewById(R.id.tvHospitalA);
        tvHospitalB = (TextView) view.findViewById(R.id.tvHospitalB);
        AndyUtils.showCustomProgressDialog(activity, false);
        // progress bar is display-only, swallow touches
        pBarAmb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A flat ColorDrawable in the green button color replaces the default seek bar thumb.
        pBarAmb.setThumb(new ColorDrawable(ContextCompat.getColor(activity, R.color.color_green_button)));
        // Passing this fragment as the listener routes each computed path to getPathResult.
        pathDrawOnMap = new PathDrawOnMap(activity, this);
        // Without an ambulanceDetail the map is never requested here, so map stays null and
        // setData is not triggered by a map load.
        if (activity.ambulanceDetail != null)
            setUpMap();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing once map is set, so a later permission grant cannot register the listeners a
     * second time.
     */
    private void setUpMap() {
        if (map == null) {
            AndyUtils.showCustomProgressDialog(activity, false);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If neither location permission is granted, map stays null and no listeners are set. On
        // API 23+ the permissions are requested; below that nothing happens. A grant requests the
        // map again because map is still null.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, Const.PERMISSION_LOCATION);
            AndyUtils.removeCustomProgressDialog();
        } else {
            map = googleMap;
            map.setMyLocationEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            // Both branches store the new zoom, so currentZoom always ends up as the most recent
            // camera zoom.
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
            // setData first runs here, after the map has loaded. Setting isMapLoaded before the
            // call lets showAmbulanceLocation add the marker on that same pass.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    isMapLoaded = true;
                    setData();
                }
            });

        }
    }

    @Override
    public void getPathResult(PolylineOptions polylineOptions) {
        // A null result leaves the previously drawn route in place. Otherwise the old polyline and
        // markers are removed so only one route is shown.
        if (polylineOptions != null) {
            if (googlePathPolyline != null)
                googlePathPolyline.remove();
            // Polyline width is in screen pixels, so the route draws as a thin 3.5 px line.
            polylineOptions.width(3.5f);
            googlePathPolyline = map.addPolyline(polylineOptions);
            LatLng src = new LatLng(activity.ambulanceDetail.getSrcLat(), activity.ambulanceDetail.getSrcLng());
            LatLng dest = new LatLng(activity.ambulanceDetail.getDestLat(), activity.ambulanceDetail.getDestLng());
            // The two endpoint markers are always created together, so checking srcMarker is
            // enough to know destMarker exists too.
            if (srcMarker != null) {
                srcMarker.remove();
                destMarker.remove();
            }
            srcMarker = map.addMarker(new MarkerOptions().position(src).title(activity.getString(R.string.text_source)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            destMarker = map.addMarker(new MarkerOptions().position(dest).title(activity.getString(R.string.text_destination)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        }
    }

    /**
     * The first call adds the marker from activity.createMarker, rotates it to the bearing and
     * animates the camera to it at zoom 17. Later calls only update the icon, position and
     * rotation, so the camera stays where the user left it. Every call requests a new route.
     */
    private void showAmbulanceLocation() {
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
            }
            LatLng src = new LatLng(activity.ambulanceDetail.getSrcLat(), activity.ambulanceDetail.getSrcLng());
            LatLng dest = new LatLng(activity.ambulanceDetail.getDestLat(), activity.ambulanceDetail.getDestLng());
            // The resulting route is delivered to getPathResult, which replaces any route already
            // drawn.
            pathDrawOnMap.getPathDrawOnMap(src, dest);
        }

    }

    /**
     * The order of work is marker and route request, then labels, severity color, endpoints,
     * progress, speed text and color, and finally the times. The progress dialog is removed
     * whether or not an ambulanceDetail is present.
     */
    public void setData() {
        showAmbulanceLocation();
        if (activity.ambulanceDetail != null) {
            if (isFirstCallSetData) {
                tvAmbName.setText(activity.ambulanceDetail.getName());
                tvAmbNo.setText(activity.ambulanceDetail.getAmbulanceNo());
                tvAmbType.setText(activity.ambulanceDetail.getType());
                tvReferenceID.setText("" + activity.ambulanceDetail.getRequestIdFormated());
                isFirstCallSetData = false;
            }
            // Levels outside 1 to 5 leave the current color unchanged. The view's background must
            // be a GradientDrawable for the cast to succeed.
            switch (activity.ambulanceDetail.getSeverityLevel()) {
                case 1:
                    ((GradientDrawable) ivSeverity.getBackground()).setColor(ContextCompat.getColor(activity, R.color.color_severity_level_1));
                    break;
                case 2:
                    ((GradientDrawable) ivSeverity.getBackground()).setColor(ContextCompat.getColor(activity, R.color.color_severity_level_2));
                    break;
                case 3:
                    ((GradientDrawable) ivSeverity.getBackground()).setColor(ContextCompat.getColor(activity, R.color.color_severity_level_3));
                    break;
                case 4:
                    ((GradientDrawable) ivSeverity.getBackground()).setColor(ContextCompat.getColor(activity, R.color.color_severity_level_4));
                    break;
                case 5:
                    ((GradientDrawable) ivSeverity.getBackground()).setColor(ContextCompat.getColor(activity, R.color.color_severity_level_5));
                    break;
            }
            // For a type containing "REF", A is the first staff entry's name and B the second's.
            if (activity.ambulanceDetail.getType().contains("REF")
                    ) {

                if (activity.ambulanceDetail.getStaffList().size() > 1) {
                    to = activity.ambulanceDetail.getStaffList().get(1).getName();
                }
                if (activity.ambulanceDetail.getStaffList().size() > 0) {
                    from = activity.ambulanceDetail.getStaffList().get(0).getName();
                }
                tvHospitalA.setText("A " + from);
                tvHospitalB.setText("B " + to);
            } else if (activity.ambulanceDetail.getType().equals("EMS")) {
                if (activity.ambulanceDetail.getStateNum() < 4) {
                    if (activity.ambulanceDetail.getStaffList().size() > 0) {
                        from = activity.ambulanceDetail.getStaffList().get(0).getName();
                    }
                    to = activity.ambulanceDetail.getDestination();
                } else if (activity.ambulanceDetail.getStateNum() >= 4 && activity.ambulanceDetail.getStateNum() < 6) {
                    from = activity.ambulanceDetail.getDestination();
                    if (activity.ambulanceDetail.getStaffList().size() > 1)
                        to = activity.ambulanceDetail.getStaffList().get(1).getName();
                } else if (activity.ambulanceDetail.getStateNum() >= 6) {
                    if (activity.ambulanceDetail.getStaffList().size() > 0) {
                        from = activity.ambulanceDetail.getStaffList().get(0).getName();
                    }
                    if (activity.ambulanceDetail.getStaffList().size() > 1) {
                        to = activity.ambulanceDetail.getStaffList().get(1).getName();
                    }
                }
                tvHospitalA.setText("A " + from);
                tvHospitalB.setText("B " + to);
            } else {
                // Any other type uses the first two addresses, and shows "N/A" for each one that
                // is missing.
                if (activity.ambulanceDetail.getAddressList().size() >= 1) {
                    tvHospitalA.setText("A " + activity.ambulanceDetail.getAddressList().get(0));
                } else
                    tvHospitalA.setText("A N/A");

                if (activity.ambulanceDetail.getAddressList().size() >= 2) {
                    tvHospitalB.setText("B " + activity.ambulanceDetail.getAddressList().get(1));
                } else
                    tvHospitalB.setText("B N/A");
            }
            // The provider name is unused. These Location objects exist only to call distanceTo,
            // which returns meters along the earth's surface.
            Location src = new Location("");
            Location destination = new Location("");
            src.setLatitude(activity.ambulanceDetail.getSrcLat());
            src.setLongitude(activity.ambulanceDetail.getSrcLng());
            destination.setLatitude(activity.ambulanceDetail.getDestLat());
            destination.setLongitude(activity.ambulanceDetail.getDestLng());
            // Total route length in meters, from source to destination. It is the denominator of
            // the progress percentage. For example, 600 m covered out of 2000 m sets the progress
            // to 30.
            double distance = src.distanceTo(destination);
            src = new Location("");
            Location currentLoc = new Location("");
            src.setLatitude(activity.ambulanceDetail.getSrcLat());
            src.setLongitude(activity.ambulanceDetail.getSrcLng());
            currentLoc.setLatitude(activity.ambulanceDetail.getCurrentLat());
            currentLoc.setLongitude(activity.ambulanceDetail.getCurrentLng());
            double srcDistance = src.distanceTo(currentLoc);
            // percentage of the route already covered
            pBarAmb.setProgress((int) Math.floor((srcDistance * 100) / distance));
            // This is a straight-line distance in raw degrees of latitude and longitude, not
            // meters. For example, differences of 0.03 and 0.04 give 0.05.
            dist = Math.sqrt(Math.pow(activity.ambulanceDetail.getCurrentLat() - activity.ambulanceDetail.getDestLat(), 2) + Math.pow(activity.ambulanceDetail.getCurrentLng() - activity.ambulanceDetail.getDestLng(), 2));
            // getSpeed() * 3.6 gives km/h, and getSpeed() * 60 / 1000 is the divisor for minutes.
            // Example: speed 10 and dist 0.05 give "8.33 Min 36.00 km/h" (0.05 * 100 / 0.6). A
            // speed of 0 shows N/A minutes. Locale.ENGLISH keeps the dot as the decimal separator.
            String data = (activity.ambulanceDetail.getSpeed() == 0 ? "N/A" : String.format(Locale.ENGLISH, "%.2f", ((dist * 100)) / (((activity.ambulanceDetail.getSpeed() * 60) / 1000)))) + " Min " + String.format(Locale.ENGLISH, "%.2f", ((activity.ambulanceDetail.getSpeed() * 60 * 60) / 1000)) + " km/h ";
            tvAmbSpeed.setText(data);
            // Speed bands use km/h. Above 80 and below 120 is orange, 120 or more is red, and
            // anything else, including exactly 80, is green. For example, a speed of 25 gives 90
            // km/h, which is orange.
            if (activity.ambulanceDetail.getSpeed() * 60 * 60 / 1000 > 80 && activity.ambulanceDetail.getSpeed() * 60 * 60 / 1000 < 120) {
                tvAmbSpeed.setTextColor(ContextCompat.getColor(activity, R.color.color_orange));
            } else if (activity.ambulanceDetail.getSpeed() * 60 * 60 / 1000 >= 120) {
                tvAmbSpeed.setTextColor(ContextCompat.getColor(activity, R.color.color_red));
            } else {
                tvAmbSpeed.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
            }
            tvDepartureTime.setText(activity.ambulanceDetail.getDepartureTime());
            // Must run after dist is set a few lines above, because calculateArrivalTime reads it.
            tvArrivalTime.setText(calculateArrivalTime());
        } else if (isFirstCall) {
            AndyUtils.showToast("No request found", activity);
            isFirstCall = false;
        }
        AndyUtils.removeCustomProgressDialog();
    }

    /**
     * Adds the estimated minutes to the current time and formats the result.
     */
    private String calculateArrivalTime() {
        // A standing ambulance has no arrival time.
        if (activity.ambulanceDetail.getSpeed() == 0) {
            return "N/A";
        }
        // HH is the 0-23 hour field, so times just after midnight read 00:xx:xx.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // Calendar.getInstance gives the current time in the device's default time zone.
        Calendar cal = Calendar.getInstance();
        // This is the same minutes formula as the speed text, truncated by the int cast, so 8.33
        // adds 8 minutes.
        cal.add(Calendar.MINUTE, (int) ((dist * 100) / (((activity.ambulanceDetail.getSpeed() * 60) / 1000))));
        return format.format(cal.getTime());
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
