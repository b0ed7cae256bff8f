/*
 * Persists the signed-in user's profile, session, hospital assignment, notification toggles and
 * VoIP settings in one private SharedPreferences store, and reads them back with fixed defaults.
 * Each setter opens its own editor, writes one key and calls apply(), so a getter called right
 * afterwards already sees the new value while the disk write finishes in the background. A getter
 * never fails on a missing key and returns that key's default instead: 0, false, null, "", "0" or
 * "0.0" depending on the key. Int flags for notifications and VoIP become booleans on write, and
 * coordinates are narrowed to float. clearData resets only the session-related keys and leaves the
 * rest in place.
 */
package com.braritro.aom.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceHelper {

	/**
	 * Every accessor goes through this one store, opened in the constructor; a helper never reads
	 * or writes a private copy of any value.
	 */
	private SharedPreferences app_prefs;
	/**
	 * These strings are the on-disk key names, so changing one makes values saved under the old
	 * text unreachable, and a getter falls back to its default.
	 */
	private final String DEVICE_TOKEN = "device_token";
	private final String SESSION_TOKEN = "session_token";
	private final String APP_VERSION = "app_version";
	private final String USER_ID = "user_id";
	private final String EMAIL = "email";
	private final String USER_TYPE = "user_type";
	private final String REQUEST_ID = "request_id";
	private final String QR_CODE_LOGIN = "qr_code_login";
	private final String IS_ONLINE = "is_online";
	private final String HOSPITAL_NAME = "hospital_name";
	private final String HOSPITAL_ADDRESS = "hospital_address";
	private final String HOSPITAL_ID = "hospital_id";
	private final String HOSPITAL_LATITUDE = "hospital_latitude";
	private final String HOSPITAL_LONGITUDE = "hospital_longitude";
	private final String LAST_LOGIN = "last_login";
	private final String LAST_CHECK_IN = "last_check_in";
	private final String LAST_CHECK_OUT = "last_check_out";
	private final String CURRENT_CHECK_IN = "current_check_in";
	private final String PHONE = "phone";
	/**
	 * The key text is spelled exactly as shown; existing saved data is only found under this
	 * literal.
	 */
	private final String SPECIALIZATION_IN = "speciallization_in";
	private final String OPERATION_COUNT = "operation_count";
	private final String UPDATE_AT = "updated_at";
	private final String USER_PICTURE = "picture";
	private final String FIRST_NAME = "first_name";
	private final String LAST_NAME = "last_name";
    // notification management
    private final String GENERAL_LANGUAGE = "generalLanguage";
    /**
     * The notification keys below hold booleans, but their setters take an int flag that is
     * compared to 1.
     */
    private final String ACNS_NOTIFICATION = "acnsNotification";
    private final String AMBULANCE_ONLINE_NOTIFICATION = "onlineNotification";
    private final String GLASS_ONLINE_NOTIFICATION = "onlineGlassNotification";
    private final String MONITOR_ONLINE_NOTIFICATION = "onlineMonitorNotification";
    private final String OPERATION_STATUS_NOTIFICATION = "statusNotification";
	private final String ACCIDENT_NOTIFICATION = "accidentNotification";
	private final String SHOW_ONLINE_AMBULANCE = "showOnlineAmbulance";
    private final String GENDER = "gender";
    private final String VOIP_NO = "voip_no";
	//voip keys
	private final String AOC_PUB = "AOCPub";
	private final String AOC_SUB = "AOCSub";
	private final String AOC_SEC = "AOCSec";
	private final String VOIP_USER_NAME = "voip_username";
	private final String VOIP_PASSWORD = "voip_password";
	private final String VOIP_LICENCE = "voip_licence";
	private final String VOIP_DOMAIN = "voipDomain";
	private final String IS_VOIP = "isVoip";

	/**
	 * Helpers created with the same name share one underlying store within the process, because
	 * getSharedPreferences returns a shared instance per name. MODE_PRIVATE keeps the file
	 * readable only by this app.
	 */
	public PreferenceHelper(Context context) {
		app_prefs = context.getSharedPreferences("Ambulance Operation Center",
				Context.MODE_PRIVATE);
	}

	/**
	 * Ids are stored as int; getUserId returns 0 when nothing was saved or after clearData, so 0
	 * acts as "no user".
	 */
	public void putUserId(int userid) {
		Editor edit = app_prefs.edit();
		edit.putInt(USER_ID, userid);
		edit.apply();
	}

	public int getUserId() {
		return app_prefs.getInt(USER_ID, 0);
	}

	public void putSessionToken(String session_token) {
		Editor edit = app_prefs.edit();
		edit.putString(SESSION_TOKEN, session_token);
		edit.apply();
	}

	/**
	 * This returns null, not "", when no token is stored, including after clearData removed it;
	 * callers must null-check.
	 */
	public String getSessionToken() {
		return app_prefs.getString(SESSION_TOKEN, null);
	}

	public void putUserEmail(String email) {
		Editor edit = app_prefs.edit();
		edit.putString(EMAIL, email);
		edit.apply();
	}

	public String getUserEmail() {
		// Email, device token, picture and last name also default to null, unlike most other
		// string getters here, which default to "".
		return app_prefs.getString(EMAIL, null);
	}

	public void putDeviceToken(String device_token) {
		Editor edit = app_prefs.edit();
		edit.putString(DEVICE_TOKEN, device_token);
		edit.apply();
	}

	public String getDeviceToken() {
		return app_prefs.getString(DEVICE_TOKEN, null);
	}

	public void putUserPicture(String picture) {
		Editor edit = app_prefs.edit();
		edit.putString(USER_PICTURE, picture);
		edit.apply();
	}

	public String getUserPicture() {
		return app_prefs.getString(USER_PICTURE, null);
	}

	public void putFirstName(String first_name) {
		Editor edit = app_prefs.edit();
		edit.putString(FIRST_NAME, first_name);
		edit.apply();
	}

	public String getFirstName() {
		// First name defaults to "" while last name defaults to null, so concatenating both can
		// produce the text "null" for a missing last name.
		return app_prefs.getString(FIRST_NAME, "");
	}

	public void putLastName(String last_name) {
		Editor edit = app_prefs.edit();
		edit.putString(LAST_NAME, last_name);
		edit.apply();
	}

	public String getLastName() {
		return app_prefs.getString(LAST_NAME, null);
	}

	public void putUserType(int user_type) {
		Editor edit = app_prefs.edit();
		edit.putInt(USER_TYPE, user_type);
		edit.apply();
	}

	public int getUserType() {
		return app_prefs.getInt(USER_TYPE, 0);
	}

	public void putRequestId(int request_id) {
		Editor edit = app_prefs.edit();
		edit.putInt(REQUEST_ID, request_id);
		edit.apply();
	}

	public int getRequestId() {
		return app_prefs.getInt(REQUEST_ID, 0);
	}

	/**
	 * This is saved as a plain int with default 0, and no boolean conversion is applied, unlike
	 * the notification flags.
	 */
	public void putQRCodeLogin(int qrcode_login) {
		Editor edit = app_prefs.edit();
		edit.putInt(QR_CODE_LOGIN, qrcode_login);
		edit.apply();

	}

	public int getQRCodeLogin() {
		return app_prefs.getInt(QR_CODE_LOGIN, 0);
	}

	/**
	 * clearData writes 0 here, which matches the default returned when the key is absent.
	 */
	public void putIsOnline(int isOnline) {
		Editor edit = app_prefs.edit();
		edit.putInt(IS_ONLINE, isOnline);
		edit.apply();
	}

	public int getIsOnline() {
		return app_prefs.getInt(IS_ONLINE, 0);
	}

	public void putHospitalId(int hospital_id) {
		Editor edit = app_prefs.edit();
		edit.putInt(HOSPITAL_ID, hospital_id);
		edit.apply();
	}

	public int getHospitalId() {
		return app_prefs.getInt(HOSPITAL_ID, 0);
	}

	public void putVoipNo(String voip_no) {
		Editor edit = app_prefs.edit();
		edit.putString(VOIP_NO, voip_no);
		edit.apply();
	}

	public String getVoipNo() {
		return app_prefs.getString(VOIP_NO, "");
	}

	public void putGender(String gender) {
		Editor edit = app_prefs.edit();
		edit.putString(GENDER, gender);
		edit.apply();
	}

	public String getGender() {
		return app_prefs.getString(GENDER, "");
	}

	public void putHospitalName(String hospital_name) {
		Editor edit = app_prefs.edit();
		edit.putString(HOSPITAL_NAME, hospital_name);
		edit.apply();
	}

	public String getHospitalName() {
		return app_prefs.getString(HOSPITAL_NAME, "");
	}

	public String getHospitalAddress() {
		return app_prefs.getString(HOSPITAL_ADDRESS, "");
	}

	public void putHospitalAddress(String hospital_address) {
		Editor edit = app_prefs.edit();
		edit.putString(HOSPITAL_ADDRESS, hospital_address);
		edit.apply();
	}

	/**
	 * The double is narrowed to float before saving, since SharedPreferences has no double type,
	 * so only about seven significant digits survive. A latitude such as 46.123456789 can come
	 * back differing from about the sixth decimal place.
	 */
	public void putHospitalLatitude(double hospital_latitude) {
		Editor edit = app_prefs.edit();
		edit.putFloat(HOSPITAL_LATITUDE, (float) hospital_latitude);
		edit.apply();
	}

	public double getHospitalLatitude() {
		// The int literal 0 widens to 0.0f, and the float read back widens to double, so an unset
		// coordinate reads as 0.0.
		return app_prefs.getFloat(HOSPITAL_LATITUDE, 0);
	}

	public void putHospitalLongitude(double hospital_longitude) {
		Editor edit = app_prefs.edit();
		edit.putFloat(HOSPITAL_LONGITUDE, (float) hospital_longitude);
		edit.apply();
	}

	public double getHospitalLongitude() {
		return app_prefs.getFloat(HOSPITAL_LONGITUDE, 0);
	}
	
	public void putLastLogin(String last_login) {
		Editor edit = app_prefs.edit();
		edit.putString(LAST_LOGIN, last_login);
		edit.apply();
	}

	public String getLastLogin() {
		return app_prefs.getString(LAST_LOGIN, "");
	}
	
	public void putLastCheckIn(String last_check_in) {
		Editor edit = app_prefs.edit();
		edit.putString(LAST_CHECK_IN, last_check_in);
		edit.apply();
	}

	public String getLastCheckIn() {
		return app_prefs.getString(LAST_CHECK_IN, "");
	}

	public void putLastCheckOut(String last_check_out) {
		Editor edit = app_prefs.edit();
		edit.putString(LAST_CHECK_OUT, last_check_out);
		edit.apply();
	}

	public String getLastCheckOut() {
		return app_prefs.getString(LAST_CHECK_OUT, "");
	}

	public void putCurrentCheckIn(String current_check_in) {
		Editor edit = app_prefs.edit();
		edit.putString(CURRENT_CHECK_IN, current_check_in);
		edit.apply();
	}

	public String getCurrentCheckIn() {
		return app_prefs.getString(CURRENT_CHECK_IN, "");
	}
	
	/**
	 * The count is kept as text, and the default "0" lets callers parse it as a number even before
	 * anything was stored.
	 */
	public void putOperationCount(String operation_count){
		Editor edit = app_prefs.edit();
		edit.putString(OPERATION_COUNT, operation_count);
		edit.apply();
	}
	
	public String getOperationCount(){
		return app_prefs.getString(OPERATION_COUNT, "0");
	}
	
	public void putPhoneNumber(String phone){
		Editor edit = app_prefs.edit();
		edit.putString(PHONE, phone);
		edit.apply();
	}
	
	public String getPhoneNumber(){
		return app_prefs.getString(PHONE, "");
	}
	
	public void putSpecializationIn(String speciallization_in){
		Editor edit = app_prefs.edit();
		edit.putString(SPECIALIZATION_IN, speciallization_in);
		edit.apply();
	}
	
	public String getSpecializationIn(){
		return app_prefs.getString(SPECIALIZATION_IN, "");
	}
	
	public void putUpdateProfileDate(String update_at){
		Editor edit = app_prefs.edit();
		edit.putString(UPDATE_AT, update_at);
		edit.apply();
	}
	
	public String getUpdateProfileDate(){
		return app_prefs.getString(UPDATE_AT, "");
	}


    // Notification management
    public void putLanguage(String language){
        Editor edit = app_prefs.edit();
        edit.putString(GENERAL_LANGUAGE, language);
        edit.apply();
    }

    public String getLanguage(){
        return app_prefs.getString(GENERAL_LANGUAGE, "");
    }

	public void putAccidentNotification(int status){
		Editor edit = app_prefs.edit();
		// Only the value 1 enables the flag; 0, 2 or -1 all store false. An unset flag reads as
		// false, so notifications are off until a setter runs.
		edit.putBoolean(ACCIDENT_NOTIFICATION, status == 1 );
		edit.apply();
	}

	public boolean getISAccidentNotification(){
		return app_prefs.getBoolean(ACCIDENT_NOTIFICATION, false);
	}

	/**
	 * The Boolean parameter is unboxed for putBoolean, so passing null throws NullPointerException
	 * instead of storing anything.
	 */
	public void putShowOnlineAmbulance(Boolean status){
		Editor edit = app_prefs.edit();
		edit.putBoolean(SHOW_ONLINE_AMBULANCE, status);
		edit.apply();
	}

	public boolean getShowOnlineAmbulance(){
		return app_prefs.getBoolean(SHOW_ONLINE_AMBULANCE, false);
	}

    public void putStatusNotification(int status){
        Editor edit = app_prefs.edit();
        // Uses the same int-to-boolean rule as the accident flag: only 1 stores true.
        edit.putBoolean(OPERATION_STATUS_NOTIFICATION, status == 1 );
        edit.apply();
    }

    public boolean getISStatusNotification(){
        return app_prefs.getBoolean(OPERATION_STATUS_NOTIFICATION, false);
    }

    public void putOnlineNotification(int status){
        Editor edit = app_prefs.edit();
        // The key text for this flag is "onlineNotification", which differs from the constant's
        // name; renaming either side changes which saved value is read.
        edit.putBoolean(AMBULANCE_ONLINE_NOTIFICATION, status == 1 );
        edit.apply();
    }

    public boolean getISOnlineNotification(){
        return app_prefs.getBoolean(AMBULANCE_ONLINE_NOTIFICATION, false);
    }


    public void putGlassOnlineNotification(int status){
        Editor edit = app_prefs.edit();
        // Only 1 stores true, and any other value turns this flag off.
        edit.putBoolean(GLASS_ONLINE_NOTIFICATION, status == 1 );
        edit.apply();
    }

    public boolean getISGlassOnlineNotification(){
        return app_prefs.getBoolean(GLASS_ONLINE_NOTIFICATION, false);
    }

    public void putMonitorOnlineNotification(int status){
        Editor edit = app_prefs.edit();
        // Only 1 stores true, and any other value turns this flag off.
        edit.putBoolean(MONITOR_ONLINE_NOTIFICATION, status == 1 );
        edit.apply();
    }

    public boolean getISMonitorOnlineNotification(){
        return app_prefs.getBoolean(MONITOR_ONLINE_NOTIFICATION, false);
    }

    public void putACNSNotification(int status){
        Editor edit = app_prefs.edit();
        // Only 1 stores true, and any other value turns this flag off.
        edit.putBoolean(ACNS_NOTIFICATION, status == 1 );
        edit.apply();
    }

    public boolean getISACNSNotification(){
        return app_prefs.getBoolean(ACNS_NOTIFICATION, false);
    }
    // App version
	public void putAppVersion(String version){
		Editor edit = app_prefs.edit();
		edit.putString(APP_VERSION, version);
		edit.apply();
	}

	public String getAppVersion(){
		// "0.0" is returned until a version is saved, giving callers a parseable placeholder
		// instead of null.
		return app_prefs.getString(APP_VERSION, "0.0");
	}

	// VoIP settings
	public void putAOCPubKey(String aocPub){
		Editor edit = app_prefs.edit();
		// String.valueOf on a null String resolves to valueOf(Object) and stores the
		// four-character text "null", so unlike putSessionToken a null argument does not remove
		// the key. The same applies to every VoIP setter below.
		edit.putString(AOC_PUB, String.valueOf(aocPub));
		edit.apply();
	}
	public String getAOCPubKey(){
		// An absent key reads as "", which callers can test with isEmpty(), but a stored null
		// argument reads back as "null".
		return app_prefs.getString(AOC_PUB, "");
	}

	public void putAOCSubKey(String aocSub){
		Editor edit = app_prefs.edit();
		edit.putString(AOC_SUB, String.valueOf(aocSub));
		edit.apply();
	}
	public String getAOCSubKey(){
		return app_prefs.getString(AOC_SUB, "");
	}
	public void putAOCSecKey(String aocSec){
		Editor edit = app_prefs.edit();
		edit.putString(AOC_SEC, String.valueOf(aocSec));
		edit.apply();
	}
	public String getAOCSecKey(){
		return app_prefs.getString(AOC_SEC, "");
	}

	public void putVoipUserName(String voipUserName){
		Editor edit = app_prefs.edit();
		// This is stored through String.valueOf like the other VoIP values, so the getter returns
		// "" only when the key was never written.
		edit.putString(VOIP_USER_NAME, String.valueOf(voipUserName));
		edit.apply();
	}
	public String getVoipUserName(){
		return app_prefs.getString(VOIP_USER_NAME, "");
	}

	public void putVoipPassword(String voipPassword){
		// This is stored as plain text in the same private file as every other value in this
		// store.
		Editor edit = app_prefs.edit();
		edit.putString(VOIP_PASSWORD, String.valueOf(voipPassword));
		edit.apply();
	}
	public String getVoipPassword(){
		return app_prefs.getString(VOIP_PASSWORD, "");
	}
	public void putVoipLicence(String voipLicence){
		Editor edit = app_prefs.edit();
		edit.putString(VOIP_LICENCE, String.valueOf(voipLicence));
		edit.apply();
	}
	public String getVoipLicence(){
		return app_prefs.getString(VOIP_LICENCE, "");
	}

	public void putVoipDomain(String voipDomain){
		Editor edit = app_prefs.edit();
		edit.putString(VOIP_DOMAIN, String.valueOf(voipDomain));
		edit.apply();
	}
	public String getVoipDomain(){
		return app_prefs.getString(VOIP_DOMAIN, "");
	}

	public void putIsVoip(int isVoip){
		Editor edit = app_prefs.edit();
		// The int flag becomes a boolean here: 1 stores true and any other value stores false.
		edit.putBoolean(IS_VOIP, isVoip == 1);
		edit.apply();
	}
	/**
	 * The primitive result is autoboxed, so this Boolean is never null even when the key is
	 * absent.
	 */
	public Boolean  getIsVoip(){
		return app_prefs.getBoolean(IS_VOIP, false);
	}

	/**
	 * Only five keys are reset, each through its own setter and apply(). Email, names, hospital
	 * data, notification flags and VoIP settings survive, so a later login without overwriting
	 * them still sees the previous values.
	 */
	public void clearData() {
		putUserType(0);
		// Passing null to putString is equivalent to removing the key, so getSessionToken returns
		// its null default afterwards.
		putSessionToken(null);
		putUserId(0);
		putRequestId(0);
		putIsOnline(0);
	}
}
