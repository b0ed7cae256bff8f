/*
 * Checks HttpRequester against the local backend from AppTest. serverUrl must point Directions
 * URLs at that backend. A multipart upload must send a picture path as a file part whose bytes
 * arrive unchanged. The upload test runs two requests in turn, waits for each listener reply, then
 * inspects the notes the backend stored.
 */
package com.braritro.aom.parse;

import android.app.Activity;

import com.braritro.aom.AppTest;
import com.braritro.aom.BaseActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class HttpRequesterTest extends AppTest {

    @Test
    public void serverSettingReplacesSchemeAndHostOnly() {
        // With the backend running, only the scheme and host are swapped, and the path and query
        // stay as given.
        assertEquals(backend.url() + "/maps/api/directions/json?origin=1,2",
                HttpRequester.serverUrl("https://maps.googleapis.com/maps/api/directions/json?origin=1,2"));
        // Without the aom.server property, the URL comes back unchanged.
        System.clearProperty("aom.server");
        assertEquals("http://api.example/aoc/public/aom/aoc_toggle", HttpRequester.serverUrl("http://api.example/aoc/public/aom/aoc_toggle"));
    }

    @Test
    public void pictureNamingAFileGoesAsAFilePartAndNullFieldsAreLeftOut() throws Exception {
        backend.user("1").put("token", "t");
        File picture = File.createTempFile("note", ".jpg");
        // Zero, 255 and a CR LF pair would expose any text re-encoding or line-ending change made
        // during the upload.
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 0, (byte) 255, 13, 10});
        Activity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        final List<String> replies = new ArrayList<>();
        AsyncTaskCompleteListener listener = new AsyncTaskCompleteListener() {
            public void onTaskCompleted(String response, int serviceCode) {
                replies.add(serviceCode + response);
            }
        };
        for (String value : new String[]{picture.getPath(), "no/such/file.jpg"}) {
            HashMap<String, String> map = new HashMap<>();
            map.put("url", "http://dispatch.example/app/public/aom/add_note");
            map.put("id", "1");
            map.put("type", "1");
            map.put("token", "t");
            map.put("request_id", "101");
            // A null value must be left out of the request, so the stored note ends up with no
            // note key.
            map.put("note", null);
            map.put("picture", value);
            new HttpRequester(activity, map, 8, false, listener);
            // Waiting for exactly one more reply keeps the two uploads in order, so notes 0 and 1
            // match the two paths.
            final int expected = replies.size() + 1;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return replies.size() == expected;
                }
            });
        }
        // The service code 8 passed to the constructor comes back in front of the response body.
        assertEquals("8{\"success\":true}", replies.get(0));
        JSONArray notes = backend.data.getJSONArray("notes");
        try (InputStream in = new URL(notes.getJSONObject(0).getString("image")).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), readAll(in));
        }
        assertFalse(notes.getJSONObject(0).has("note"));
        // A path that names no file sends no file part, and the backend then stores an empty
        // image.
        assertEquals("", notes.getJSONObject(1).getString("image"));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
