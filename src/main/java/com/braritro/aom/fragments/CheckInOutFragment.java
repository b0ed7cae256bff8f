/*
 * Shows the signed-in user's profile and duty state and lets them check in or out from their
 * current location. onCreateView binds the views and requests the user's details. The
 * GET_USER_DETAIL reply is parsed, and setUserData then fills the views from BaseActivity.pHelper.
 * A check-in or check-out tap sends a single toggle request carrying the last fix from
 * LocationHelper, and a successful reply fetches the details again so the panels switch. While the
 * fragment is resumed, a timer refreshes the clock, the greeting and, when online, the time on
 * duty.
 */
package com.braritro.aom.fragments;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.maps.model.LatLng;
import com.braritro.aom.BaseActivity;
import com.braritro.aom.R;
import com.braritro.aom.location.LocationHelper;
import com.braritro.aom.parse.HttpRequester;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.AppLog;
import com.braritro.aom.utils.Const;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CheckInOutFragment extends BaseFragment implements LocationHelper.OnLocationReceived,View.OnClickListener {

    private LocationHelper locationHelper;
    /**
     * The last fix from onConnected(Location); changeToggle sends nothing while this is still
     * null.
     */
    private Location location;
    private ImageView ivPicture, ivEditPicture, ivCheckIn, ivCheckOut;
    private TextView tvLastLogin, tvLastUpDate, tvCurrentDate, tvEdit, tvCurrentDateStatus, tvLastCheckIn;
    private TextView tvLastCheckOut, tvHospitalNameBottom, tvHospitalAddressBottom, tvDurationOfDuty, tvOperationCount;
    private EditText etUserName, etUserType, etSpecialisation, etEmail, etMobile, etHospitalName;
    private AQuery aQuery;
    private RelativeLayout llCheckOut;
    private LinearLayout llCheckIn;
    /**
     * sdfDateFormat parses the server's yyyy-MM-dd HH:mm:ss timestamps, and sdfCurrentFormat is
     * the display pattern used for the clock and the check-in and check-out labels.
     */
    private SimpleDateFormat sdfCurrentFormat, sdfDateFormat;
    /**
     * Created in onResume, then cancelled and set back to null in onPause.
     */
    private Timer timerClock;
    /**
     * Written on the geocoder thread and read by the runnable posted to the UI thread.
     */
    private String locationAddress = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_in_out, container, false);
        // The helper reports its fix through onConnected(Location) once onResume starts it.
        locationHelper = new LocationHelper(activity);
        locationHelper.setLocationReceivedLister(this);
        ivPicture = (ImageView) view.findViewById(R.id.ivPicture);
        ivEditPicture = (ImageView) view.findViewById(R.id.ivEditPicture);
        // Taps on edit, check-in and check-out all go to onClick, which chooses what to do from
        // the view id.
        view.findViewById(R.id.ivEditPicture).setOnClickListener(this);
        view.findViewById(R.id.ivCheckIn).setOnClickListener(this);
        view.findViewById(R.id.ivCheckOut).setOnClickListener(this);
        view.findViewById(R.id.tvEdit).setOnClickListener(this);

        tvLastLogin = (TextView) view.findViewById(R.id.tvLastLogin);
        tvLastUpDate = (TextView) view.findViewById(R.id.tvLastUpDate);
        tvCurrentDateStatus = (TextView) view.findViewById(R.id.tvCurrentDateStatus);
        tvCurrentDate = (TextView) view.findViewById(R.id.tvCurrentDate);
        tvLastCheckIn = (TextView) view.findViewById(R.id.tvLastCheckIn);
        tvLastCheckOut = (TextView) view.findViewById(R.id.tvLastCheckOut);
        tvHospitalNameBottom = (TextView) view.findViewById(R.id.tvHospitalNameBottom);
        tvHospitalAddressBottom = (TextView) view.findViewById(R.id.tvHospitalAddressBottom);
        tvDurationOfDuty = (TextView) view.findViewById(R.id.tvDurationOfDuty);
        tvOperationCount = (TextView) view.findViewById(R.id.tvOperationCount);

        etUserName = (EditText) view.findViewById(R.id.etUserName);
        etUserType = (EditText) view.findViewById(R.id.etUserType);
        etSpecialisation = (EditText) view.findViewById(R.id.etSpecialisation);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etMobile = (EditText) view.findViewById(R.id.etMobile);
        etHospitalName = (EditText) view.findViewById(R.id.etHospitalName);
        llCheckIn = (LinearLayout) view.findViewById(R.id.llCheckIn);
        llCheckOut = (RelativeLayout) view.findViewById(R.id.llCheckOut);
        aQuery = new AQuery(activity);
        sdfCurrentFormat = new SimpleDateFormat("dd EEE MMM yy HH:mm:ss", Locale.ENGLISH);
        sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Fields start read-only. The profile is filled only after the GET_USER_DETAIL reply
        // reaches onTaskCompleted.
        updateView(false);
        getUserDetail();
        return view;
    }

    /**
     * Copies the profile from BaseActivity.pHelper into the views; it is called only after a
     * successful GET_USER_DETAIL parse.
     */
    private void setUserData() {
        etEmail.setText(BaseActivity.pHelper.getUserEmail());
        etSpecialisation.setText(BaseActivity.pHelper.getSpecializationIn());
        etUserName.setText(BaseActivity.pHelper.getFirstName() + " " + BaseActivity.pHelper.getLastName());
        etMobile.setText(BaseActivity.pHelper.getPhoneNumber());
        etHospitalName.setText(BaseActivity.pHelper.getHospitalName() + " ");
        tvHospitalNameBottom.setText(BaseActivity.pHelper.getHospitalName());
        tvOperationCount.setText(BaseActivity.pHelper.getOperationCount());
        // If the parser rejects a timestamp, parseDateFormat returns an empty string and the label
        // shows nothing.
        tvLastCheckIn.setText(parseDateFormat(BaseActivity.pHelper.getLastCheckIn()));
        tvLastCheckOut.setText(parseDateFormat(BaseActivity.pHelper.getLastCheckOut()));
        // getDays gives whole days since the last login; for example, a login 36 hours ago shows
        // 1.
        tvLastLogin.setText(activity.getString(R.string.text_last_login) + " " + getDays(BaseActivity.pHelper.getLastLogin()));
        tvLastUpDate.setText(activity.getString(R.string.text_last_update) + " " + BaseActivity.pHelper.getUpdateProfileDate());
        // Loads the picture URL with memory and file caching, falling back to the launcher icon.
        aQuery.id(ivPicture).image(BaseActivity.pHelper.getUserPicture(), true, true, 0, R.mipmap.ic_launcher);

        // A user type that matches no case leaves etUserType with whatever text it had before.
        switch (BaseActivity.pHelper.getUserType()) {
            case Const.UserType.DOCTOR:
                etUserType.setText(activity.getString(R.string.text_doctor));
                break;
            case Const.UserType.NURSE:
                etUserType.setText(activity.getString(R.string.text_nurse));
                break;
            case Const.UserType.EMS:
                etUserType.setText(activity.getString(R.string.text_ems_staff));
                break;
            case Const.UserType.ER:
                etUserType.setText(activity.getString(R.string.text_er_staff));
                break;
            case Const.UserType.DRIVER:
                etUserType.setText(activity.getString(R.string.text_driver));
                break;
            case Const.UserType.AOC_USER:
                etUserType.setText(activity.getString(R.string.text_aom_staff));
                break;
        }
        // The panels are chosen again from the stored online flag after each fetch of the details.
        updateCheckInUI();
    }


    /**
     * Turns a server timestamp into the display pattern; a ParseException gives an empty string.
     */
    private String parseDateFormat(String dateString) {
        try {
            Date d = sdfDateFormat.parse(dateString);

            return sdfCurrentFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * TimeUnit.convert truncates, so anything under 24 hours reads as 0 days ago, and a time more
     * than a day in the future gives a negative count.
     */
    private String getDays(String dateString) {
        try {
            Date d = sdfDateFormat.parse(dateString);

            long difference = Calendar.getInstance().getTimeInMillis() - d.getTime();
            System.out.println("Days: " + TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS));
            return TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) + " " + activity.getString(R.string.text_day_ago);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gives the time since the given check-in as whole hours plus leftover minutes. For example,
     * 125 minutes gives 2 hours and 125 - 2*60 = 5 minutes, each followed by its unit string. An
     * empty input or an unparseable one gives 0 minutes.
     */
    private String getDuration(String dateString) {
        if (TextUtils.isEmpty(dateString))
            return "0" + activity.getString(R.string.text_min);
        String result = "";
        try {
            Date d = sdfDateFormat.parse(dateString);

            long difference = Calendar.getInstance().getTimeInMillis() - d.getTime();
            String h = TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS) + activity.getString(R.string.text_h);
            String m = TimeUnit.MINUTES.convert(difference, TimeUnit.MILLISECONDS) - (TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS) * 60) + activity.getString(R.string.text_min);
            result = h + " " + m;
        } catch (ParseException e) {
            e.printStackTrace();
            result = "0" + activity.getString(R.string.text_min);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        locationHelper.onStart();
        // onPause ends the timer, so each resume starts one. It fires at once and then every
        // 2000 ms.
        if (null == timerClock) {
            timerClock = new Timer();
            timerClock.scheduleAtFixedRate(new CheckInOutFragment.TimerClockUpdate(), 0, 2000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping location updates and the timer here pairs each one with its start in onResume.
        locationHelper.onStop();
        if (null != timerClock) {
            timerClock.cancel();
            timerClock = null;
        }
    }

    /**
     * Required by LocationHelper.OnLocationReceived; this fragment acts only in
     * onConnected(Location).
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onLocationReceived(Location location) {
    }

    /**
     * A null fix brings up the location-off dialog. A real fix is kept for changeToggle and
     * reverse-geocoded into the bottom address label.
     */
    @Override
    public void onConnected(Location location) {
        if (null != location) {
            this.location = location;
            getAddressFromLocation(new LatLng(location.getLatitude(),
                            location.getLongitude()),
                    tvHospitalAddressBottom,
                    activity);
        } else {
            activity.showLocationOffDialog();
        }
    }

    /**
     * Geocoder.getFromLocation can block, so it runs on a new thread, and the result is posted
     * back to the UI thread for the TextView.
     */
    private void getAddressFromLocation(final LatLng latlng, final TextView tvHospitalAddressBottom, final Activity activity) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(activity);
                try {
                    List<Address> addressList = geocoder.getFromLocation(
                            latlng.latitude, latlng.longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);

                        StringBuilder sb = new StringBuilder();
                        if (null != address.getAddressLine(0)) {

                            // With several address lines, each line is followed by a newline and
                            // the country is appended after a comma; with a single line, only that
                            // line is used. For example, lines A and B with country X give
                            // "A\nB\n,X", which the cleanup turns into "A B ,X".
                            if (address.getMaxAddressLineIndex() > 0) {
                                for (int i = 0;
                                     i <= address.getMaxAddressLineIndex(); i++) {
                                    sb.append(address.getAddressLine(i))
                                            .append("\n");
                                }
                                sb.append(",").append(address.getCountryName());
                            } else {
                                sb.append(address.getAddressLine(0));
                            }
                        }
                        locationAddress = sb.toString();
                        // The replaces drop a missing country (",null"), any other literal null
                        // and the word Unnamed, then turn newlines into spaces.
                        locationAddress = locationAddress.replace(",null", "");
                        locationAddress = locationAddress.replace("null", "");
                        locationAddress = locationAddress.replace("Unnamed", "");
                        locationAddress = locationAddress.replace("\n", " ");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvHospitalAddressBottom.setText(locationAddress);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Also updates tvCurrentDate. Hours 0-11 count as morning, 12-15 as afternoon, 16-20 as
     * evening and 21-23 as night, so 15:59 is afternoon and 16:00 is evening.
     */
    private String getDayStatus() {
        Calendar cal = Calendar.getInstance();
        tvCurrentDate.setText(""+sdfCurrentFormat.format(cal.getTime()));
        int timeOfDay = cal.get(Calendar.HOUR_OF_DAY);
        if (timeOfDay >= 0 && timeOfDay < 12)
            return activity.getString(R.string.text_morning);
        else if (timeOfDay >= 12 && timeOfDay < 16)
            return activity.getString(R.string.text_afternoon);
        else if (timeOfDay >= 16 && timeOfDay < 21)
            return activity.getString(R.string.text_evening);
        else if (timeOfDay >= 21 && timeOfDay < 24)
            return activity.getString(R.string.text_night);
        else
            return activity.getString(R.string.text_now);
    }


    /**
     * An isOnline value of 1 shows the check-out panel and hides check-in; any other value does
     * the reverse.
     */
    private void updateCheckInUI() {
        if (BaseActivity.pHelper.getIsOnline() == 1) {
            llCheckIn.setVisibility(View.GONE);
            llCheckOut.setVisibility(View.VISIBLE);
        } else {
            llCheckIn.setVisibility(View.VISIBLE);
            llCheckOut.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the Timer's own thread, so every view update is posted to the UI thread.
     */
    private class TimerClockUpdate extends TimerTask {

        @Override
        public void run() {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    tvCurrentDateStatus.setText(getDayStatus());
                    // Duty time is refreshed only while online; when offline, the label keeps its
                    // last value.
                    if (BaseActivity.pHelper.getIsOnline() == 1)
                        tvDurationOfDuty.setText(getDuration(BaseActivity.pHelper.getCurrentCheckIn()));
                }
            });
        } // end run
    }


    /**
     * Enables or disables all six profile fields and the picture edit button together; the only
     * call shown passes false.
     */
    private void updateView(Boolean isEnable) {
        if (isEnable) {
            etUserName.setEnabled(true);
            etUserType.setEnabled(true);
            etSpecialisation.setEnabled(true);
            etEmail.setEnabled(true);
            etMobile.setEnabled(true);
            etHospitalName.setEnabled(true);
            ivEditPicture.setEnabled(true);
        } else {
            etUserName.setEnabled(false);
            etUserType.setEnabled(false);
            etSpecialisation.setEnabled(false);
            etEmail.setEnabled(false);
            etMobile.setEnabled(false);
            etHospitalName.setEnabled(false);
            ivEditPicture.setEnabled(false);
        }
    }

    @Override
    public void onLocationReceived(LatLng point) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets BaseFragment.activity, which onCreateView and everything after it
        // rely on.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCheckIn:
                changeToggle();
                break;
            case R.id.ivCheckOut:
                // The check-out tap toggles only when the activity holds no ambulanceDetail;
                // otherwise it does nothing.
                if (null == activity.ambulanceDetail)
                    changeToggle();
                break;

            case R.id.ivEditPicture:

                break;
        }
    }

    /**
     * One endpoint serves both check-in and check-out. TOGGLE_CHANGE must match the case in
     * onTaskCompleted.
     */
    private void changeToggle() {
        // Without a location fix, a toast is shown and no request is sent.
        if (null != location) {
            // The dialog is closed in the TOGGLE_CHANGE branch of onTaskCompleted.
            AndyUtils.showCustomProgressDialog(activity, false);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://api.example/aoc/public/aom/aoc_toggle");
            map.put("latitude", "" + location.getLatitude());
            map.put("longitude", "" + location.getLongitude());
            map.put("app_version", BaseActivity.pHelper.getAppVersion());
            map.put("id", String.valueOf(BaseActivity.pHelper.getUserId()));
            map.put("type", String.valueOf(BaseActivity.pHelper.getUserType()));
            map.put("token", BaseActivity.pHelper.getSessionToken());
            // Passes this fragment as the listener, so the reply comes back through
            // onTaskCompleted tagged TOGGLE_CHANGE.
            new HttpRequester(activity, map, Const.ServiceCode.TOGGLE_CHANGE, false, this);
        } else
            AndyUtils.showToast(activity.getString(R.string.text_unable_to_get_location), activity);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        super.onTaskCompleted(response, serviceCode);
        switch (serviceCode) {
            case Const.ServiceCode.TOGGLE_CHANGE:
                AndyUtils.removeCustomProgressDialog();
                AppLog.Log("TOGGLE_CHANGE", "Response-->>>" + response);
                // On success the details are fetched again so the online flag and the panels
                // update. Every failure shows the max-online-limit message, whatever its cause.
                if (BaseActivity.pContent.isSuccess(response)) {
                    // getUserDetail opens a new progress dialog, which its own reply branch
                    // closes.
                    getUserDetail();
                } else {
                    AndyUtils.showToast(activity.getString(R.string.errro_max_limit_online), activity);
                }
                break;

            case Const.ServiceCode.GET_USER_DETAIL:
                AndyUtils.removeCustomProgressDialog();
                AppLog.Log("GET_USER_DETAIL", "Response-->>>" + response);
                // A failed reply closes the dialog but leaves the fields and panels unchanged.
                if (BaseActivity.pContent.isSuccess(response)) {
                    BaseActivity.pContent.parseUserDetail(response);
                    setUserData();
                }
                break;

        }
    }


    /**
     * Shows a progress dialog that only the GET_USER_DETAIL branch of onTaskCompleted closes.
     */
    private void getUserDetail() {
        AndyUtils.showCustomProgressDialog(activity, false);
        HashMap<String, String> map = new HashMap<>();
        // Every parameter besides the URL comes from the session values stored in pHelper.
        map.put("url", "https://api.example/aoc/public/aom/aoc_user_detail?");
        map.put("type", String.valueOf(BaseActivity.pHelper.getUserType()));
        map.put("id", String.valueOf(BaseActivity.pHelper.getUserId()));
        map.put("token", BaseActivity.pHelper.getSessionToken());
        map.put("app_version", BaseActivity.pHelper.getAppVersion());
        new HttpRequester(activity, map, Const.ServiceCode.GET_USER_DETAIL, false, this);
    }

}
