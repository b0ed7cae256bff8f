// Stand-in for the app's server and for the Directions service, which cannot be had here: a small
// working replacement that starts from seed.json, keeps its state while it runs and answers each
// request from that state. Requests are routed by the last segment of their path.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class Backend {
    /** Error codes; the app shows the string error_code_N for each. */
    public static final int INVALID_TOKEN = 1, LOGIN_REFUSED = 2, NOT_LAST_STATE = 3, UNKNOWN_STAFF = 4,
            WRONG_PASSWORD = 5, ONLINE_LIMIT = 6, NO_REQUEST = 7, UPDATE_REQUIRED = 8, MISSING_FIELD = 9;
    private static final String[] ROLES = {"", "doctor", "nurse", "ems", "er", "admin", "driver", "aoc_user"};

    public final JSONObject data;
    /** How many requests each route has had, by the last segment of its path. */
    public final Map<String, Integer> calls = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1000;

    private Backend() throws IOException, JSONException {
        InputStream in = Backend.class.getResourceAsStream("seed.json");
        data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a fresh server from the seed on a free 127.0.0.1 port. */
    public static Backend start() {
        try {
            return new Backend();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            String[] segments = path.split("/");
            String last = segments.length == 0 ? "" : segments[segments.length - 1];
            if (path.startsWith("/files/") || path.startsWith("/icons/")) {
                body = path.startsWith("/files/") ? files.get(last) : icon(last);
                type = "image/png";
            } else {
                Map<String, String> params = new HashMap<>();
                parseQuery(exchange.getRequestURI().getRawQuery(), params);
                parseBody(exchange, params);
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                synchronized (this) {
                    body = route(last, params, base).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JSONObject route(String name, Map<String, String> p, String base) throws JSONException {
        calls.merge(name, 1, Integer::sum);
        switch (name) {
            case "pubnub_keys":
                return keys();
            case "aom_login":
                return login(p);
            // Any path whose last segment is json reaches directions before the version and token
            // checks, and no key parameter is read, whereas the Directions service rejects
            // requests without a valid key.
            case "json":
                return directions(p);
        }
        if (olderThan(p.get("app_version"), data.getString("min_app_version"))) {
            return error(UPDATE_REQUIRED).put("is_force", 1);
        }
        JSONObject user = user(p.get("id"));
        if (user == null || p.get("token") == null || !p.get("token").equals(user.optString("token", null))) {
            return error(INVALID_TOKEN);
        }
        switch (name) {
            case "aom_ambulances":
                return ambulanceStatus(user, base);
            case "requestCompleted":
                return changeState(user, p);
            case "aom_complete":
                return complete(user, p);
            case "requestAddStaff":
                return addStaff(user, p);
            case "add_note":
                return addNote(user, p, base);
            case "get_note":
                return notes(user, p);
            case "aoc_user_detail":
            case "user_detail":
                return userDetail(user);
            case "aoc_toggle":
                return toggle(user, p);
            case "aom_logout":
                user.remove("token");
                return ok();
            case "update_profile":
                return updateProfile(user, p, base);
            case "user_push_get":
                return pushFlags(user, ok());
            case "user_push":
                for (String flag : new String[]{"aom_operation_status_change", "aom_accident_scene", "aom_glass_online", "aom_monitor_online"}) {
                    user.put(flag, Integer.parseInt(p.get(flag)));
                }
                return ok();
            case "push_listing1":
                return notifications(user, p);
        }
        return error(MISSING_FIELD);
    }

    private JSONObject keys() throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject keys = data.getJSONObject("keys");
        for (java.util.Iterator<String> it = keys.keys(); it.hasNext(); ) {
            String key = it.next();
            list.put(new JSONObject().put("key_value", key).put("value", keys.getString(key)));
        }
        return ok().put("app_keys", list);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        if (olderThan(p.get("app_version"), data.getString("min_app_version"))) {
            return error(UPDATE_REQUIRED).put("is_force", 1);
        }
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("email").equalsIgnoreCase(String.valueOf(p.get("email")))
                    && user.getString("password").equals(p.get("password"))
                    && String.valueOf(user.getInt("type")).equals(p.get("type"))) {
                user.put("token", UUID.randomUUID().toString());
                user.put("latitude", p.get("latitude")).put("longitude", p.get("longitude")).put("location", p.get("location"));
                user.put("last_login", now());
                return userFields(user, ok());
            }
        }
        return error(LOGIN_REFUSED);
    }

    private JSONObject userFields(JSONObject user, JSONObject reply) throws JSONException {
        return reply.put("id", user.getInt("id")).put("email", user.getString("email"))
                .put("token1", user.optString("token")).put("qrcode", 0)
                .put("is_online", user.optInt("is_online")).put("picture", user.optString("picture"))
                .put("login_type", String.valueOf(user.getInt("type")))
                .put("first_name", user.getString("first_name")).put("last_name", user.getString("last_name"))
                .put("hospital_id", user.getInt("hospital_id")).put("voip_no", user.getString("voip_no"))
                .put("voip_username", user.getString("voip_no")).put("voip_password", "")
                .put("is_voip", user.getInt("is_voip"));
    }

    private JSONObject ambulanceStatus(JSONObject user, String base) throws JSONException {
        JSONObject request = request(user.getInt("hospital_id"));
        JSONObject reply = ok();
        if (request == null) {
            return reply;
        }
        List<String> states = states(request);
        int state = request.getInt("state_num");
        boolean last = state == states.size();
        JSONObject from = hospital(request.getInt("from_hospital"));
        JSONObject to = request.has("to_hospital") ? hospital(request.getInt("to_hospital")) : null;
        JSONObject req = new JSONObject()
                .put("request_id", request.getInt("request_id")).put("request_id_formetad", String.format(Locale.ENGLISH, "REQ-%05d", request.getInt("request_id")))
                .put("ambulance_id", request.getInt("ambulance_id")).put("ambulance_no", request.getString("ambulance_no"))
                .put("ambulance_name", request.getString("ambulance_name")).put("ambulance_type", request.getString("ambulance_type"))
                .put("tracking_speed", String.valueOf(request.getDouble("speed")))
                .put("tracking_latitude", String.valueOf(request.getDouble("latitude"))).put("tracking_longitude", String.valueOf(request.getDouble("longitude")))
                .put("ambulance_from_latitude", String.valueOf(from.getDouble("latitude"))).put("ambulance_from_longitude", String.valueOf(from.getDouble("longitude")))
                .put("ambulance_to_latitude", String.valueOf(to != null ? to.getDouble("latitude") : request.getDouble("to_latitude")))
                .put("ambulance_to_longitude", String.valueOf(to != null ? to.getDouble("longitude") : request.getDouble("to_longitude")))
                .put("is_online", request.getString("is_online")).put("is_db_online", request.getString("is_db_online"))
                .put("changer_post", request.optString("changer_post", "AOC")).put("severity_level", request.getInt("severity_level"))
                .put("destination", request.getString("destination")).put("change_hospital", request.getInt("change_hospital"))
                .put("state", states.get(state - 1)).put("state_id", state).put("state_num", state)
                .put("next_state", last ? "Complete" : states.get(state))
                .put("aom_complete", request.optInt("aom_complete")).put("fast_track", request.getString("fast_track"))
                .put("patient_name", request.getString("patient_name")).put("patient_sick", request.getString("patient_sick"))
                .put("patient_age", request.getString("patient_age")).put("request_note", request.getString("request_note"))
                .put("request_add_time", request.getString("request_add_time"))
                .put("source_hospital", new JSONObject().put("name", from.getString("name")));
        if (to != null) {
            req.put("dest_hospital", new JSONObject().put("name", to.getString("name")));
        }
        JSONArray equipment = new JSONArray();
        for (int i = 0; i < request.getJSONArray("equipment").length(); i++) {
            JSONObject item = request.getJSONArray("equipment").getJSONObject(i);
            equipment.put(new JSONObject().put("id", item.getInt("id")).put("name", item.getString("name"))
                    .put("icon_image", base + "/icons/" + item.getInt("id") + ".png"));
        }
        req.put("medical_equipment", equipment)
                .put("hospital_list", hospitals(request.getJSONArray("hospital_list")))
                .put("other_hospital", hospitals(request.getJSONArray("other_hospital")));
        JSONArray staff = request.getJSONArray("staff");
        for (int i = 0; i < staff.length(); i++) {
            JSONObject member = user(String.valueOf(staff.getInt(i)));
            int type = member.getInt("type");
            String firstKey = type == 3 || type == 4 ? "first_name" : ROLES[type] + "_name";
            JSONObject entry = new JSONObject().put(firstKey, member.getString("first_name"))
                    .put("last_name", member.getString("last_name")).put("number", member.getString("phone"))
                    .put("voip_no", member.getString("voip_no"));
            String role = ROLES[type];
            if (!req.has(role)) {
                req.put(role, new JSONArray());
            }
            req.getJSONArray(role).put(entry);
        }
        return reply.put("req", req).put("tracking_heading", request.opt("heading"));
    }

    private JSONObject changeState(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject request = request(user.getInt("hospital_id"));
        if (request == null || request.getInt("request_id") != Integer.parseInt(p.get("request_id"))) {
            return error(NO_REQUEST);
        }
        int state = request.getInt("state_num");
        if ("1".equals(p.get("cancel"))) {
            request.put("cancelled", true);
            notify(request, request.getString("ambulance_name") + ": cancelled");
            return ok();
        }
        if (p.containsKey("action")) {
            JSONObject to = hospital(Integer.parseInt(p.get("action")));
            request.put("to_hospital", to.getInt("id")).put("destination", p.get("destination"))
                    .put("to_latitude", Double.parseDouble(p.get("d_latitude")))
                    .put("to_longitude", Double.parseDouble(p.get("d_longitude"))).put("change_hospital", 0);
        }
        if ("1".equals(p.get("back"))) {
            state = Math.max(1, state - 1);
        } else {
            state = Math.min(states(request).size(), state + 1);
        }
        request.put("state_num", state).put("changer_post", ROLES[user.getInt("type")]);
        notify(request, request.getString("ambulance_name") + ": " + states(request).get(state - 1));
        return ok();
    }

    private JSONObject complete(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject request = request(user.getInt("hospital_id"));
        if (request == null || request.getInt("request_id") != Integer.parseInt(p.get("request_id"))) {
            return error(NO_REQUEST);
        }
        if (request.getInt("state_num") != states(request).size()) {
            return error(NOT_LAST_STATE);
        }
        request.put("aom_complete", 1);
        notify(request, request.getString("ambulance_name") + ": completed");
        return ok();
    }

    private JSONObject addStaff(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject request = request(user.getInt("hospital_id"));
        if (request == null) {
            return error(NO_REQUEST);
        }
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("code").equals(p.get("staff"))) {
                int id = users.getJSONObject(i).getInt("id");
                JSONArray staff = request.getJSONArray("staff");
                for (int j = 0; j < staff.length(); j++) {
                    if (staff.getInt(j) == id) {
                        return ok();
                    }
                }
                staff.put(id);
                return ok();
            }
        }
        return error(UNKNOWN_STAFF);
    }

    private JSONObject addNote(JSONObject user, Map<String, String> p, String base) throws JSONException {
        String role = ROLES[user.getInt("type")];
        String picture = p.get("picture@file");
        JSONObject note = new JSONObject().put("id", ++nextId).put("user_id", user.getInt("id"))
                .put("request_id", Integer.parseInt(p.get("request_id"))).put("note", p.get("note"))
                .put("image", picture != null ? base + "/files/" + picture : "")
                .put("created_at", now()).put("user_type", user.getInt("type"))
                .put(role + "_first_name", user.getString("first_name")).put(role + "_last_name", user.getString("last_name"));
        if (!data.has("notes")) {
            data.put("notes", new JSONArray());
        }
        data.getJSONArray("notes").put(note);
        return ok();
    }

    private JSONObject notes(JSONObject user, Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray notes = data.optJSONArray("notes");
        for (int i = 0; notes != null && i < notes.length(); i++) {
            if (String.valueOf(notes.getJSONObject(i).getInt("request_id")).equals(p.get("request_id"))) {
                list.put(notes.getJSONObject(i));
            }
        }
        return ok().put("notes", list);
    }

    private JSONObject userDetail(JSONObject user) throws JSONException {
        JSONObject hospital = hospital(user.getInt("hospital_id"));
        int operations = 0;
        JSONArray requests = data.getJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            operations += requests.getJSONObject(i).getInt("hospital_id") == hospital.getInt("id") ? 1 : 0;
        }
        String first = user.getString("first_name");
        JSONObject detail = new JSONObject().put("email", user.getString("email")).put("is_online", user.optInt("is_online"))
                .put("picture", user.optString("picture")).put("first_name", first).put("nurse_name", first).put("driver_name", first)
                .put("last_name", user.getString("last_name")).put("phone", user.getString("phone"))
                .put("speciallization_in", user.getString("specialization")).put("gender", user.getString("gender"))
                .put("last_login", user.optString("last_login")).put("last_check_in", user.optString("last_check_in"))
                .put("last_check_out", user.optString("last_check_out")).put("current_check_in", user.optString("current_check_in"))
                .put("updated_at", user.optString("updated_at"));
        JSONObject place = new JSONObject().put("name", hospital.getString("name")).put("address", hospital.getString("address"))
                .put("latitude", hospital.getDouble("latitude")).put("longitude", hospital.getDouble("longitude"));
        return ok().put("operation_count", String.valueOf(operations)).put("user", detail).put("hospital", new JSONArray().put(place));
    }

    private JSONObject toggle(JSONObject user, Map<String, String> p) throws JSONException {
        if (user.optInt("is_online") == 1) {
            user.put("is_online", 0).put("last_check_out", now()).put("current_check_in", "");
            return ok();
        }
        int online = 0;
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject other = users.getJSONObject(i);
            online += other.getInt("hospital_id") == user.getInt("hospital_id") && other.optInt("is_online") == 1 ? 1 : 0;
        }
        if (online >= hospital(user.getInt("hospital_id")).getInt("online_limit")) {
            return error(ONLINE_LIMIT);
        }
        String time = now();
        user.put("is_online", 1).put("current_check_in", time).put("last_check_in", time)
                .put("latitude", p.get("latitude")).put("longitude", p.get("longitude"));
        return ok();
    }

    private JSONObject updateProfile(JSONObject user, Map<String, String> p, String base) throws JSONException {
        String newPassword = p.get("new_password");
        if (newPassword != null && !newPassword.isEmpty()) {
            if (!user.getString("password").equals(p.get("password"))) {
                return error(WRONG_PASSWORD);
            }
            user.put("password", newPassword);
        }
        for (String field : new String[]{"first_name", "last_name", "gender", "email", "voip_no"}) {
            if (p.get(field) != null) {
                user.put(field, p.get(field));
            }
        }
        if (p.get("picture@file") != null) {
            user.put("picture", base + "/files/" + p.get("picture@file"));
        }
        user.put("updated_at", now());
        return userFields(user, ok());
    }

    private JSONObject pushFlags(JSONObject user, JSONObject reply) throws JSONException {
        for (String flag : new String[]{"aom_operation_status_change", "aom_accident_scene", "aom_glass_online", "aom_monitor_online"}) {
            reply.put(flag, user.optInt(flag, 1));
        }
        return reply;
    }

    /** Ten a page, newest first; notification_id 0 gives the first page, else those older than it. */
    private JSONObject notifications(JSONObject user, Map<String, String> p) throws JSONException {
        int before = Integer.parseInt(p.get("notification_id"));
        List<JSONObject> mine = new ArrayList<>();
        JSONArray all = data.getJSONArray("notifications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.getInt("hospital_id") == user.getInt("hospital_id") && (before == 0 || item.getInt("notification_id") < before)) {
                mine.add(item);
            }
        }
        mine.sort((a, b) -> b.optInt("notification_id") - a.optInt("notification_id"));
        JSONArray page = new JSONArray();
        for (int i = 0; i < mine.size() && i < 10; i++) {
            page.put(mine.get(i));
        }
        return ok().put("status_push", page);
    }

    /** One route whose two steps run from the origin through the midpoint to the destination. */
    private JSONObject directions(Map<String, String> p) throws JSONException {
        // Origin and destination must both be lat,lng pairs. An address or place name makes
        // parseDouble throw, and handle then answers 404 with no body, whereas the Directions
        // service accepts addresses and reports failures in its JSON status. Mode, waypoints and
        // alternatives are ignored here, and the status is always OK once parsing succeeds.
        String[] from = p.get("origin").split(","), to = p.get("destination").split(",");
        double lat1 = Double.parseDouble(from[0]), lng1 = Double.parseDouble(from[1]);
        double lat2 = Double.parseDouble(to[0]), lng2 = Double.parseDouble(to[1]);
        double midLat = (lat1 + lat2) / 2, midLng = (lng1 + lng2) / 2;
        // The path is a straight line bent at the midpoint, not a road route. Legs and routes
        // carry only steps and polylines, without the distance, duration, overview_polyline or
        // bounds that the Directions service returns.
        JSONArray steps = new JSONArray()
                .put(new JSONObject().put("polyline", new JSONObject().put("points", encode(lat1, lng1, midLat, midLng))))
                .put(new JSONObject().put("polyline", new JSONObject().put("points", encode(midLat, midLng, lat2, lng2))));
        JSONObject leg = new JSONObject().put("steps", steps);
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
    }

    /** Google's encoded polyline format for the points given as lat, lng pairs. */
    static String encode(double... latLng) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i < latLng.length; i += 2) {
            long lat = Math.round(latLng[i] * 1e5), lng = Math.round(latLng[i + 1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private void notify(JSONObject request, String message) throws JSONException {
        data.getJSONArray("notifications").put(new JSONObject().put("notification_id", ++nextId)
                .put("hospital_id", request.getInt("hospital_id")).put("type", 1)
                .put("ambulance_name", request.getString("ambulance_name")).put("message", message).put("created_at", now()));
    }

    private JSONObject request(int hospitalId) throws JSONException {
        JSONArray requests = data.getJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            if (request.getInt("hospital_id") == hospitalId && !request.optBoolean("cancelled")) {
                return request;
            }
        }
        return null;
    }

    private List<String> states(JSONObject request) throws JSONException {
        JSONArray names = data.getJSONObject("states").getJSONArray(request.getString("ambulance_type"));
        List<String> states = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            states.add(names.getString(i));
        }
        return states;
    }

    private JSONArray hospitals(JSONArray ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject hospital = hospital(ids.getInt(i));
            list.put(new JSONObject().put("id", hospital.getInt("id")).put("name", hospital.getString("name"))
                    .put("address", hospital.getString("address")).put("latitude", hospital.getDouble("latitude"))
                    .put("longitude", hospital.getDouble("longitude")));
        }
        return list;
    }

    private JSONObject hospital(int id) throws JSONException {
        return find("hospitals", id);
    }

    public JSONObject user(String id) throws JSONException {
        return id == null || !id.matches("\\d+") ? null : find("users", Integer.parseInt(id));
    }

    private JSONObject find(String table, int id) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean olderThan(String version, String minimum) {
        if (version == null) {
            return false;
        }
        String[] a = version.split("\\."), b = minimum.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("success", false).put("error_code", code);
    }

    /** A small square in a colour of its own for each equipment id. */
    private static byte[] icon(String name) throws IOException {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor(name.hashCode() % 360 / 360f, 0.7f, 0.8f);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Multipart form data; a file part is stored and its stored name kept under "name@file". */
    private void parseBody(HttpExchange exchange, Map<String, String> params) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
            return;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - 2);
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            if (headers.contains("filename=\"")) {
                String stored = (++nextId) + ".png";
                files.put(stored, value.getBytes(StandardCharsets.ISO_8859_1));
                params.put(name + "@file", stored);
            } else {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
