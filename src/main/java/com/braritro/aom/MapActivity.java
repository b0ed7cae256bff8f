/*
 * Runs the main signed-in screen. A bottom bar of five icons switches between fragments, while a
 * repeating server poll keeps the ambulance detail fresh and reloads whichever screen
 * Const.CURRENT_FRAGMENT names. onCreate wires the bar and calls loadAmbulanceFragment, which
 * sends the first status request. Each NEW_AOM_AMBULANCE reply in onTaskCompleted stores the
 * parsed detail, calls updateAmbulanceData and queues the next request five seconds later on the
 * shared handler. The loaders share the static Const.CURRENT_FRAGMENT and Const.IS_MOBILE flags
 * and the ambulanceDetail and isAdded fields: phones use the single contentFrame, while two-pane
 * layouts add a side panel, contentFrame1, beside the map. The marker helpers turn an ambulance's
 * speed, type and online flags into a flat map pin.
 */
package com.braritro.aom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.braritro.aom.fragments.CheckInOutFragment;
import com.braritro.aom.fragments.HomeFragment;
import com.braritro.aom.fragments.LanguageSettingFragment;
import com.braritro.aom.fragments.MapDetailFragment;
import com.braritro.aom.fragments.MapFragment;
import com.braritro.aom.fragments.NotificationFragment;
import com.braritro.aom.fragments.ProfileFragment;
import com.braritro.aom.fragments.SettingFragment;
import com.braritro.aom.fragments.SimpleMapFragment;
import com.braritro.aom.models.AmbulanceDetail;
import com.braritro.aom.parse.HttpRequester;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.AppLog;
import com.braritro.aom.utils.Const;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pHelper, pContent, fragmentID, fragmentTag, handlePush and the click and task-completed
 * callbacks that these overrides extend are not declared here, so they come from BaseActivity or
 * its ancestors.
 */
public class MapActivity extends BaseActivity {

    /**
     * The ambulance detail.
     */
    public AmbulanceDetail ambulanceDetail;
    /**
     * Each loader sets the icon for its own screen to full alpha and the other four to 0.6, so the
     * bar shows which screen is active.
     */
    private ImageView ivCheckin, ivAmbulance, ivNavigation, ivMap, ivSetting;
    /**
     * Stays true until the first successful ambulance reply, which sets Const.IS_MOBILE from the
     * layout; any loader that runs before that reply reads whatever value Const.IS_MOBILE already
     * held.
     */
    public boolean isFirstCall = true;
    /**
     * Set once the "No request found" simple map has been shown with no detail, so later empty
     * polls neither rebuild it nor repeat the toast. The ambulance icon and the first successful
     * reply reset it.
     */
    public boolean isAdded = false;
    /**
     * Main-thread handler that holds the pending five-second poll. It is cleared before each new
     * poll is queued and again in onDestroy.
     */
    private final Handler handler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // All five icons are looked up inside the bottom bar and used without null checks, so
        // every layout variant must contain all of them.
        LinearLayout llBottom = (LinearLayout) findViewById(R.id.llBottom);
        ivCheckin = (ImageView) llBottom.findViewById(R.id.ivCheckin);
        ivCheckin.setOnClickListener(this);
        ivAmbulance = (ImageView) llBottom.findViewById(R.id.ivAmbulance);
        ivAmbulance.setOnClickListener(this);
        ivNavigation = (ImageView) llBottom.findViewById(R.id.ivNavigation);
        ivNavigation.setOnClickListener(this);
        ivMap = (ImageView) llBottom.findViewById(R.id.ivMap);
        ivMap.setOnClickListener(this);
        ivSetting = (ImageView) llBottom.findViewById(R.id.ivSetting);
        ivSetting.setOnClickListener(this);

        // AOC users get no check-in icon, so they cannot open that screen from the bar.
        if (pHelper.getUserType() == Const.UserType.AOC_USER) {
            ivCheckin.setVisibility(View.GONE);
        } else {
            ivCheckin.setVisibility(View.VISIBLE);
        }

