/*
 * Runs the login screen and decides whether it is needed at all. onCreate finishes at once for an
 * exit request, stores the app version, and opens MapActivity directly when a user id is already
 * saved; otherwise it builds the form, wires the user-type spinner and the buttons, and asks for
 * location access. Location callbacks from LocationHelper fill myLocation, and the first connected
 * fix is turned into a readable address on a worker thread. Pressing login validates the form,
 * saves the chosen type and posts the credentials, position and address through HttpRequester,
 * whose reply arrives in onTaskCompleted and opens the map screen on success.
 */
package com.braritro.aom;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.braritro.aom.location.LocationHelper;
import com.braritro.aom.parse.HttpRequester;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.AppLog;
import com.braritro.aom.utils.Const;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements LocationHelper.OnLocationReceived {

    private EditText etEmail, etPassword;

    /**
     * Chosen user type from the spinner; it stays 0 until a position from 0 to 4 is reported, and
     * isValidate treats 0 as no type selected.
     */
    private int type;
    private LocationHelper locationHelper;
    /**
     * Latest non-null fix from the location callbacks; null until the first one arrives, in which
     * case login sends the default coordinates.
     */
    private Location myLocation;
    /**
     * Readable address of the position, filled by the reverse lookup or the GEO_CODE_API reply and
     * sent as the "location" field; it stays empty until one of them succeeds.
     */
    private String strAddress = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent carrying this boolean extra set to true closes the activity before any other
        // setup runs.
        if (getIntent() != null && getIntent().getBooleanExtra("Exit me", false)) {
            finish();
            return;
        }

        //Get app version
        try {
            // The version name is kept in pHelper so that login can send it as "app_version"; if
            // the package cannot be found, the error is only printed and nothing is stored.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            pHelper.putAppVersion(version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A stored non-zero user id counts as an existing session, so the map screen is opened
        // straight away and the login is not set up.
        if (pHelper.getUserId() != 0) {
            // The returns after finish() matter: without them the login layout and listeners would
            // still be set up on a closing activity.
            Log.i(MainActivity.class.getSimpleName(), "if called--->> " + pHelper.getUserId());
            startActivity(new Intent(MainActivity.this, MapActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        // The layout that contains llLoginTab is the one locked to landscape; without that view
        // the orientation is left as it is.
        if (findViewById(R.id.llLoginTab) != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if (TextUtils.isEmpty(pHelper.getDeviceToken())) {
            //No token yet, show a progress dialog
            AndyUtils.showCustomProgressDialog(this, false);
        } else {
            // In this class the dialog opened above is closed only by the address lookup or by a
            // LOGIN or GEO_CODE_API reply, not by the token arriving.
            AppLog.Log("FCM Token ", pHelper.getDeviceToken());
        }

        etEmail = (EditText) findViewById(R.id.etEmail);

        etPassword = (EditText) findViewById(R.id.etEPassword);

        Spinner spUserType = (Spinner) findViewById(R.id.spCategory);
        // Positions 0 to 4 map to the five user types in the order listed; any other position
        // leaves the previous value of type unchanged.
        spUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Map spinner position to user type
                switch (position) {
                    case 0:
                        type = Const.UserType.DOCTOR;
                        break;
                    case 1:
                        type = Const.UserType.NURSE;
                        break;
                    case 2:
                        type = Const.UserType.EMS;
                        break;
                    case 3:
                        type = Const.UserType.ER;
                        break;
                    case 4:
                        type = Const.UserType.DRIVER;
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        findViewById(R.id.tvForgetPwd).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);

        checkLocationPermission();
    }

    /**
     * check for location permission for marshmallow device
     */

    private void checkLocationPermission() {
        // Permission is requested only when neither fine nor coarse access is granted; holding
        // either one is enough to start the helper straight away.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            Log.i("Helper", "startPeriodicUpdate if called");
            // The request code must match the case in onRequestPermissionsResult, or the helper
            // never starts after the user grants.
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    Const.PERMISSION_LOCATION);
        } else {
            // One helper serves every call; starting it again replaces its earlier updates.
            if (locationHelper == null) {
                locationHelper = new LocationHelper(MainActivity.this);
                locationHelper.setLocationReceivedLister(this);
            }
            locationHelper.onStart();
        }
    }

    @Override
    protected void onDestroy() {
        if (locationHelper != null) {
            // Stops the helper's updates so callbacks do not reach an activity that is being
            // destroyed.
            locationHelper.onStop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // Login is sent straight after the location check, without waiting for a fix; if
                // myLocation is still null at that moment, the request carries the default
                // latitude and longitude.
                if (isValidate()) {
                    pHelper.putUserType(type);
                    if (myLocation == null) {
                        checkLocationPermission();
                    }
                    login();
                }
                break;
        }

    }

    private void login() {
        AndyUtils.showCustomProgressDialog(this, false);
        HashMap<String, String> map = new HashMap<>();
        // The "url" entry and the service code are read by HttpRequester, and the reply comes back
        // in the LOGIN case of onTaskCompleted.
        map.put("url", "https://backend.example/api/public/aom_login");
        // The email and password are trimmed before sending, so stray spaces typed around them are
        // not part of the credentials.
        map.put("email", etEmail.getText().toString().trim() + "");
        map.put("password", etPassword.getText().toString().trim() + "");
        map.put("device_type", "android");
        // Concatenating with "" turns a missing token into the text "null" rather than a null map
        // value.
        map.put("device_token", pHelper.getDeviceToken() + "");
        // For example, a fix at 12.5, 77.25 is sent as the strings "12.5" and "77.25".
        if(myLocation!=null) {
            map.put("latitude", myLocation.getLatitude() + "");
            map.put("longitude", myLocation.getLongitude() + "");
        }else {
            map.put("latitude", Const.DEFAULT_LAT + "");
            map.put("longitude", Const.DEFAULT_LNG + "");
        }
        map.put("location", strAddress + "");
        map.put("type", type + "");
        map.put("app_version", pHelper.getAppVersion());

        new HttpRequester(this, map, Const.ServiceCode.LOGIN, false, this);
    }

    /**
     * Checks the email, then the password, then the type, and shows only the first problem found
     * as a toast; all three must pass before login runs.
     */
    private boolean isValidate() {
        String errorMessage = null;

        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            //Empty email
            errorMessage = getString(R.string.text_error_empty_email);
        } else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
            //Empty Password
            errorMessage = getString(R.string.text_error_empty_password);
        } else if (type == 0) {
            //Empty Type
            errorMessage = getString(R.string.text_error_empty_type);
        }
        if (errorMessage == null) {
            return true;
        } else {
            AndyUtils.showToast(errorMessage, MainActivity.this);
            return false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onLocationReceived(Location location) {
        Log.i("locReceived", "location-->>>" + location);
        // Null fixes are ignored, so myLocation keeps the last good position.
        if(location!=null) {
            myLocation = location;
        }
    }

    @Override
    public void onConnected(Location location) {
        Log.i("onConnected", "location-->>>" + location);
        // A null location on connect is treated as location being off, and the user is shown the
        // dialog for it.
        if (location != null) {
            myLocation = location;
            // The lookup runs only while no address is known, so later connects do not repeat it
            // once strAddress has been filled.
            if (TextUtils.isEmpty(strAddress)) {
                getAddressFromLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        } else {
            showLocationOffDialog();
        }
    }

    @Override
    public void onLocationReceived(final LatLng mLatLng) {
    }


    /**
     * get address from lat lng
     *
     * @param latlng lat lng object
     */
    private void getAddressFromLocation(final LatLng latlng) {

        // Geocoder.getFromLocation blocks while it looks up the address, so it runs on its own
        // thread and the dialog is dismissed back on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(MainActivity.this);
                try {
                    List<Address> addressList = geocoder.getFromLocation(latlng.latitude, latlng.longitude,
                            1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        if (address.getAddressLine(0) != null) {
                            // With more than one line, every line is joined with a newline and the
                            // country is appended after a comma; with a single line only that line
                            // is used. For example, lines "A" and "B" with country "X" give
                            // "A\nB\n,X", which the replacements below turn into "A B ,X".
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

                        String mAddress = sb.toString();
                        // ",null" is removed before "null" so that a missing country takes its
                        // comma with it; for example "A\nB\n,null" becomes "A\nB\n" and then "A B
                        // ".
                        mAddress = mAddress.
                                replace(",null", "");
                        mAddress = mAddress.
                                replace("null", "");
                        mAddress = mAddress.
                                replace("Unnamed", "");
                        mAddress = mAddress.
                                replace("\n", " ");

                        strAddress = mAddress;

                        // The progress dialog is dismissed once an address was found or the
                        // lookup failed. An empty result leaves it showing.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AndyUtils.removeCustomProgressDialog();
                            }
                        });
                    }
                } catch (Exception ex) {

                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AndyUtils.removeCustomProgressDialog();
                        }
                    });
                }

            }
        });
        thread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Const.PERMISSION_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result, the fine-location grant, is checked; a grant creates
                    // a new helper, registers this activity as its listener and starts it.
                    locationHelper = new LocationHelper(MainActivity.this);
                    locationHelper.setLocationReceivedLister(this);
                    locationHelper.onStart();
                }
                break;
        }
    }

    @Override
    public void onTaskCompleted(final String response, final int serviceCode) {
        switch (serviceCode) {
            case Const.ServiceCode.LOGIN:
                AndyUtils.removeCustomProgressDialog();
                AppLog.Log("LoginResponse", response);
                // On success the user is parsed and saved by pContent, and the map screen replaces
                // this one; otherwise the user stays on the login form with the dialog already
                // closed.
                if (pContent.isSuccess(response)) {
                    //Save values
                    pContent.parseUser(response);
                    startActivity(new Intent(MainActivity.this,MapActivity.class));
                    finish();
                }
                break;

            case Const.ServiceCode.GEO_CODE_API:
                AppLog.Log("geoCodeApi", "response-->>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The first result's "formatted_address" replaces strAddress; an empty results
                    // array keeps the previous address, a malformed reply is only printed, and the
                    // dialog is closed in every case.
                    JSONArray jsonArrayResults = jsonObject.getJSONArray("results");
                    if (jsonArrayResults.length() > 0) {
                        strAddress = jsonArrayResults.getJSONObject(0).getString("formatted_address");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndyUtils.removeCustomProgressDialog();
                break;
        }
    }
}
