/*
 * Each test drives one job of the app through its real screens against a fresh stubs/backend. It
 * signs in with the AppTest helpers, clicks views, lets replies arrive through settle or poll, and
 * then checks views, the app's shared preferences and backend.data or backend.calls. The static
 * helpers look up fragments by tag, read view texts, fake the results of external activities
 * (scanner, gallery, crop) and set a last known location. Fragments are looked up only after
 * settle or poll, since the app adds them while replies arrive.
 */
package com.braritro.aom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braritro.aom.adapter.NotificationListAdapter;
import com.braritro.aom.fragments.CheckInOutFragment;
import com.braritro.aom.fragments.HomeFragment;
import com.braritro.aom.fragments.LanguageSettingFragment;
import com.braritro.aom.fragments.MapDetailFragment;
import com.braritro.aom.fragments.MapFragment;
import com.braritro.aom.fragments.NotificationFragment;
import com.braritro.aom.fragments.ProfileFragment;
import com.braritro.aom.fragments.SimpleMapFragment;
import com.braritro.aom.utils.Const;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.soundcloud.android.crop.Crop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One short test a job of the app, through its own screens and stubs/backend. */
public class JobsTest extends AppTest {

    /**
     * The file name must match the one the app writes to, or every preference read here returns
     * its default.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Ambulance Operation Center", Context.MODE_PRIVATE);
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // view with that id is in root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends Fragment> T fragment(MapActivity map, String tag) {
        // The cast is unchecked: a wrong T only fails where the caller uses the result.
        @SuppressWarnings("unchecked")
        T fragment = (T) map.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as its message, so looking a fragment up also asserts that its screen
        // is shown.
        assertNotNull(tag, fragment);
        return fragment;
    }

    /** The splash as Android starts it: the app keys stored, then the login screen. */
    static void startApp() {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash finishing marks that its startup work is done, which is why
        // splashStoresTheKeysAndOpensTheLogin can read the keys right after this.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        // getNextStartedActivity takes the intent off the queue, so later callers see only
        // activities started after it.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The ambulance screen with its first request details shown. */
    static HomeFragment home(MapActivity map) {
        // Advancing the looper clock by 5 s lets the second status poll run; its reply is the one
        // that fills the request details.
        poll();
        return fragment(map, "fragment_home");
    }

    static File imageFile() throws Exception {
        File file = File.createTempFile("picture", ".png");
        // An 8×8 black PNG is written with desktop ImageIO, because the test runs on a plain JVM
        // where this needs no Android graphics.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The crop screen's answer, as android-crop returns it, for the crop the app started. */
    static void returnCrop(Activity activity, File output) {
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // The app's crop request names its output file; the answer has to put a picture exactly
        // there.
        Uri destination = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Moving the prepared file onto the destination path stands in for the cropped picture.
        // assertTrue fails if the move does not succeed.
        assertTrue(output.renameTo(new File(destination.getPath())));
        // RESULT_OK with the same EXTRA_OUTPUT reaches the activity's onActivityResult, and settle
        // lets whatever the app does next, such as an upload, finish.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        settle();
    }

    @Test
    public void splashStoresTheKeysAndOpensTheLogin() {
        startApp();
        assertEquals("voip.city.example", prefs().getString("voipDomain", null));
        assertEquals("no-licence-here", prefs().getString("voip_licence", null));
        assertEquals("pub-local-1", prefs().getString("AOCPub", null));
    }

    @Test
    public void signInStoresTheSessionAndOpensTheAmbulanceScreen() throws Exception {
        signIn("doctor@city.example", 0);
        // Spinner position 0 is stored as user type 1, as the assertion two lines below checks.
        assertEquals(1, prefs().getInt("user_id", 0));
        assertEquals(backend.user("1").getString("token"), prefs().getString("session_token", null));
        assertEquals(1, prefs().getInt("user_type", 0));
        // a stored session skips the login and asks for nothing
        MainActivity skipped = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second login screen with a stored session must neither request a permission nor stop
        // at the login, but go straight to MapActivity.
        assertNull(shadowOf(skipped).getLastRequestedPermission());
        next(skipped, MapActivity.class);
    }

    @Test
    public void phoneShowsTheRequestDetails() {
        MapActivity map = signIn("doctor@city.example", 0);
        // AppTest sets IS_MOBILE true before each test; the default phone configuration must leave
        // it true.
        assertTrue(Const.IS_MOBILE);
        assertEquals("Rescue One", text(home(map).getView(), R.id.tvAmbName));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletShowsMapAndDetailsSideBySide() {
        MapActivity map = signIn("doctor@city.example", 0);
        HomeFragment home = home(map);
        // The large landscape qualifiers give the two-pane layout: details in contentFrame1 and
        // the map in contentFrame.
        assertFalse(Const.IS_MOBILE);
        assertEquals(R.id.contentFrame1, ((View) home.getView().getParent()).getId());
        MapFragment mapFragment = fragment(map, "fragment_map");
        assertEquals(R.id.contentFrame, ((View) mapFragment.getView().getParent()).getId());
        assertEquals("A City Hospital", mapFragment.tvHospitalA.getText().toString());
    }

    @Test
    public void noRequestShowsThePlainMap() {
        // This user has no request, so no detail is loaded and the plain map fragment is shown
        // instead.
        MapActivity map = signIn("doctor@hill.example", 0);
        assertNull(map.ambulanceDetail);
        SimpleMapFragment simple = fragment(map, "simple_fragment_map");
        GoogleMap[] googleMap = new GoogleMap[1];
        // The array holds the map because the callback arrives later on the looper; settle below
        // lets it run before the camera is read.
        simple.getMapAsync(m -> googleMap[0] = m);
        settle();
        assertEquals(Const.DEFAULT_LAT, googleMap[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals("No request found", latestToast());
    }

    @Test
    public void statusIsAskedOnceEach5SecondsUntilTheScreenCloses() {
        // The login is done by hand rather than through signIn, so that the MapActivity below is
        // held by a controller whose lifecycle the test can end.
        final MainActivity login = typeLogin("doctor@city.example", "secret", 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class).setup();
        settle();
        screen.get().findViewById(R.id.ivAmbulance).performClick();
        // The tab is tapped twice, yet the single count asserted below shows a repeated tap does
        // not add a second poller.
        screen.get().findViewById(R.id.ivAmbulance).performClick();
        settle();
        // Clearing the counters makes the next count cover one 5 s poll only.
        backend.calls.clear();
        poll();
        assertEquals(1, (int) backend.calls.get("aom_ambulances"));
        // After pause, stop and destroy, no further aom_ambulances call may be made.
        screen.pause().stop().destroy();
        backend.calls.clear();
        poll();
        assertNull(backend.calls.get("aom_ambulances"));
    }

    @Test
    public void detailsShowStaffEquipmentSpeedAndTimes() {
        MapActivity map = signIn("doctor@city.example", 0);
        View view = home(map).getView();
        assertEquals("At scene (AOC)", text(view, R.id.tvStatus));
        assertEquals("REQ-00101", text(view, R.id.tvReferenceID));
        assertEquals("Keep oxygen on", text(view, R.id.tvDoctorNote));
        assertEquals(3, ((LinearLayout) view.findViewById(R.id.llStaffIcon)).getChildCount());
        assertEquals(2, ((LinearLayout) view.findViewById(R.id.llEquipmentIcon)).getChildCount());
        // The speed is compared by its ending, and its orange colour is checked as well; the
        // arrival estimate before it is left out.
        assertTrue(text(view, R.id.tvAmbSpeed).endsWith("90.00 km/h "));
        assertEquals(map.getColor(R.color.color_orange), ((TextView) view.findViewById(R.id.tvAmbSpeed)).getCurrentTextColor());
        assertEquals(" 08:15:00", text(view, R.id.tvDepartureTime));
        assertEquals("Leaving scene", ((TextView) view.findViewById(R.id.btnChangeStatus)).getText().toString());
    }

    @Test
    public void standingAmbulanceHasNoArrivalAndSeverityOneItsOwnColour() throws Exception {
        grantLocation();
        // The first request is edited before sign-in, so the very first status replies already
        // carry speed 0 and severity level 1.
        backend.data.getJSONArray("requests").getJSONObject(0).put("speed", 0).put("severity_level", 1);
        MapActivity map = signIn("doctor@city.example", 0);
        assertStandingWithSeverityOne(home(map).getView());
        // The map detail screen is checked with the same rules, so both screens must treat a
        // standing ambulance alike.
        map.findViewById(R.id.ivMap).performClick();
        settle();
        assertStandingWithSeverityOne(fragment(map, "fragment_map_detail").getView());
    }

    static void assertStandingWithSeverityOne(View view) {
        // At speed 0 no arrival estimate is computed: the text shows "N/A Min" before "0.00 km/h
        // ".
        assertEquals("N/A Min 0.00 km/h ", text(view, R.id.tvAmbSpeed));
        assertEquals("N/A", text(view, R.id.tvArrivalTime));
        assertEquals(view.getContext().getColor(R.color.color_severity_level_1),
                ((GradientDrawable) view.findViewById(R.id.ivSeverity).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void nextStatusIsShownAfterTheTap() throws Exception {
        MapActivity map = signIn("doctor@river.example", 0);
        View view = home(map).getView();
        view.findViewById(R.id.btnChangeStatus).performClick();
        settle();
        // This user's request is the second entry in backend data; after the tap its state_num
        // must be 2 on the backend as well as shown on screen.
        assertEquals(2, backend.data.getJSONArray("requests").getJSONObject(1).getInt("state_num"));
        assertEquals("Leaving hospital (doctor)", text(view, R.id.tvStatus));
    }

    @Test
    public void staffCallEndsAtTheVoipLicenceRefusal() {
        // startApp stores the VoIP domain and licence that VoipCallService reads when it starts.
        startApp();
        MapActivity map = signIn("nurse@river.example", 1);
        Robolectric.buildService(VoipCallService.class).create().startCommand(0, 1);
        settle();
        // CALL_PHONE is granted before the tap, so the call goes ahead without a permission
        // prompt.
        grantPermission(android.Manifest.permission.CALL_PHONE);
        home(map).getView().findViewById(R.id.ivCall).performClick();
        ListView staff = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvStaffList);
        assertEquals(3, staff.getAdapter().getCount());
        assertEquals("Niran Tong", ((com.braritro.aom.models.Staff) staff.getAdapter().getItem(0)).getName());
        // Picking the first staff row must start AudioCallActivity, which shows the number 2006.
        shadowOf(staff).performItemClick(0);
        AudioCallActivity call = next(map, AudioCallActivity.class);
        assertEquals("2006", text(call.getWindow().getDecorView(), R.id.tvNumber));
        settle();
        // The licence refusal ends the call on its own: an "Ended" toast, and the call screen
        // finishes.
        assertEquals("Ended", latestToast());
        assertTrue(call.isFinishing());
    }

    @Test
    public void voipRegistrationMeetsTheLicenceRefusal() {
        startApp();
        signIn("doctor@city.example", 0);
        Robolectric.buildService(VoipCallService.class).create().startCommand(0, 1);
        // The account exists right after the service starts, before any reply; only after settle
        // is the registration refused, and no phone is set up.
        assertNotNull(Const.voipHelper.account);
        settle();
        assertTrue(latestToast().startsWith("Licence key refused"));
        assertNull(Const.voipHelper.phone);
    }

    @Test
    public void scannedCodeAddsTheStaffMember() throws Exception {
        MapActivity map = signIn("doctor@city.example", 0);
        View view = home(map).getView();
        view.findViewById(R.id.btnScanCode).performClick();
        Intent scan = shadowOf(map).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scanner's result is faked with an employee code. The backend's staff list then gains
        // a fourth entry (2), and the home screen shows four staff icons instead of three.
        shadowOf(map).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "EMP-1002"));
        settle();
        assertEquals(2, backend.data.getJSONArray("requests").getJSONObject(0).getJSONArray("staff").getInt(3));
        assertEquals(4, ((LinearLayout) view.findViewById(R.id.llStaffIcon)).getChildCount());
    }

    @Test
    public void textNoteIsListedAfterSaving() throws Exception {
        // Spinner position 2 signs in the EMS user, whose name appears as the note's author.
        MapActivity map = signIn("ems@city.example", 2);
        final View view = home(map).getView();
        view.findViewById(R.id.ivOpenNote).performClick();
        view.findViewById(R.id.ivAddNote).performClick();
        // The dialog's detail choice opens the inline text editor, which must then be visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivAddNoteDetail).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.llAddNoteView).getVisibility());
        ((EditText) view.findViewById(R.id.etNote)).setText("Patient stable");
        view.findViewById(R.id.tvNoteSave).performClick();
        final ListView notes = (ListView) view.findViewById(R.id.lvNote);
        // Saving and reloading the list happen on reply threads, so the test waits for the row
        // rather than relying on a fixed settle.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notes.getAdapter().getCount() == 1;
            }
        });
        View row = notes.getAdapter().getView(0, null, notes);
        assertEquals("Document 1", text(row, R.id.tvNoteLabel));
        assertEquals("EMS staff:Krit Dee", text(row, R.id.tvNoteCreated));
        // a cancelled draft is cleared and the Save label stays
        view.findViewById(R.id.ivAddNote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivAddNoteDetail).performClick();
        ((EditText) view.findViewById(R.id.etNote)).setText("Draft");
        // Cancel must empty the editor and leave the button labelled Save, not in an edit state.
        view.findViewById(R.id.tvNoteCancel).performClick();
        assertEquals("", text(view, R.id.etNote));
        assertEquals(map.getString(R.string.text_save), text(view, R.id.tvNoteSave));
        // the list stops refreshing once the ambulance screen is left
        map.findViewById(R.id.ivSetting).performClick();
        settle();
        backend.calls.clear();
        // The wait is real time, not looper time, and just over 5 s, so a refresh still running
        // after the screen was left would show up as a get_note call.
        Thread.sleep(5200);
        settle();
        assertNull(backend.calls.get("get_note"));
    }

    @Test
    public void checkInAndOut() throws Exception {
        MapActivity map = onCheckInScreen("doctor@hill.example");
        View view = fragment(map, "fragment_check_in_out").getView();
        assertEquals("Hill Clinic", text(view, R.id.tvHospitalNameBottom));
        assertEquals("Doctor", text(view, R.id.etUserType));
        view.findViewById(R.id.ivCheckIn).performClick();
        settle();
        // Check-in and check-out are checked both on the backend (is_online 1, then 0) and by
        // which of the two panels is visible.
        assertEquals(1, backend.user("11").getInt("is_online"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.llCheckOut).getVisibility());
        view.findViewById(R.id.ivCheckOut).performClick();
        settle();
        assertEquals(0, backend.user("11").getInt("is_online"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.llCheckIn).getVisibility());
        // the clock stops with the screen
        map.findViewById(R.id.ivSetting).performClick();
        settle();
        ((TextView) view.findViewById(R.id.tvCurrentDateStatus)).setText("");
        Thread.sleep(2500);
        settle();
        assertEquals("", text(view, R.id.tvCurrentDateStatus));
    }

    @Test
    public void mapDetailDrawsTheMarkerAndTheRoute() {
        // The location grant comes before sign-in, so the map detail screen can place its markers
        // without a permission request.
        grantLocation();
        MapActivity map = signIn("doctor@city.example", 0);
        map.findViewById(R.id.ivMap).performClick();
        settle();
        MapDetailFragment detail = fragment(map, "fragment_map_detail");
        GoogleMap googleMap = mapOf(detail);
        assertEquals(3, googleMap.markers.size());
        assertEquals(13.74, googleMap.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("Destination", googleMap.markers.get(2).getTitle());
        assertEquals(1, googleMap.polylines.size());
        // The 1e-5 tolerance equals one unit of the encoded polyline's precision, so the route
        // must start at the decoded first point.
        assertEquals(13.7367, googleMap.polylines.get(0).getPoints().get(0).latitude, 1e-5);
        assertEquals(100.53, googleMap.polylines.get(0).getPoints().get(googleMap.polylines.get(0).getPoints().size() - 1).longitude, 1e-5);
        assertEquals("A City Hospital", text(detail.getView(), R.id.tvHospitalA));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletMapAsksForLocationAndShowsTheAmbulanceOnceGranted() {
        MapActivity map = signIn("doctor@city.example", 0);
        MapFragment mapFragment = fragment(map, "fragment_map");
        // Before the grant, no location dialog may be showing on the tablet map.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        grantLocation();
        // The app's own permission request is reused, so the answer carries its code and its
        // permissions, with one grant for each of the two permissions passed back.
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(1, mapOf(mapFragment).markers.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void navigationOpensGoogleMaps() {
        MapActivity map = signIn("doctor@city.example", 0);
        Intent navigation = new Intent(Intent.ACTION_VIEW).setPackage("com.google.android.apps.maps");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        info.activityInfo.name = "Navigation";
        // Registering a handler for the navigation intent lets the app find Google Maps installed
        // and start it.
        shadowOf(map.getPackageManager()).addResolveInfoForIntent(
                navigation.setData(Uri.parse("google.navigation:q=13.745,100.53")), info);
        map.findViewById(R.id.ivNavigation).performClick();
        // The navigation target carries the request's destination coordinates.
        assertEquals("google.navigation:q=13.745,100.53", shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachSettingsRowOpensItsScreen() {
        MapActivity map = signIn("doctor@city.example", 0);
        // The tags follow rows 0 to 2 in order; row 3 is logout, whose icon is checked inside the
        // loop and which is never clicked here.
        String[] tags = {"fragment_profile", "fragment_language_Settting", "fragment_notification"};
        for (int row = 0; row < tags.length; row++) {
            // Settings is reopened on each pass, because clicking a row replaces it with the row's
            // screen.
            map.findViewById(R.id.ivSetting).performClick();
            settle();
            // The active tab is fully opaque and the ambulance tab dimmed to 0.6.
            assertEquals(255, ((ImageView) map.findViewById(R.id.ivSetting)).getImageAlpha());
            assertEquals(0.6f, map.findViewById(R.id.ivAmbulance).getAlpha(), 0);
            ListView list = (ListView) fragment(map, "fragment_setting").getView().findViewById(R.id.lvSetting);
            assertEquals(R.mipmap.log_out, list.getItemAtPosition(3));
            shadowOf(list).performItemClick(row);
            settle();
            fragment(map, tags[row]);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileUpdateWithAPictureIsStored() throws Exception {
        // The native graphics cache is filled on the main thread before images are drawn (see
        // AppTest).
        warmUpNativeGraphics();
        MapActivity map = signIn("doctor@city.example", 0);
        map.loadProfileFragment();
        settle();
        ProfileFragment profile = fragment(map, "fragment_profile");
        View view = profile.getView();
        assertEquals("Anan", text(view, R.id.etFName));
        // The first tap on the edit icon makes the profile editable; the second tap saves it.
        view.findViewById(R.id.ivEdit).performClick();
        grantPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        grantPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grantPermission(android.Manifest.permission.CAMERA);
        view.findViewById(R.id.ivProfile).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the picker dialog chooses the gallery, whose intent must be
        // ACTION_PICK.
        shadowOf(choose.getListView()).performItemClick(0);
        Intent gallery = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = imageFile();
        shadowOf(map).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The gallery answer starts the crop, which is then answered with a second temp picture.
        returnCrop(map, imageFile());
        ((EditText) view.findViewById(R.id.etFName)).setText("Arun");
        view.findViewById(R.id.ivEdit).performClick();
        settle();
        assertEquals("Profile updated", latestToast());
        assertEquals("Arun", prefs().getString("first_name", null));
        assertEquals("Arun", backend.user("1").getString("first_name"));
        // The stored picture must be a file the backend serves under /files/.
        assertTrue(prefs().getString("picture", "").startsWith(backend.url() + "/files/"));
    }

    @Test
    public void switchChangeSavesAllFourFlagsAndAFlagChangesTheLanguage() throws Exception {
        // The flag click below changes the process-wide default locale, so it is restored in
        // finally; otherwise later tests would run in Thai.
        Locale locale = Locale.getDefault();
        try {
            MapActivity map = signIn("doctor@city.example", 0);
            map.loadLanguageFragment();
            settle();
            LanguageSettingFragment language = fragment(map, "fragment_language_Settting");
            CheckBox glass = (CheckBox) language.getView().findViewById(R.id.cbGlassOnline);
            assertTrue(glass.isChecked());
            // One switch change sends all four flags: only the glass flag turns 0, the other three
            // stay 1, and the local preference follows.
            glass.performClick();
            settle();
            JSONObject user = backend.user("1");
            assertEquals(0, user.getInt("aom_glass_online"));
            assertEquals(1, user.getInt("aom_operation_status_change"));
            assertEquals(1, user.getInt("aom_accident_scene"));
            assertEquals(1, user.getInt("aom_monitor_online"));
            assertFalse(prefs().getBoolean("onlineGlassNotification", true));
            LinearLayout flags = (LinearLayout) language.getView().findViewById(R.id.llLanguage);
            // The second flag selects Thai, and the screen restarts itself: it finishes and starts
            // a new MapActivity.
            flags.getChildAt(1).performClick();
            assertEquals("th", prefs().getString("generalLanguage", null));
            assertEquals("th", Locale.getDefault().getLanguage());
            assertTrue(map.isFinishing());
            assertEquals(MapActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void notificationsAreGroupedByDay() {
        MapActivity map = signIn("doctor@river.example", 0);
        // The status change adds a notification dated today, which produces the "Today" group.
        home(map).getView().findViewById(R.id.btnChangeStatus).performClick();
        settle();
        map.loadNotificationFragment();
        settle();
        ListView list = (ListView) fragment(map, "fragment_notification").getView().findViewById(R.id.lvNotification);
        ListAdapter adapter = list.getAdapter();
        String[] expected = {"Today", "River Transfer: Leaving hospital", "2026-12-02", "River Transfer: Assigned"};
        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = adapter.getView(i, null, list);
            boolean header = adapter.getItemViewType(i) == 0;
            // Headers (view type 0) and entries alternate, so even positions must be headers;
            // entries hold text before the state, so only their endings are compared.
            assertEquals(i % 2 == 0, header);
            String shown = text(row, header ? R.id.tvDate : R.id.tvState);
            assertTrue(shown, header ? shown.equals(expected[i]) : shown.endsWith(" " + expected[i]));
        }
        // a failed page takes its progress bar away
        backend.stop();
        // Scrolling to the end (first visible 0, 3 visible of 4 rows) asks for the next page;
        // after the failure its progress bar must be gone.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 3, 4);
        settle();
        assertEquals(View.GONE, fragment(map, "fragment_notification").getView().findViewById(R.id.progrssBar).getVisibility());
    }

    @Test
    public void logoutChecksOutFirstAndClearsTheSession() throws Exception {
        MapActivity map = onCheckInScreen("doctor@hill.example");
        // Checking in first means logout has to check out before clearing the session.
        fragment(map, "fragment_check_in_out").getView().findViewById(R.id.ivCheckIn).performClick();
        settle();
        map.findViewById(R.id.ivSetting).performClick();
        settle();
        shadowOf((ListView) fragment(map, "fragment_setting").getView().findViewById(R.id.lvSetting)).performItemClick(3);
        settle();
        assertEquals(0, backend.user("11").getInt("is_online"));
        // Logout removes the backend token and resets the stored user_id to 0, then the login
        // screen opens.
        assertFalse(backend.user("11").has("token"));
        assertEquals(0, prefs().getInt("user_id", -1));
        next(map, MainActivity.class);
    }

    @Test
    public void profileLogOutClearsTheSession() {
        MapActivity map = signIn("doctor@city.example", 0);
        map.loadProfileFragment();
        settle();
        fragment(map, "fragment_profile").getView().findViewById(R.id.tvLogout).performClick();
        settle();
        assertEquals(0, prefs().getInt("user_id", -1));
        next(map, MainActivity.class);
    }

    @Test
    public void tappedPushShowsItsMessage() {
        signIn("doctor@city.example", 0);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .setAction("OPEN_PUSH").putExtra(Const.Params.MESSAGE, "Rescue One: At hospital");
        // A new MapActivity opened by the push intent shows the message as a toast.
        Robolectric.buildActivity(MapActivity.class, push).setup();
        assertEquals("Rescue One: At hospital", latestToast());
    }

    @Test
    public void forcedUpdateOpensTheDialogAndInvalidSessionTheLogin() throws Exception {
        MapActivity map = signIn("doctor@city.example", 0);
        // Raising the required version above the app's makes the next status poll open the update
        // dialog.
        backend.data.put("min_app_version", "2.0");
        poll();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(map.getString(R.string.text_update_message), dialogMessage());
        backend.data.put("min_app_version", "1.0");
        // The version is lowered again so only the session check applies; a different token
        // invalidates the stored session, and the next poll clears it and returns to login.
        backend.user("1").put("token", "signed-in-elsewhere");
        poll();
        assertEquals(0, prefs().getInt("user_id", -1));
        next(map, MainActivity.class);
    }

    static void grantPermission(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    static void locationAt(double lat, double lng) {
        android.location.LocationManager manager = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The GPS provider is enabled and given a fix stamped with the current time, which becomes
        // the location the app reads as last known.
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location);
    }

    /** A located user signed in, with the check-in screen opened from the bottom bar. */
    static MapActivity onCheckInScreen(String email) {
        grantLocation();
        // The fixed location is set before sign-in, so the check-in screen starts with a position.
        locationAt(13.7, 100.5);
        MapActivity map = signIn(email, 0);
        map.findViewById(R.id.ivCheckin).performClick();
        settle();
        return map;
    }

    static String dialogMessage() {
        // The message is read from android.R.id.message in the latest dialog's window.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    static GoogleMap mapOf(Fragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.fragmentMap)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        settle();
        return map[0];
    }
}
