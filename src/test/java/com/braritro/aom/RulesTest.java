/*
 * Exercises the app's parsing, login, map, request-status, calling, note, check-in, profile,
 * notification and route code under Robolectric, against a local backend whose JSON `data` each
 * test seeds or changes and then reads back. Parsing is tested directly through ParseContent on
 * hand-built replies. The screen tests sign in, click views and then call settle() before checking
 * anything that depends on a server reply, because the app's requests finish off the test's own
 * flow. State is shared through backend.data, prefs() and static Const fields, so several tests
 * clear prefs or set those fields before they build the next activity.
 */
package com.braritro.aom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braritro.aom.fragments.HomeFragment;
import com.braritro.aom.models.AmbulanceDetail;
import com.braritro.aom.models.Notes;
import com.braritro.aom.parse.ParseContent;
import com.braritro.aom.utils.Const;
import com.braritro.aom.utils.PathDrawOnMap;
import com.braritro.aom.utils.PreferenceHelper;
import com.braritro.aom.utils.VoipHelper;
import com.counterpath.sdk.SipConversationApi;
import com.counterpath.sdk.pb.Conversation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.Backend;

import static com.braritro.aom.JobsTest.dialogMessage;
import static com.braritro.aom.JobsTest.fragment;
import static com.braritro.aom.JobsTest.grantPermission;
import static com.braritro.aom.JobsTest.home;
import static com.braritro.aom.JobsTest.imageFile;
import static com.braritro.aom.JobsTest.locationAt;
import static com.braritro.aom.JobsTest.onCheckInScreen;
import static com.braritro.aom.JobsTest.prefs;
import static com.braritro.aom.JobsTest.returnCrop;
import static com.braritro.aom.JobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppTest {

    private static JSONObject request(Backend backend, int index) throws Exception {
        return backend.data.getJSONArray("requests").getJSONObject(index);
    }

    /**
     * Each call creates a new BaseActivity (create only, not resumed) to give ParseContent the
     * Context it shows its toasts with.
     */
    private static ParseContent parser() {
        return new ParseContent(Robolectric.buildActivity(BaseActivity.class).create().get());
    }

    @Test
    public void isSuccessToastsAnEmptyReplyAnErrorCodeAndAnErrorText() {
        ParseContent parser = parser();
        // An empty reply fails and shows the unreachable-server toast instead of raising a JSON
        // error.
        assertFalse(parser.isSuccess(""));
        assertEquals("The server could not be reached. Please try again.", latestToast());
        // Error code 5 maps to a fixed text, and that text wins over the reply's own "error"
        // string, which is why "ignored" never appears.
        assertFalse(parser.isSuccess("{\"success\":false,\"error_code\":5,\"error\":\"ignored\"}"));
        assertEquals("The current password is wrong", latestToast());
        // With no error code, the reply's "error" text is shown as it is.
        assertFalse(parser.isSuccess("{\"success\":false,\"error\":\"Server busy\"}"));
        assertEquals("Server busy", latestToast());
        assertTrue(parser.isSuccess("{\"success\":true}"));
    }

    @Test
    public void ambulanceStatusWithAndWithoutRequestAndBothHospitalKinds() throws Exception {
        ParseContent parser = parser();
        // A successful reply with no ambulance data parses to null rather than to an empty detail.
        assertNull(parser.parseAmbulanceStatus("{\"success\":true}"));
        backend.user("6").put("token", "t");
        // The reply is fetched over HTTP, so the parser sees the same body the app would get
        // rather than a hand-built one.
        String reply = readReply("aom_ambulances", "id=6&type=1&token=t");
        AmbulanceDetail detail = parser.parseAmbulanceStatus(reply);
        assertEquals(0.0, detail.getBearing(), 0);
        // The departure time keeps a leading space, so the comparison must include it.
        assertEquals(" 10:00:00", detail.getDepartureTime());
        assertEquals("River Hospital", detail.getStaffList().get(0).getName());
        assertEquals("City Hospital", detail.getStaffList().get(1).getName());
        assertEquals(1, detail.getDoctorList().size());
        assertEquals(1, detail.getHospitalList().size());
        JSONObject withOther = new JSONObject(reply);
        // Adds an "other_hospital" entry whose name is URL-encoded, to check that it is decoded
        // and appended after the listed hospital.
        withOther.getJSONObject("req").put("other_hospital", new JSONArray().put(new JSONObject()
                .put("id", 3).put("name", "Hill%20Clinic").put("address", "5").put("latitude", 1).put("longitude", 2)));
        detail = parser.parseAmbulanceStatus(withOther.toString());
        // The listed hospital stays first with getOther false, and the added one follows it with
        // getOther true.
        assertFalse(detail.getHospitalList().get(0).getOther());
        assertTrue(detail.getHospitalList().get(1).getOther());
        assertEquals("Hill Clinic", detail.getHospitalList().get(1).getName());
    }

    private String readReply(String name, String query) throws Exception {
        // Builds the URL from the backend's base address plus /aom/<name> and the raw query, with
        // no extra encoding, so the caller must pass a ready query string.
        java.net.URL url = new java.net.URL(backend.url() + "/aom/" + name + "?" + query);
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
            // The "\A" delimiter matches only the start of input, so next() returns the whole body
            // as one token; an empty body would make next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void notesNumberPhotosAndDocumentsApartAndNameTheWriter() throws Exception {
        JSONArray notes = new JSONArray();
        // The empty middle image makes that note a document, while the other two are photos.
        String[] images = {"http://x/1.png", "", "http://x/2.png"};
        // One writer type per note: 2 gives the nurse prefix and names, 5 gives "Admin" as the
        // first name, and 9 gives no type string.
        int[] types = {2, 5, 9};
        for (int i = 0; i < 3; i++) {
            notes.put(new JSONObject().put("id", i).put("user_id", 1).put("request_id", 1).put("image", images[i])
                    .put("note", "n").put("created_at", "t").put("user_type", types[i])
                    .put("nurse_first_name", "Mali").put("nurse_last_name", "Sukh"));
        }
        ArrayList<Notes> list = new ArrayList<>();
        parser().parseNotes(new JSONObject().put("notes", notes).toString(), list);
        // Photos and documents are counted separately, so the order photo, document, photo gives
        // labels Photo 1, Document 1, Photo 2.
        assertEquals("Photo 1", list.get(0).getLabel());
        assertEquals("Document 1", list.get(1).getLabel());
        assertEquals("Photo 2", list.get(2).getLabel());
        assertTrue(list.get(0).isImage);
        assertEquals("Nurse Mali Sukh", list.get(0).getUserTypeStr() + " " + list.get(0).getFirstName() + " " + list.get(0).getLastName());
        assertEquals("Admin", list.get(1).getFirstName());
        assertNull(list.get(2).getUserTypeStr());
    }

    @Test
    public void keysSkipUnknownNamesAndStopAtAMissingValue() throws Exception {
        // An unknown key first, then a stored key, then a key with no value, then a key that comes
        // after the gap.
        JSONArray keys = new JSONArray()
                .put(new JSONObject().put("key_value", "other").put("value", "x"))
                .put(new JSONObject().put("key_value", "voip_domain").put("value", "sip.example"))
                .put(new JSONObject().put("key_value", "aoc_pub_key"))
                .put(new JSONObject().put("key_value", "voip_licence").put("value", "L"));
        parser().parseKeys(new JSONObject().put("app_keys", keys).toString());
        // The key "voip_domain" is saved under the pref name "voipDomain".
        assertEquals("sip.example", prefs().getString("voipDomain", null));
        // Parsing stops at the missing value, so the licence that follows it is never saved.
        assertNull(prefs().getString("voip_licence", null));
    }

    @Test
    public void failedKeyReplyKeepsTheSplash() {
        // With the backend stopped, the key request fails; the splash must then stay open and show
        // the unreachable-server toast.
        backend.stop();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        settle();
        assertFalse(splash.isFinishing());
        assertEquals("The server could not be reached. Please try again.", latestToast());
    }

    @Test
    public void loginChecksEmailThenPasswordThenTheServer() {
        // Email is checked before password: with both empty only the email toast appears, and the
        // server is never asked.
        typeLogin("", "", 0);
        assertEquals("Please enter your email", latestToast());
        typeLogin("doctor@city.example", "", 0);
        assertEquals("Please enter your password", latestToast());
        // A complete form reaches the server, which refuses it; the login screen stays open and no
        // user_id is stored, so the default 0 comes back.
        MainActivity login = typeLogin("doctor@city.example", "secret", 1);
        settle();
        assertEquals("Wrong email, password or user type", latestToast());
        assertFalse(login.isFinishing());
        assertEquals(0, prefs().getInt("user_id", 0));
    }

    @Test
    public void repeatedLoginTapsKeepOneLocationRequestUntilTheScreenCloses() {
        grantLocation();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity login = controller.get();
        ((EditText) login.findViewById(R.id.etEmail)).setText("nobody@city.example");
        ((EditText) login.findViewById(R.id.etEPassword)).setText("secret");
        // Runs the pending main-looper work from setup and the text changes before the taps.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.btnLogin).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        ShadowLocationManager manager = shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE));
        // Two taps in a row must not add a second location listener; the HashSet counts distinct
        // listeners only.
        assertEquals(1, new HashSet<>(manager.getLocationUpdateListeners()).size());
        controller.destroy();
        // Destroying the screen must remove the listener it registered.
        assertTrue(manager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void loginSendsTheLocationOrTheFallbackAndAMissingLocationAsksForSettings() throws Exception {
        // Without location permission, login sends the fallback latitude that user 6 then holds.
        signIn("doctor@river.example", 0);
        assertEquals("13.736717", backend.user("6").getString("latitude"));
        prefs().edit().clear().commit();
        grantLocation();
        // Permission is granted but there is no fix yet, so login stops at the dialog that asks to
        // turn location on.
        typeLogin("doctor@city.example", "", 0);
        assertEquals("Location is turned off. Turn it on to share your position.", dialogMessage());
        // Once a location exists, its latitude (14.5) is what reaches the backend for user 11.
        locationAt(14.5, 101.25);
        signIn("doctor@hill.example", 0);
        assertEquals("14.5", backend.user("11").getString("latitude"));
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap so it can be compared
     * pixel by pixel with the icon the map picks.
     */
    private static Bitmap pin(Activity activity, int res) {
        Drawable drawable = activity.getDrawable(res);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The failure message joins the four inputs, for example "EMS22.2YESYES", so a failing line
     * shows which case broke.
     */
    private static void assertPin(MapActivity map, int res, String type, double speed, String online, String dbOnline) {
        AmbulanceDetail detail = new AmbulanceDetail();
        detail.setType(type);
        detail.setSpeed(speed);
        detail.setIsOnline(online);
        detail.setIsDbOnline(dbOnline);
        // sameAs compares size, config and pixels, which works only because the test runs in
        // native graphics mode and draws real pixels.
        assertTrue(type + speed + online + dbOnline, map.getMarkerIcon(detail).bitmap.sameAs(pin(map, res)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void markerIconBySpeedBandTypeAndOnlineState() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).create().get();
        // 22.2 and 25 give different EMS pins, so the EMS speed band edge lies between them; 33.4
        // picks the OTHER pin for the higher band.
        assertPin(map, R.drawable.ic_pin_ems_speed_not_over_80, "EMS", 22.2, "YES", "YES");
        assertPin(map, R.drawable.ic_pin_ems_speed_over_80, "EMS", 25, "YES", "YES");
        assertPin(map, R.drawable.ic_pin_other_speed_over_120, "OTHER", 33.4, "YES", "YES");
        assertPin(map, R.drawable.ic_pin_ref_speed_over_80, "REF", 30, "YES", "YES");
        // Online "YES" with database online "NO" gives the assigned-but-not-online pin for OTHER
        // and for BACK (which uses the REF pin), while STB falls back to the plain offline pin.
        assertPin(map, R.drawable.ic_pin_other_operation_assigned_but_not_online, "OTHER", 10, "YES", "NO");
        assertPin(map, R.drawable.ic_pin_ref_operation_assigned_but_not_online, "BACK", 10, "YES", "NO");
        assertPin(map, R.drawable.ic_pin_offline, "STB", 10, "YES", "NO");
        // Online "NO" with database online "YES" gives the online-not-assigned pin; when both are
        // "NO", EMS gets its own offline pin and IN gets the REF one.
        assertPin(map, R.drawable.ic_pin_ems_online_not_opration_assigned, "EMS", 25, "NO", "YES");
        assertPin(map, R.drawable.ic_pin_ems_offline, "EMS", 25, "NO", "NO");
        assertPin(map, R.drawable.ic_pin_ref_offline, "IN", 25, "NO", "NO");
    }

    @Test
    public void emsWithChangeHospitalPicksAHospitalFirst() throws Exception {
        MapActivity map = signIn("doctor@city.example", 0);
        View view = home(map).getView();
        view.findViewById(R.id.btnChangeStatus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Done with no hospital chosen must keep the dialog open and send nothing.
        dialog.findViewById(R.id.tvDone).performClick();
        assertTrue(dialog.isShowing());
        // Picking row 1 and then Done sends hospital 2 with its address, clears change_hospital
        // and moves the request to state 4.
        shadowOf((ListView) dialog.findViewById(R.id.lvHospital)).performItemClick(1);
        dialog.findViewById(R.id.tvDone).performClick();
        settle();
        JSONObject request = request(backend, 0);
        assertEquals(2, request.getInt("to_hospital"));
        assertEquals("9 River Lane", request.getString("destination"));
        assertEquals(0, request.getInt("change_hospital"));
        assertEquals(4, request.getInt("state_num"));
        assertEquals("B River Hospital", text(view, R.id.tvHospitalB));
    }

    @Test
    public void emsCompletesAtStateSeven() throws Exception {
        // At state 7 with no hospital change pending, the next status step completes the EMS
        // request.
        request(backend, 0).put("state_num", 7).put("change_hospital", 0);
        MapActivity map = signIn("doctor@city.example", 0);
        View view = home(map).getView();
        view.findViewById(R.id.btnChangeStatus).performClick();
        settle();
        assertEquals(1, request(backend, 0).getInt("aom_complete"));
        // After completion both the change and the cancel buttons are disabled.
        assertFalse(view.findViewById(R.id.btnChangeStatus).isEnabled());
        assertFalse(view.findViewById(R.id.btnCancelStatus).isEnabled());
    }

    @Test
    public void referralCompletesAtStateFiveAndBackMovesOneBack() throws Exception {
        // A referral request (index 1) completes at state 5, not 7.
        request(backend, 1).put("state_num", 5);
        MapActivity map = signIn("doctor@river.example", 0);
        View view = home(map).getView();
        // Back lowers the state by one, from 5 to 4, and does not complete the request.
        view.findViewById(R.id.btnBackStatus).performClick();
        settle();
        assertEquals(4, request(backend, 1).getInt("state_num"));
        assertEquals(0, request(backend, 1).optInt("aom_complete"));
        request(backend, 1).put("state_num", 5);
        // After the state is put back to 5 on the backend, poll() lets the app see it before the
        // next tap; without it the tap would act on state 4.
        poll();
        view.findViewById(R.id.btnChangeStatus).performClick();
        settle();
        assertEquals(1, request(backend, 1).getInt("aom_complete"));
    }

    @Test
    public void cancelledRequestLeavesThePlainMap() throws Exception {
        MapActivity map = signIn("doctor@river.example", 0);
        // Cancelling marks the request cancelled on the backend, clears the map's ambulanceDetail
        // and falls back to the plain map fragment with the no-request toast.
        home(map).getView().findViewById(R.id.btnCancelStatus).performClick();
        settle();
        assertTrue(request(backend, 1).getBoolean("cancelled"));
        assertNull(map.ambulanceDetail);
        fragment(map, "simple_fragment_map");
        assertEquals("No request found", latestToast());
    }

    @Test
    public void staffWithoutNumberGivesAToastAndNoVoipGivesTheDisabledDialog() {
        MapActivity city = signIn("doctor@city.example", 0);
        home(city).getView().findViewById(R.id.ivCall).performClick();
        // The city doctor's first staff member has no VoIP number, so picking them ends with a
        // toast instead of a call.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvStaffList)).performItemClick(0);
        assertEquals("This staff member has no VoIP number", latestToast());
        // Prefs are cleared so the second sign-in starts without the first user's stored data.
        prefs().edit().clear().commit();
        grantPermission(android.Manifest.permission.CALL_PHONE);
        MapActivity river = signIn("doctor@river.example", 0);
        home(river).getView().findViewById(R.id.ivCall).performClick();
        // The river doctor's staff member has a number, but the account has VoIP off, so a dialog
        // is shown instead.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvStaffList)).performItemClick(0);
        assertEquals("VoIP calls are not enabled for your account", dialogMessage());
    }

    @Test
    public void incomingCallAsksAndDecliningEndsIt() {
        JobsTest.startApp();
        signIn("doctor@city.example", 0);
        Robolectric.buildService(VoipCallService.class).create().startCommand(0, 1);
        settle();
        // AudioCallActivity reads the active conversation and the new-conversation event from
        // Const when it starts, so both must be set before it is built.
        Const.activeConversation = SipConversationApi.get(Const.voipHelper.account).newConversation();
        Const.newConversationEvent = new Conversation.ConversationEvents.NewConversationEvent(1200, "sip:1003@voip.city.example", "");
        AudioCallActivity call = Robolectric.buildActivity(AudioCallActivity.class).setup().get();
        // The remote address is not a known staff number, so the prompt shows the SIP address and
        // the name falls back to "Unknown number".
        assertEquals("Incoming call from sip:1003@voip.city.example", dialogMessage());
        assertEquals("Unknown number", text(call.getWindow().getDecorView(), R.id.tvName));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(call.isFinishing());
        assertNull(Const.activeConversation);
    }

    @Test
    public void voipWithoutNumberOrDomainRegistersNoAccount() {
        // A helper built with no stored VoIP number or domain must refuse to register, toast, and
        // leave account null.
        VoipHelper helper = new VoipHelper(RuntimeEnvironment.getApplication());
        helper.onRegister();
        assertEquals("Domain or Username not found!", latestToast());
        assertNull(helper.account);
    }

    @Test
    public void photoNoteIsTakenCroppedUploadedAndShown() throws Exception {
        // A camera feature and the three permissions are set first so that the image tap starts
        // the capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        grantPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        grantPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grantPermission(android.Manifest.permission.CAMERA);
        MapActivity map = signIn("doctor@city.example", 0);
        final View view = home(map).getView();
        view.findViewById(R.id.ivOpenNote).performClick();
        view.findViewById(R.id.ivAddNote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivAddNoteImage).performClick();
        Intent camera = shadowOf(map).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A RESULT_OK with null data stands for a taken photo, after which returnCrop hands back
        // the cropped file.
        shadowOf(map).receiveResult(camera, Activity.RESULT_OK, null);
        returnCrop(map, imageFile());
        final ListView notes = (ListView) view.findViewById(R.id.lvNote);
        // The upload and the list reload finish after the crop, so the test waits until the list
        // holds the one note.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notes.getAdapter().getCount() == 1;
            }
        });
        assertEquals("Photo 1", text(notes.getAdapter().getView(0, null, notes), R.id.tvNoteLabel));
        // The stored image URL points at the backend's /files/ path, showing the photo was
        // uploaded rather than kept local.
        assertTrue(((Notes) notes.getAdapter().getItem(0)).getImages().startsWith(backend.url() + "/files/"));
        shadowOf(notes).performItemClick(0);
        // Tapping a photo note opens a dialog with the image view shown.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ivImage).getVisibility());
        view.findViewById(R.id.tvBack).performClick();
    }

    @Test
    public void emptyNoteIsRefused() {
        MapActivity map = signIn("doctor@city.example", 0);
        View view = home(map).getView();
        // Saving an empty note toasts at once; the settle() after it shows that no request left
        // for the backend either.
        view.findViewById(R.id.tvNoteSave).performClick();
        assertEquals("Please write a note", latestToast());
        settle();
        assertFalse(backend.data.has("notes"));
    }

    @Test
    public void checkInNeedsALocationAndTheHospitalsRoomOnline() throws Exception {
        grantLocation();
        MapActivity hill = signIn("doctor@hill.example", 0);
        // The hill doctor has permission but no fix, so opening check-in raises the location
        // dialog.
        hill.findViewById(R.id.ivCheckin).performClick();
        settle();
        assertEquals("Location is turned off. Turn it on to share your position.", dialogMessage());
        // Tapping check in with no known position toasts instead of calling the server.
        fragment(hill, "fragment_check_in_out").getView().findViewById(R.id.ivCheckIn).performClick();
        assertEquals("Your location is not known yet", latestToast());
        prefs().edit().clear().commit();
        locationAt(13.75, 100.5);
        // Marking user 6 online fills the hospital's room, so the river nurse (user 7) is refused
        // and stays offline.
        backend.user("6").put("is_online", 1);
        MapActivity river = signIn("nurse@river.example", 1);
        river.findViewById(R.id.ivCheckin).performClick();
        settle();
        fragment(river, "fragment_check_in_out").getView().findViewById(R.id.ivCheckIn).performClick();
        settle();
        // showedToast checks every toast shown so far, since a later toast may replace this one as
        // the latest.
        assertTrue(ShadowToast.showedToast("Check in or out failed: the hospital may have reached its limit of staff online"));
        assertEquals(0, backend.user("7").optInt("is_online"));
    }

    @Test
    public void checkOutIsIgnoredWithARequestAndDutyTimeCounts() throws Exception {
        // The check-in time is 125 minutes ago in the server's date format, so duty time must read
        // 2h 5min (125 = 2 × 60 + 5).
        String checkIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 125 * 60000L));
        backend.user("1").put("is_online", 1).put("current_check_in", checkIn);
        MapActivity map = onCheckInScreen("doctor@city.example");
        final View view = fragment(map, "fragment_check_in_out").getView();
        // The duty time is filled in after the screen loads, so the test waits for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(view, R.id.tvDurationOfDuty).equals("2h 5min");
            }
        });
        // The city doctor still has a request, so check out is ignored and the backend keeps
        // is_online at 1.
        view.findViewById(R.id.ivCheckOut).performClick();
        settle();
        assertEquals(1, backend.user("1").getInt("is_online"));
    }

    @Test
    public void profileChecksInOrderAndAWrongCurrentPasswordIsRefused() throws Exception {
        MapActivity map = signIn("doctor@city.example", 0);
        map.loadProfileFragment();
        settle();
        View view = fragment(map, "fragment_profile").getView();
        view.findViewById(R.id.ivEdit).performClick();
        // Each row is field name, value, expected toast; a null toast only fills the field so that
        // the next check can be reached, which shows the order first name, email, VoIP number,
        // then current password for a new password.
        String[][] steps = {{"etFName", "", "Please enter your first name"}, {"etFName", "Anan", null},
                {"etprofileEmail", "", "Please enter your email"}, {"etprofileEmail", "doctor@city.example", null},
                {"etVoipNo", "", "Please enter your VoIP number"}, {"etVoipNo", "1001", null},
                {"etNewPassword", "better", "Please enter your current password to set a new one"}};
        for (String[] step : steps) {
            // Resolves the field name in the row to its view id at run time.
            int id = map.getResources().getIdentifier(step[0], "id", map.getPackageName());
            ((EditText) view.findViewById(id)).setText(step[1]);
            if (step[2] != null) {
                view.findViewById(R.id.ivEdit).performClick();
                assertEquals(step[2], latestToast());
            }
        }
        ((EditText) view.findViewById(R.id.etOldPassword)).setText("wrong");
        view.findViewById(R.id.ivEdit).performClick();
        settle();
        assertTrue(ShadowToast.showedToast("The current password is wrong"));
        assertEquals("Profile could not be updated", latestToast());
        assertEquals("secret", backend.user("1").getString("password"));
    }

    @Test
    public void notificationsLoadTenAtATimeAndMoreOnScroll() throws Exception {
        JSONArray all = backend.data.getJSONArray("notifications");
        for (int i = 0; i < 12; i++) {
            // Twelve extra notifications for hospital 3; the hour is "1" plus i % 10, so i = 0 and
            // i = 10 both give 10:00:00.
            all.put(new JSONObject().put("notification_id", 100 + i).put("hospital_id", 3).put("type", 3)
                    .put("ambulance_name", "").put("message", "Glass online " + i).put("created_at", "2026-11-30 1" + (i % 10) + ":00:00"));
        }
        MapActivity map = signIn("doctor@hill.example", 0);
        map.loadNotificationFragment();
        settle();
        ListView list = (ListView) fragment(map, "fragment_notification").getView().findViewById(R.id.lvNotification);
        // The first load must hold 11 rows.
        assertEquals(11, list.getAdapter().getCount());
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reporting the last row as visible (first 0, 10 visible, 11 total) starts the next page
        // load.
        scroll.onScroll(list, 0, 10, 11);
        settle();
        assertEquals(13, list.getAdapter().getCount());
        // After the second page the list holds 13 rows, and row 12 carries the message for i = 0.
        assertTrue(text(list.getAdapter().getView(12, null, list), R.id.tvState).endsWith("Glass online 0"));
        // Row 0 and row 11 use different view types, so the adapter mixes two kinds of row.
        assertEquals(0, ((android.widget.ListAdapter) list.getAdapter()).getItemViewType(0));
        assertEquals(1, ((android.widget.ListAdapter) list.getAdapter()).getItemViewType(11));
    }

    @Test
    public void routeIsDecodedFromTheEncodedPolylineAndAFailedReplyGivesNone() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).create().get();
        final List<PolylineOptions> results = new ArrayList<>();
        // The callback records every result in call order, null results included, so each reply
        // below can be checked by index.
        PathDrawOnMap path = new PathDrawOnMap(map, new PathDrawOnMap.GetResultFromPathDraw() {
            public void getPathResult(PolylineOptions polylineOptions) {
                results.add(polylineOptions);
            }
        });
        JSONObject step = new JSONObject().put("polyline", new JSONObject().put("points", "_p~iF~ps|U_ulLnnqC_mqNvxq`@"));
        JSONObject leg = new JSONObject().put("steps", new JSONArray().put(step));
        // A reply with one route, one leg and one step whose encoded polyline must decode to the
        // three points checked below.
        path.onTaskCompleted(new JSONObject().put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg)))).toString(), 12);
        // A null reply and an empty routes array must each still call back, with null.
        path.onTaskCompleted(null, 12);
        path.onTaskCompleted("{\"routes\":[]}", 12);
        List<LatLng> points = results.get(0).getPoints();
        // The decoded path has exactly the step's three points, checked against fixed coordinates
        // to 1e-9.
        assertEquals(3, points.size());
        assertEquals(38.5, points.get(0).latitude, 1e-9);
        assertEquals(-120.95, points.get(1).longitude, 1e-9);
        assertEquals(43.252, points.get(2).latitude, 1e-9);
        assertNull(results.get(1));
        assertNull(results.get(2));
    }
}
