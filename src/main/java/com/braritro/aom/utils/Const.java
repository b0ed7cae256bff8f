/*
 * Shared constants and a few mutable static fields for the whole app: fragment tags, permission
 * and activity request codes, default map coordinates, JSON and request keys, server endpoint URLs
 * with matching numeric service codes, push action names and intent extra keys. The nested classes
 * group keys by use; ServiceType holds the URLs and ServiceCode the integers that label the same
 * requests. The non-final static fields in the outer class hold app-wide state, such as the
 * current fragment tag, the active SIP call and the VoIP helper, for any code that sets or reads
 * them.
 */
package com.braritro.aom.utils;

import android.app.AlertDialog;

import com.counterpath.sdk.SipConversation;
import com.counterpath.sdk.pb.Conversation;

@SuppressWarnings({"ResultOfMethodCallIgnored", "SpellCheckingInspection"})
public class Const {

    // A compile-time constant, so any branch on it is settled when the app is built.
    public static final boolean IS_GET_API = false;
    // This is the value android; Params.DEVICE_TYPE below is the separate key name device_type.
    public static final String DEVICE_TYPE = "android";
    public static final String COMA = ",";
    public static final String PREF_NAME = "Ambulance Operation Center";
    public static final String TAG = "AOM";
    // Fragment tag strings; each value differs from the others, so one tag names one fragment.
    public static final String SIMPLE_FRAGMENT_MAP = "simple_fragment_map";
    public static final String FRAGMENT_MAP = "fragment_map";
    public static final String FRAGMENT_CHECK_IN_OUT = "fragment_check_in_out";
    public static final String FRAGMENT_SETTING = "fragment_setting";
    public static final String FRAGMENT_LANGUAGE_SETTING = "fragment_language_Settting";
    public static final String FRAGMENT_NOTIFICATION = "fragment_notification";
    public static final String FRAGMENT_PROFILE = "fragment_profile";
    public static final String FRAGMENT_MAP_DETAIL = "fragment_map_detail";
    public static final String FRAGMENT_HOME = "fragment_home";
    // Permission request codes; they are distinct within this group, so a permission result can be
    // matched to its prompt.
    public static final int PERMISSION_LOCATION = 1;
    public static final int PERMISSION_CALL = 2;
    public static final int PERMISSION_CAMERA = 3;
    public static final int INVALID_TOKEN = 1;
    // CHOOSE_PHOTO and TAKE_PHOTO differ, so a picker result and a camera result can be told
    // apart.
    public static final int CHOOSE_PHOTO = 3;
    public static final int TAKE_PHOTO = 4;
    // Fallback map position as latitude and longitude in decimal degrees.
    public static final double DEFAULT_LAT = 13.736717;
    public static final double DEFAULT_LNG = 100.523186;
    // Base of a directions query; it already ends in ?, so the keys in the google class can be
    // appended straight after it.
    public static final String DIRECTION_API_BASE = "https://maps.googleapis.com/maps/api/directions/json?";
    // JSON keys: results names the reply's array and formatted_address the address text of an
    // entry.
    public static final String KEY_FORMATTED_ADDRESS = "formatted_address";
    public static final String KEY_RESULTS = "results";
    // AND and EQUAL join query pairs onto a base URL, giving for example origin=a&destination=b.
    public static final String AND = "&";
    public static final String EQUAL = "=";
    // Type label strings, matched as exact text; TYPE_REF_OUT holds a space and TYPE_ALL is lower
    // case, unlike the rest.
    public static final String TYPE_OUT = "OUT";
    public static final String TYPE_IN = "IN";
    public static final String TYPE_EMS = "EMS";
    public static final String TYPE_OTHERS = "OTHER";
    public static final String TYPE_REF = "REF";
    public static final String TYPE_BACK = "BACK";
    public static final String TYPE_REF_OUT = "REFER OUT";
    public static final String TYPE_ALL = "all";
    public static final String URL = "url";
    public static final String TYPE_STB = "stb";
    public static final String GENDER_FEMALE = "F";
    public static final String GENDER_MALE = "M";
    // Mutable app-wide state starts here; these fields are not final and nothing synchronizes
    // them, so any class may change them at any time. CURRENT_FRAGMENT starts empty, meaning no
    // tag has been recorded yet.
    public static String CURRENT_FRAGMENT = "";
    public static boolean IS_MOBILE = true;
    // documentID and imageID both start at 1 and hold whatever value code last assigned.
    public static int documentID = 1;
    public static int imageID = 1;
    // Held statically so the current SIP call, the incoming-call dialog and the last
    // new-conversation event outlive any single screen; each stays null until assigned.
    public static SipConversation activeConversation;
    public static AlertDialog incomingCallDialog;
    public static Conversation.ConversationEvents.NewConversationEvent newConversationEvent;
    // Null until some code assigns a helper, so readers must not assume it is set.
    public static VoipHelper voipHelper;

    // Parameter and field name strings; each value is the exact key text, so spellings such as
    // speciallization_in must be kept as they are.
    public class Params {