        // Only the two-pane layout contains contentFrame1. When it is inflated, the screen is
        // locked to landscape. The same test decides Const.IS_MOBILE on the first successful
        // reply.
        if (findViewById(R.id.contentFrame1) != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // An intent that carries an action is passed to handlePush before the first load starts.
        if (getIntent().getAction() != null) {
            handlePush(getIntent());
        }

        // Starts the poll loop. It shows a progress dialog, marks "fragment_map" as current and
        // sends the first status request.
        loadAmbulanceFragment();

        // Keeps VoipCallService in step with the stored VoIP preference. When VoIP is on, the
        // service is started only if it is not already running; when it is off, the service is
        // stopped.
        if (pHelper.getIsVoip()) {
            if (!isMyServiceRunning(VoipCallService.class)) {
                startService(new Intent(this, VoipCallService.class));
            }
        } else {
            stopService(new Intent(this, VoipCallService.class));
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Get ambulance status.
     */
    public void getAmbulanceDetail() {
        // Sends a status request for the signed-in user. Its reply reaches onTaskCompleted under
        // NEW_AOM_AMBULANCE, which queues this method again, so one call starts a loop that
        // repeats on every reply until onDestroy clears the handler.
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "https://api.example/aoc/public/aom/aom_ambulances");
        map.put("id", String.valueOf(pHelper.getUserId()));
        map.put("type", String.valueOf(pHelper.getUserType()));
        map.put("token", pHelper.getSessionToken());
        map.put("app_version", pHelper.getAppVersion());
        new HttpRequester(this, map, Const.ServiceCode.NEW_AOM_AMBULANCE, false, this);
    }

    @Override
    public void onClick(View v) {
        // Calls super first so BaseActivity can handle its own views before the bottom-bar cases
        // run.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivCheckin:
                loadCheckInOutFragment();
                break;

            case R.id.ivAmbulance:
                // Clearing isAdded lets the "No request found" fallback show again after the user
                // explicitly reloads.
                isAdded = false;
                loadAmbulanceFragment();
                break;

            case R.id.ivNavigation:
                // Navigation needs a detail and builds a navigation URI from the destination
                // coordinates. For example, a destLat of 12.5 and a destLng of 77.1 give
                // "google.navigation:q=12.5,77.1".
                if (ambulanceDetail != null) {
                    String uri = "google.navigation:q=" + ambulanceDetail.getDestLat() + "," +
                            ambulanceDetail.getDestLng();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // Pinning the intent to the maps app package lets resolveActivity report
                    // whether that app is installed. If it is not, a toast is shown instead of
                    // starting anything.
                    i.setPackage("com.google.android.apps.maps");
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                    } else {
                        AndyUtils.showToast(getResources().getString(R.string
                                .msg_google_app_not_installed), this);
                    }

                }
                break;

            case R.id.ivMap:
                // The map detail screen opens only after a detail has arrived; before that,
                // tapping the icon does nothing.
                if (ambulanceDetail != null) {
                    loadMapDetailFragment();
                }
                break;

            case R.id.ivSetting:
                loadSettingFragment();
                break;
        }
    }

    /**
     * Change toggle.
     */
    public void changeToggle() {
        // Shows a blocking progress dialog and sends the toggle request. The reply, whether it
        // succeeds or not, leads straight to logout.
        AndyUtils.showCustomProgressDialog(this, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "https://api.example/aoc/public/aom/aoc_toggle");
        map.put("app_version", pHelper.getAppVersion());
        map.put("id", String.valueOf(pHelper.getUserId()));
        map.put("type", String.valueOf(pHelper.getUserType()));
        map.put("token", pHelper.getSessionToken());
        new HttpRequester(this, map, Const.ServiceCode.TOGGLE_CHANGE, false, this);
    }

    /**
     * Logout.
     */
    public void logout() {
        // The progress dialog stays up until the LOGOUT reply arrives. Only a successful reply
        // moves to the main activity; otherwise the user stays on this screen.
        AndyUtils.showCustomProgressDialog(this, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "https://api.example/aoc/public/aom/aom_logout");
        map.put("id", String.valueOf(pHelper.getUserId()));
        map.put("type", String.valueOf(pHelper.getUserType()));
        map.put("token", pHelper.getSessionToken());
        map.put("app_version", pHelper.getAppVersion());
        new HttpRequester(this, map, Const.ServiceCode.LOGOUT, false, this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops the queued poll so getAmbulanceDetail does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reverse-geocodes a point on a worker thread, because Geocoder lookups block, and then opens
     * navigation to the resulting address text.
     */
    private void getAddressFromLocation(final LatLng latLng) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                Geocoder geocoder = new Geocoder(MapActivity.this);
                try {
                    // Asks for a single result and uses only the first match.
                    List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng
                            .longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();

                        // When there are two or more address lines, each line is joined with a
                        // newline, then "," and the country name are appended. When there is one
                        // line, only that line is used. If the first line is null, the address
                        // stays empty.
                        if (address.getAddressLine(0) != null) {
                            if (address.getMaxAddressLineIndex() > 0) {
                                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                    sb.append(address.getAddressLine(i)).append("\n");
                                }
                                sb.append(",");
                                sb.append(address.getCountryName());
                            } else {
                                sb.append(address.getAddressLine(0));
                            }
                        }

                        String add = sb.toString();
                        // The replacements run in this order so that a missing country leaves no
                        // stray comma. Removing ",null" first turns "12 Main St\nTown\n,null" into
                        // "12 Main St\nTown\n". The bare "null" and "Unnamed" words go next, and
                        // the newlines then become spaces, giving "12 Main St Town ".
                        add = add.replace(",null", "");
                        add = add.replace("null", "");
                        add = add.replace("Unnamed", "");
                        add = add.replace("\n", " ");

                        String navigationUri = String.format(Locale.ENGLISH, "google.navigation:q=%s",
                                add);
                        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(navigationUri));
                        // If no app can take the navigation intent, the failure is only logged.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException anf) {
                            Log.i("Map application", "you have to install map application");
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the lookup is printed and no navigation starts.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // BaseActivity sees every reply before the per-service handling below.
        super.onTaskCompleted(response, serviceCode);
        switch (serviceCode) {
            case Const.ServiceCode.LOGOUT:
                // The dialog is removed before the success check, so it also closes when logout
                // fails.
                AndyUtils.removeCustomProgressDialog();
                Log.i("LOGOUT", "---->>>>" + response);
                if (pContent.isSuccess(response)) {
                    gotoMainActivity();
                }
                break;

            case Const.ServiceCode.NEW_AOM_AMBULANCE:
                Log.i("ambulanceStatus", "response--->>" + response);
                AndyUtils.removeCustomProgressDialog();
                if (pContent.isSuccess(response)) {

                    // The device type is fixed from the layout on the first successful reply only.
                    // For example, a phone layout without contentFrame1 sets IS_MOBILE to true,
                    // and every loader then uses contentFrame alone. Resetting isAdded here lets
                    // the empty-request fallback appear once.
                    if (isFirstCall) {

                        // to check tablet or mobile
                        if (findViewById(R.id.contentFrame1) == null) {
                            Const.IS_MOBILE = true;
                        } else {
                            Const.IS_MOBILE = false;
                        }
                        isFirstCall = false;
                        isAdded = false;
                    }

                    // Each successful reply replaces the detail and reloads the current screen. A
                    // failed reply keeps the previous detail and screen, and the loaders check the
                    // detail for null before showing request screens.
                    ambulanceDetail = pContent.parseAmbulanceStatus(response);
                    updateAmbulanceData();
                }
                // repeat ambulance status request after 5 second; a poll already waiting is
                // replaced, so only one chain of requests runs
                handler.removeCallbacksAndMessages(null);
                // The next poll is queued outside the success check, so error replies also keep
                // the loop running.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAmbulanceDetail();
                    }
                }, 5000);
                break;
            // The user is logged out next, whatever the toggle reply says.
            case Const.ServiceCode.TOGGLE_CHANGE:
                AndyUtils.removeCustomProgressDialog();
                Log.i("TOGGLE_CHANGE", "Response-->>>" + response);
                logout();
                break;
            // After a successful staff add, an immediate status request refreshes the screen. Its
            // reply clears the old timer and restarts the five-second cycle.
            case Const.ServiceCode.ADD_STAFF:
                if (pContent.isSuccess(response)) {
                    getAmbulanceDetail();
                }
                break;

            // Takes the first result's formatted_address as the navigation target. Empty results
            // or unparsable JSON open nothing.
            case Const.ServiceCode.GEO_CODE_API:
                Log.i("geoCodeApi", "response-->>>" + response);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("results");
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String add = jsonObject.getString("formatted_address");

                        String navigationUri = String.format(Locale.ENGLISH, "google.navigation:q=%s",
                                add);
                        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(navigationUri));
                        try {
                            // The dialog is removed before the maps app starts. The removal after
                            // the try block covers the empty, failing and JSON-error paths as
                            // well.
                            AndyUtils.removeCustomProgressDialog();
                            startActivity(intent);
                        } catch (ActivityNotFoundException anf) {
                            Log.i("Map application", "you have to install map application");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndyUtils.removeCustomProgressDialog();
                break;
        }
    }

    /**
     * Scan q r code.
     */
    public void scanQRCode() {
        // Opens the barcode scanner with request code 0 and history saving turned off. The scanned
        // text returns to onActivityResult, which treats code 0 as a staff scan.
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SAVE_HISTORY", false);
        startActivityForResult(intent, 0);
    }

    /**
     * Reloads the fragment of the current screen.
     */
    public void updateAmbulanceData() {
        // Screens not listed here, including the map, profile, language and notification screens,
        // fall through to loadMapFragment. That method acts only while "fragment_map" is current,
        // so polls leave the other screens as they are.
        switch (Const.CURRENT_FRAGMENT) {
            case "fragment_check_in_out":
                loadCheckInOutFragment();
                break;
            case "fragment_map_detail":
                loadMapDetailFragment();
                break;
            case "fragment_setting":
                loadSettingFragment();
                break;
            default:
                loadMapFragment();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 belongs to the scanner. On success, the scanned text is passed to
        // addStaff as the employee id; a cancel is only logged.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                AppLog.Log("TAG", "contents: " + contents);
                addStaff(contents);
            } else if (resultCode == RESULT_CANCELED) {
                AppLog.Log("TAG", "RESULT_CANCELED");
            }
        } else {
            Fragment fragment = null;
            // Any other request code is forwarded to a fragment. fragmentID wins when it is
            // positive; otherwise a non-empty fragmentTag is used. With neither set, the result is
            // dropped.
            if (fragmentID > 0) {
                fragment = getSupportFragmentManager().findFragmentById(fragmentID);
            } else if (fragmentTag != null && !fragmentTag.equalsIgnoreCase("")) {
                fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            }
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Add staff.
     *
     * @param employeeId the employee id
     */
    private void addStaff(String employeeId) {
        // Sends the scanned id with the current request and ambulance ids. Because those ids are
        // read directly, ambulanceDetail must be non-null when this runs.
        AndyUtils.showCustomProgressDialog(this, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "https://api.example/aoc/public/aom/requestAddStaff?");
        map.put("request_id", String.valueOf(ambulanceDetail.getRequestId()));
        map.put("ambulance_id", String.valueOf(ambulanceDetail.getAmbulanceId()));
        map.put("staff", employeeId);
        map.put("type", String.valueOf(pHelper.getUserType()));
        map.put("id", String.valueOf(pHelper.getUserId()));
        map.put("token", pHelper.getSessionToken());
        map.put("app_version", pHelper.getAppVersion());
        new HttpRequester(this, map, Const.ServiceCode.ADD_STAFF, false, this);
    }


    /**
     * Load check in out fragment.
     */
    public void loadCheckInOutFragment() {
        // Marks the check-in icon as active and makes this screen the one the poll reloads.
        ivMap.setAlpha(0.6f);
        ivNavigation.setAlpha(0.6f);
        ivAmbulance.setAlpha(0.6f);
        ivCheckin.setAlpha(1f);
        ivSetting.setAlpha(0.6f);
        Const.CURRENT_FRAGMENT = "fragment_check_in_out";

        // On a phone, the check-in screen replaces the single container only if it is not already
        // there, so repeated polls keep its state.
        if (Const.IS_MOBILE) {
            if (getSupportFragmentManager().findFragmentByTag("fragment_check_in_out") == null &&
                    !MapActivity.this.isFinishing()) {
                CheckInOutFragment fragment = new CheckInOutFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame, fragment, "fragment_check_in_out")
                        .commitAllowingStateLoss();
            }
        } else {
            // On a two-pane layout, check-in goes into the side panel and the panel is made
            // visible. The main container then shows a map.
            if (getSupportFragmentManager().findFragmentByTag("fragment_check_in_out") == null &&
                    !MapActivity.this.isFinishing()) {
                CheckInOutFragment fragment = new CheckInOutFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame1, fragment, "fragment_check_in_out")
                        .commitAllowingStateLoss();
                findViewById(R.id.contentFrame1).setVisibility(View.VISIBLE);
            }
            // With a detail, an existing MapFragment is asked to show the ambulance location
            // rather than being rebuilt. Without a detail, a SimpleMapFragment is added only if
            // none is present.
            if (ambulanceDetail != null) {
                if (getSupportFragmentManager().findFragmentByTag("fragment_map") == null &&
                        !MapActivity.this.isFinishing()) {
                    MapFragment fragment = new MapFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.contentFrame, fragment, "fragment_map")
                            .commitAllowingStateLoss();
                } else {
                    ((MapFragment) getSupportFragmentManager().findFragmentByTag("fragment_map")).showAmbulanceLocation();
                }
            } else if (getSupportFragmentManager().findFragmentByTag("simple_fragment_map")
                    == null && !MapActivity.this.isFinishing()) {
                SimpleMapFragment fragment = new SimpleMapFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame, fragment, "simple_fragment_map")
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Load ambulance fragment.
     */
    public void loadAmbulanceFragment() {
        // Does not swap any fragment itself. It marks "fragment_map" as current and requests
        // status, and the reply's call to updateAmbulanceData builds the screen through
        // loadMapFragment.
        AndyUtils.showCustomProgressDialog(this, false);

        ivCheckin.setAlpha(0.6f);
        ivMap.setAlpha(0.6f);
        ivNavigation.setAlpha(0.6f);
        ivAmbulance.setAlpha(1f);
        ivSetting.setAlpha(0.6f);

        Const.CURRENT_FRAGMENT = "fragment_map";
        getAmbulanceDetail();
    }

    /**
     * Load map fragment.
     */
    public void loadMapFragment() {
        // Does nothing unless the map screen is current, so a poll reply that arrives after the
        // user has moved on does not pull them back.
        if (Const.CURRENT_FRAGMENT.equals("fragment_map") && !MapActivity.this.isFinishing()) {
            if (ambulanceDetail != null) {
                // On a phone with a detail, HomeFragment fills the single container. It is created
                // once and then refreshed with setData on each poll.
                if (Const.IS_MOBILE) {
                    if (getSupportFragmentManager().findFragmentByTag("fragment_home") == null &&
                            !MapActivity.this.isFinishing()) {
                        HomeFragment fragment = new HomeFragment();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.contentFrame, fragment, "fragment_home")
                                .commitAllowingStateLoss();
                    } else {
                        ((HomeFragment) getSupportFragmentManager().findFragmentByTag("fragment_home")).setData();
                    }
                } else {
                    // On a two-pane layout with a detail, MapFragment goes in the main container
                    // and HomeFragment in the side panel. Each is created when missing and
                    // otherwise refreshed in place.
                    if (getSupportFragmentManager().findFragmentByTag("fragment_map") == null &&
                            !MapActivity.this.isFinishing()) {
                        Log.i("mapActivity", "MapFragment if called-->>>> " + getSupportFragmentManager().findFragmentByTag("fragment_map"));
                        MapFragment fragment = new MapFragment();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.contentFrame, fragment, "fragment_map")
                                .commitAllowingStateLoss();
                    } else {
                        ((MapFragment) getSupportFragmentManager().findFragmentByTag("fragment_map")).showAmbulanceLocation();
                    }
                    if (getSupportFragmentManager().findFragmentByTag("fragment_home") == null &&
                            !MapActivity.this.isFinishing()) {
                        Log.i("mapActivity", "HomeFragment-->>>> " + getSupportFragmentManager().findFragmentByTag("fragment_home"));
                        Log.i("mapActivity", "MapFragment-->>>> " + getSupportFragmentManager().findFragmentByTag("fragment_map"));
                        HomeFragment fragment = new HomeFragment();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.contentFrame1, fragment, "fragment_home")
                                .commitAllowingStateLoss();
                        findViewById(R.id.contentFrame1).setVisibility(View.VISIBLE);
                    } else {
                        ((HomeFragment) getSupportFragmentManager().findFragmentByTag("fragment_home")).setData();
                    }
                }
            } else {
                // With no detail on a two-pane layout, the side panel's HomeFragment is removed
                // and the panel is hidden.
                if (!Const.IS_MOBILE) {
                    if (getSupportFragmentManager().findFragmentByTag("fragment_home") != null &&
                            getSupportFragmentManager().findFragmentByTag("fragment_home").isAdded()
                            && !MapActivity.this.isFinishing()) {
                        getSupportFragmentManager().beginTransaction()
                                .remove(getSupportFragmentManager().findFragmentByTag
                                        ("fragment_home")).commitAllowingStateLoss();
                    }
                    findViewById(R.id.contentFrame1).setVisibility(View.GONE);
                }

                // isAdded guards the fallback. The first empty poll removes HomeFragment, puts a
                // SimpleMapFragment in the main container, shows the toast and sets isAdded, so
                // three empty polls in a row show the toast once.
                if (!isAdded) {
                    if (getSupportFragmentManager().findFragmentByTag("fragment_home") != null &&
                            getSupportFragmentManager().findFragmentByTag("fragment_home").isAdded()
                            && !MapActivity.this.isFinishing()) {
                        getSupportFragmentManager().beginTransaction()
                                .remove(getSupportFragmentManager().findFragmentByTag
                                        ("fragment_home")).commitAllowingStateLoss();
                    }

                    // While finishing, nothing is added and isAdded stays false, so a later call
                    // tries again.
                    if (!MapActivity.this.isFinishing()) {
                        SimpleMapFragment fragment = new SimpleMapFragment();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.contentFrame, fragment, "simple_fragment_map")
                                .commitAllowingStateLoss();
                        AndyUtils.showToast("No request found", MapActivity.this);
                        isAdded = true;
                    }

                }
            }
        }
    }

    /**
     * Load map detail fragment
     */
    private void loadMapDetailFragment() {

        // Marks the map icon as active and makes the detail screen the one the poll reloads.
        ivMap.setAlpha(1f);
        ivNavigation.setAlpha(0.6f);
        ivAmbulance.setAlpha(0.6f);
        ivCheckin.setAlpha(0.6f);
        ivSetting.setAlpha(0.6f);
        Const.CURRENT_FRAGMENT = "fragment_map_detail";

        // Any exception while swapping fragments is printed, and the screen is left as it was.
        try {
            // Without a detail nothing is shown, although the icon and CURRENT_FRAGMENT have
            // already switched.
            if (ambulanceDetail != null) {
                // Phones and two-pane layouts both put the detail screen in the main container,
                // creating it when missing and otherwise calling setData. The two-pane branch also
                // keeps HomeFragment in the side panel.
                if (Const.IS_MOBILE) {
                    if (getSupportFragmentManager().findFragmentByTag("fragment_map_detail")
                            == null && !MapActivity.this.isFinishing()) {
                        MapDetailFragment fragment = new MapDetailFragment();
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.contentFrame, fragment, "fragment_map_detail")
                                .commitAllowingStateLoss();
                    } else {
                        ((MapDetailFragment) getSupportFragmentManager()
                                .findFragmentByTag("fragment_map_detail")).setData();
                    }
                } else {
                    if (getSupportFragmentManager().findFragmentByTag("fragment_map_detail")
                            == null && !MapActivity.this.isFinishing()) {
                        MapDetailFragment fragment = new MapDetailFragment();
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.contentFrame, fragment, "fragment_map_detail")
                                .commitAllowingStateLoss();
                    } else {
                        ((MapDetailFragment) getSupportFragmentManager()
                                .findFragmentByTag("fragment_map_detail")).setData();
                    }
                    if (getSupportFragmentManager().findFragmentByTag("fragment_home") == null &&
                            !MapActivity.this.isFinishing()) {
                        HomeFragment fragment = new HomeFragment();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.contentFrame1, fragment, "fragment_home")
                                .commitAllowingStateLoss();
                        findViewById(R.id.contentFrame1).setVisibility(View.VISIBLE);
                    } else {
                        ((HomeFragment) getSupportFragmentManager()
                                .findFragmentByTag("fragment_home")).setData();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Load setting fragment.
     */
    public void loadSettingFragment() {

        // Marks the settings icon as active and makes settings the screen the poll reloads.
        ivMap.setAlpha(0.6f);
        ivNavigation.setAlpha(0.6f);
        ivAmbulance.setAlpha(0.6f);
        ivCheckin.setAlpha(0.6f);
        ivSetting.setAlpha(1f);
        Const.CURRENT_FRAGMENT = "fragment_setting";
        // On a phone, settings replace the single container only if the screen is not already
        // there.
        if (Const.IS_MOBILE) {
            if (getSupportFragmentManager().findFragmentByTag("fragment_setting") == null &&
                    !MapActivity.this.isFinishing()) {
                SettingFragment fragment = new SettingFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame, fragment, "fragment_setting")
                        .commitAllowingStateLoss();
            }
        } else {
            // On a two-pane layout, every call puts a new SettingFragment into the side panel,
            // including each reload from the poll.
            if (!MapActivity.this.isFinishing()) {
                SettingFragment fragment = new SettingFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame1, fragment, "fragment_setting")
                        .commitAllowingStateLoss();
                findViewById(R.id.contentFrame1).setVisibility(View.VISIBLE);
            }
            // The main container follows the same detail-or-simple-map rule as the check-in
            // screen.
            if (ambulanceDetail != null) {
                if (getSupportFragmentManager().findFragmentByTag("fragment_map") == null &&
                        !MapActivity.this.isFinishing()) {
                    MapFragment fragment = new MapFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.contentFrame, fragment, "fragment_map")
                            .commitAllowingStateLoss();
                } else {
                    ((MapFragment) getSupportFragmentManager().findFragmentByTag("fragment_map"))
                            .showAmbulanceLocation();
                }
            } else if (getSupportFragmentManager().findFragmentByTag("simple_fragment_map")
                    == null && !MapActivity.this.isFinishing()) {
                SimpleMapFragment fragment = new SimpleMapFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame, fragment, "simple_fragment_map")
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Load profile fragment.
     */
    public void loadProfileFragment() {

        // The profile, language and notification screens all highlight the settings icon.
        ivMap.setAlpha(0.6f);
        ivNavigation.setAlpha(0.6f);
        ivAmbulance.setAlpha(0.6f);
        ivCheckin.setAlpha(0.6f);
        ivSetting.setAlpha(1f);

        // This tag is not listed in updateAmbulanceData, so polls fall through to loadMapFragment
        // and leave this screen alone.
        Const.CURRENT_FRAGMENT = "fragment_profile";
        if (Const.IS_MOBILE) {
            if (getSupportFragmentManager().findFragmentByTag("fragment_profile") == null &&
                    !MapActivity.this.isFinishing()) {
                ProfileFragment fragment = new ProfileFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame, fragment, "fragment_profile")
                        .commitAllowingStateLoss();
            }
        } else {
            // On a two-pane layout, this replaces the side panel on every call and leaves the main
            // container unchanged.
            if (!MapActivity.this.isFinishing()) {
                ProfileFragment fragment = new ProfileFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame1, fragment, "fragment_profile")
                        .commitAllowingStateLoss();
                findViewById(R.id.contentFrame1).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Follows the profile screen's pattern with LanguageSettingFragment. The tag is used exactly
     * as spelled, both for the fragment and for CURRENT_FRAGMENT, so lookups must match it.
     */
    public void loadLanguageFragment() {
        ivMap.setAlpha(0.6f);
        ivNavigation.setAlpha(0.6f);
        ivAmbulance.setAlpha(0.6f);
        ivCheckin.setAlpha(0.6f);
        ivSetting.setAlpha(1f);
        Const.CURRENT_FRAGMENT = "fragment_language_Settting";
        if (Const.IS_MOBILE) {
            if (getSupportFragmentManager().findFragmentByTag("fragment_language_Settting") == null &&
                    !MapActivity.this.isFinishing()) {
                LanguageSettingFragment fragment = new LanguageSettingFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame, fragment, "fragment_language_Settting").commitAllowingStateLoss();
            }
        } else {
            if (!MapActivity.this.isFinishing()) {
                LanguageSettingFragment fragment = new LanguageSettingFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame1, fragment, "fragment_language_Settting").commitAllowingStateLoss();
                findViewById(R.id.contentFrame1).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Load notification fragment.
     */
    public void loadNotificationFragment() {

        ivMap.setAlpha(0.6f);
        ivNavigation.setAlpha(0.6f);
        ivAmbulance.setAlpha(0.6f);
        ivCheckin.setAlpha(0.6f);
        ivSetting.setAlpha(1f);
        Const.CURRENT_FRAGMENT = "fragment_notification";
        // On a phone, the notification screen is added only when absent. On a two-pane layout, it
        // always replaces the side panel and shows it.
        if (Const.IS_MOBILE) {
            if (getSupportFragmentManager().findFragmentByTag("fragment_notification") == null &&
                    !MapActivity.this.isFinishing()) {
                NotificationFragment fragment = new NotificationFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame, fragment, "fragment_notification")
                        .commitAllowingStateLoss();
            }
        } else {
            if (!MapActivity.this.isFinishing()) {
                NotificationFragment fragment = new NotificationFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentFrame1, fragment, "fragment_notification")
                        .commitAllowingStateLoss();
                findViewById(R.id.contentFrame1).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Create a flat marker at the ambulance's current position.
     *
     * @param ambDetail For Get Ambulance Status and Type
     * @return Return Marker
     */
    public MarkerOptions createMarker(AmbulanceDetail ambDetail) {
        MarkerOptions mark = new MarkerOptions();
        // A flat marker lies against the map surface and rotates with the map.
        mark.flat(true);
        // The point 70% across and 70% down the icon sits on the position.
        mark.anchor(0.7f, 0.7f);
        mark.position(new LatLng(ambDetail.getCurrentLat(), ambDetail.getCurrentLng()));
        mark.icon(getMarkerIcon(ambDetail));
        return mark;
    }

    /**
     * Picks the icon by speed first (over 80 km/h and under 120 km/h, or 120 km/h and more),
     * which stays while is_online and is_db_online are both YES; otherwise the online state and
     * type pick it.
     *
     * @return The marker icon.
     */
    public BitmapDescriptor getMarkerIcon(AmbulanceDetail ambDetail) {

        BitmapDescriptor icon;

        // The speed times 3600 divided by 1000 is the km/h figure. For example, 25 gives 90, which
        // is the over-80 band, and 40 gives 144, which is the 120 band. A speed of 22 gives 79.2,
        // and exactly 80 also stays in the lowest band, because the lower test is strict.
        if ((((ambDetail.getSpeed() * 60.0) * 60.0) / 1000.0) > 80.0 && (((ambDetail.getSpeed() * 60.0) * 60.0) /
                1000.0) < 120.0) {
            // "EMS" and "OTHER" get their own pins, and any other type gets the ref pin. The
            // comparisons ignore case.
            if (ambDetail.getType().equalsIgnoreCase("EMS")) {
                icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_ems_speed_over_80);
            } else if (ambDetail.getType().equalsIgnoreCase("OTHER")) {
                icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_other_speed_over_80);
            } else {
                icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_ref_speed_over_80);
            }
        } else if ((((ambDetail.getSpeed() * 60.0) * 60.0) / 1000.0) >= 120.0) {
            if (ambDetail.getType().equalsIgnoreCase("EMS")) {
                icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_ems_speed_over_120);
            } else if (ambDetail.getType().equalsIgnoreCase("OTHER")) {
                icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_other_speed_over_120);
            } else {
                icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_ref_speed_over_120);
            }

        } else {
            if (ambDetail.getType().equalsIgnoreCase("EMS")) {
                icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_ems_speed_not_over_80);
            } else if (ambDetail.getType().equalsIgnoreCase("OTHER")) {
                icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_other_speed_not_over_80);
            } else {
                icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_ref_speed_not_over_80);
            }
        }

        // When either flag is "NO", the online pair overrides the speed pin. YES and NO gives the
        // assigned-but-not-online pin, and NO and YES gives the online-but-not-assigned pin. Any
        // other pair containing a "NO", such as NO and NO, gives an offline pin.
        if (ambDetail != null && (ambDetail.getIsOnline().equalsIgnoreCase("NO") || ambDetail
                .getIsDbOnline().equalsIgnoreCase("NO"))) {
            if (ambDetail.getIsOnline().equalsIgnoreCase("YES") && ambDetail
                    .getIsDbOnline().equalsIgnoreCase("NO")) {
                if (ambDetail.getType().equalsIgnoreCase("EMS")) {
                    icon = bitmapDescriptorFromVector(this, R.drawable
                            .ic_pin_ems_operation_assigned_but_not_online);
                } else if (ambDetail.getType().equalsIgnoreCase("OTHER")) {
                    icon = bitmapDescriptorFromVector(this, R.drawable
                            .ic_pin_other_operation_assigned_but_not_online);
                } else if (ambDetail.getType().equalsIgnoreCase("IN") || ambDetail
                        .getType().equalsIgnoreCase("OUT") || ambDetail.getType()
                        .equalsIgnoreCase("BACK")) {
                    icon = bitmapDescriptorFromVector(this, R.drawable
                            .ic_pin_ref_operation_assigned_but_not_online);
                } else {
                    icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_offline);
                }
            } else if (ambDetail.getIsOnline().equalsIgnoreCase("NO") && ambDetail
                    .getIsDbOnline().equalsIgnoreCase("YES")) {
                if (ambDetail.getType().equalsIgnoreCase("EMS")) {
                    icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_ems_online_not_opration_assigned);
                } else if (ambDetail.getType().equalsIgnoreCase("OTHER")) {
                    icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_other_online_not_opration_assigned);
                } else {
                    icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_ref_online_not_opration_assigned);
                }
            } else {
                if (ambDetail.getType().equalsIgnoreCase("EMS")) {
                    icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_ems_offline);
                } else if (ambDetail.getType().equalsIgnoreCase("OTHER")) {
                    icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_other_offline);
                } else if (ambDetail.getType().equalsIgnoreCase("IN") || ambDetail.getType().equalsIgnoreCase("OUT") || ambDetail.getType().equalsIgnoreCase("BACK")) {
                    icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_ref_offline);
                } else {
                    icon = bitmapDescriptorFromVector(this, R.drawable.ic_pin_offline);
                }
            }
        }

        return icon;
    }

    /**
     * Marker icons need a bitmap, so the drawable resource, vector drawables included, is drawn
     * into one at its intrinsic size.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorDrawableResourceId) {
        Drawable background = ContextCompat.getDrawable(context, vectorDrawableResourceId);
        // Before Lollipop, the drawable goes through DrawableCompat. mutate gives it its own
        // state, so changes do not reach the shared copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            background = DrawableCompat.wrap(background).mutate();
        }
        // Bitmap.createBitmap throws for a width or height of zero or less, so the resource must
        // report a positive intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole canvas so the drawable fills the bitmap.
        background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        background.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Records the caller's tag so that onActivityResult can route the result back by tag when
     * fragmentID is not positive.
     */
    public void startActivityForResult(Intent intent, int requestCode, String tag) {
        Log.i("FragActivity", "startActivityFor Result called");
        this.fragmentTag = tag;
        super.startActivityForResult(intent, requestCode);
    }
}