        public static final String AOM = "aom";
        public static final String REQUEST_ID = "request_id";
        public static final String DESTINATION = "destination";
        public static final String PASSWORD = "password";
        public static final String DOCTOR = "doctor";
        public static final String STAFF = "staff";
        public static final String USER = "user";
        public static final String AOM_ACCIDENT_SCENE = "aom_accident_scene";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String BACK = "back";
        public static final String NOTE = "note";
        public static final String TOKEN = "token";
        public static final String ACTION = "action";
        public static final String OPERATION_STATUS_CHANGE = "aom_operation_status_change";
        public static final String DEVICE_TYPE = "device_type";
        public static final String APP_VERSION = "app_version";
        public static final String TYPE = "type";
        public static final String ID = "id";
        public static final String EMAIL = "email";
        /**
         * token1 is a separate key from token.
         */
        public static final String TOKEN1 = "token1";
        public static final String GENDER = "gender";
        public static final String NAME = "name";
        public static final String ONLINE_PUSH = "online_push";
        public static final String STATUS_PUSH = "status_push";
        public static final String VOIP_NUMBER = "voip_no";
        public static final String VOIP_USERNAME = "voip_username";
        public static final String VOIP_PASSWORD = "voip_password";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String ADDRESS = "address";
        public static final String LOGIN_TYPE = "login_type";
        public static final String IS_ONLINE = "is_online";
        public static final String STATE_ID = "state_id";
        public static final String LAST_LOGIN = "last_login";
        public static final String CURRENT_CHECK_IN = "current_check_in";
        public static final String PHONE = "phone";
        public static final String HOSPITAL_ID = "hospital_id";
        public static final String PICTURE = "picture";
        public static final String CREATED_AT = "created_at";
        public static final String UPDATE_AT = "updated_at";
        public static final String DEVICE_TOKEN = "device_token";
        public static final String LAST_CHECK_IN = "last_check_in";
        public static final String LAST_CHECK_OUT = "last_check_out";
        public static final String NEW_PASSWORD = "new_password";
        public static final String QR_CODE = "qrcode";
        public static final String SPECIALIZATION_IN = "speciallization_in";
        public static final String HOSPITAL = "hospital";
        public static final String MESSAGE = "message";
        public static final String HOSPITAL_DETAIL = "hospital_detail";
        public static final String AMBULANCE_NAME = "ambulance_name";
        public static final String IMAGE = "image";
        public static final String AMBULANCE_ID = "ambulance_id";
        public static final String OPERATION_COUNT = "operation_count";
        public static final String AOM_GLASS_ONLINE = "aom_glass_online";
        public static final String IS_VOIP = "is_voip";
        public static final String NURSE_FIRST_NAME = "nurse_first_name";
        public static final String NURSE_LAST_NAME = "nurse_last_name";
        public static final String NURSE_NAME = "nurse_name";
        public static final String EMS_FIRST_NAME = "ems_first_name";
        public static final String EMS_LAST_NAME = "ems_last_name";
        public static final String ER_FIRST_NAME = "er_first_name";
        public static final String ER_LAST_NAME = "er_last_name";
        public static final String DRIVER_FIRST_NAME = "driver_first_name";
        public static final String DRIVER_LAST_NAME = "driver_last_name";
        public static final String DRIVER_NAME = "driver_name";
        public static final String LOCATION = "location";
        public static final String AOC_USER_FIRST_NAME = "aoc_user_first_name";
        public static final String AOC_USER_LAST_NAME = "aoc_user_last_name";
        public static final String MSG = "msg";
        public static final String DOCTOR_FIRST_NAME = "doctor_first_name";
        public static final String DOCTOR_LAST_NAME = "doctor_last_name";
        public static final String USER_ID = "user_id";
        public static final String USER_TYPE = "user_type";
        public static final String NOTIFICATION_ID = "notification_id";
        public static final String CRASH_PUSH = "crash_push";
        /**
         * d_latitude and d_longitude are separate keys from latitude and longitude.
         */
        public static final String D_LATITUDE = "d_latitude";
        public static final String D_LONGITUDE = "d_longitude";
        public static final String AOM_MONITOR_ONLINE = "aom_monitor_online";
        public static final String CANCEL = "cancel";

    }

    // Integer user roles 1 through 7; each value is distinct, so one number names exactly one
    // role.
    public class UserType {
        public static final int DOCTOR = 1;
        public static final int NURSE = 2;
        public static final int EMS = 3;
        public static final int ER = 4;
        public static final int ADMIN = 5;
        public static final int DRIVER = 6;
        public static final int AOC_USER = 7;
    }

    // Endpoint URLs built from HOST_URL. BASE_URL appends aom/, and all endpoints use BASE_URL
    // except LOGIN and GET_KEYS, which sit directly on HOST_URL.
    public class ServiceType {

        public static final String HOST_URL = "https://server.example/aoc/public/";
        public static final String BASE_URL = HOST_URL + "aom/";
        /**
         * LOGIN is HOST_URL followed by aom_login, with no aom/ segment.
         */
        public static final String LOGIN = HOST_URL + "aom_login";

        /**
         * Entries that end in ? take query parameters appended after them; the others end at the
         * endpoint name.
         */
        public static final String COMPLETE_STATUS = BASE_URL + "aom_complete?";
        public static final String UPDATE_STATUS = BASE_URL + "requestCompleted?";
        public static final String ADD_STAFF = BASE_URL + "requestAddStaff?";
        public static final String TOGGLE_CHANGE = BASE_URL + "aoc_toggle";
        public static final String GET_USER_DETAIL = BASE_URL + "aoc_user_detail?";
        public static final String ADD_NOTE = BASE_URL + "add_note";
        public static final String GET_NOTE = BASE_URL + "get_note";
        public static final String LOGOUT = BASE_URL + "aom_logout";
        public static final String NEW_AOM_AMBULANCE = BASE_URL + "aom_ambulances";
        public static final String UPDATE_PROFILE = BASE_URL + "update_profile";
        public static final String GET_APP_NOTIFICATION = BASE_URL + "push_listing1?";
        public static final String GET_NOTIFICATION_SETTING = BASE_URL + "aom_user_push_get";
        public static final String UPDATE_NOTIFICATION_SETTING = BASE_URL + "aom_user_push";
        public static final String GET_KEYS = HOST_URL + "pubnub_keys";
    }

    // Numbers naming each request; all 17 values are distinct (1 to 16, then 20), so a code
    // identifies one request. GEO_CODE_API and PATH_DRAW have no URL in ServiceType.
    public class ServiceCode {

        public static final int LOGIN = 1;
        public static final int GEO_CODE_API = 2;
        public static final int COMPLETE_STATUS = 3;
        public static final int UPDATE_STATUS = 4;
        public static final int ADD_STAFF = 5;
        public static final int TOGGLE_CHANGE = 6;
        public static final int GET_USER_DETAIL = 7;
        public static final int ADD_NOTE = 8;
        public static final int GET_NOTE = 9;
        public static final int LOGOUT = 10;
        /**
         * The list is out of numeric order, with 11, 12 and 13 further down, so check every entry
         * before choosing a new number.
         */
        public static final int UPDATE_NOTIFICATION_SETTING = 14;
        public static final int UPDATE_PROFILE = 15;
        public static final int GET_APP_NOTIFICATION = 16;
        public static final int GET_NOTIFICATION_SETTING = 13;
        public static final int PATH_DRAW = 12;
        public static final int NEW_AOM_AMBULANCE = 11;
        public static final int GET_KEYS = 20;
    }

    // Action name strings matched as exact text; the mixed casing must be kept, with REGISTER_FCM
    // in upper case and OPTAssign starting with capitals.
    public static class PushAction {
        public static final String ONLINE_AMBULANCE = "onlineAmbulance";
        public static final String CRASH_AMBULANCE = "crashAmbulance";
        public static final String ONLINE_GLASS = "onlineGlass";
        /**
         * The value is spelled Moniter, the same as the field name, and any comparison has to use
         * that spelling.
         */
        public static final String ONLINE_MONITER = "onlineMoniter";
        public static final String OPT_STATUS_CHANGE = "optStatusChange";
        public static final String REGISTER_FCM = "REGISTER_FCM";
        public static final String OPEN_RED_DIALOG = "openRedDialog";
        public static final String CLOSE_RED_DIALOG = "closeRedDialog";
        public static final String OPT_ASSIGN = "OPTAssign";
    }

    // Keys for the directions query and its JSON reply: key, origin and destination are query
    // parameters, while routes, legs, steps, polyline and points are nested in that order down to
    // the encoded path points.
    public class google {
        public static final String KEY = "key";
        public static final String ORIGIN = "origin";
        public static final String DESTINATION = "destination";
        public static final String ROUTES = "routes";
        public static final String LEGS = "legs";
        public static final String STEPS = "steps";
        /**
         * lng and lat read a coordinate pair out of a JSON location object.
         */
        public static final String LNG = "lng";
        public static final String LAT = "lat";
        public static final String POLYLINE = "polyline";
        public static final String POINTS = "points";
        public static final String ID = "id";
        public static final String URL = "url";
    }

    // Intent extra names that mark a screen opened from an ambulance notification or from a crash
    // notification.
    public static class IntentParam {
        public static final String IS_AMBULANCE_NOTIFICATION = "isAmbulanceNotification";
        public static final String IS_CRASH_NOTIFICATION = "isCrashNotification";
    }

    // Log tag and data keys for Firebase Cloud Messaging handling; fromNotification marks data
    // that arrived through a notification.
    public static class FCM {
        public static final String TAG = "FCM";
        public static final String UNIQUE_ID = "unique_id";
        public static final String SOUND = "sound";
        public static final String FROM_NOTIFICATION = "fromNotification";
    }
}
