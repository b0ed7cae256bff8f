/*
 * Each instance performs one request, and the constructor starts it on a new thread at once, with
 * no separate execute step. The thread opens the connection, writes the form body for POST, reads
 * the whole reply into a String and posts it to the main looper. Any exception along the way is
 * logged and turns the reply into null.
 */
package com.braritro.aom.parse;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.braritro.aom.utils.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Sends one request off the main thread and hands the reply body (null when the request failed)
 * to the listener on the main thread. The map's "url" entry is the address and the other entries
 * are the fields, sent as multipart form data on POST. The system property aom.server, when set,
 * replaces the scheme and host of the url.
 */
public class HttpRequester {

    private final Activity activity;
    private final Map<String, String> map;
    private final int serviceCode;
    private final boolean isGetMethod;
    private final AsyncTaskCompleteListener listener;

    public HttpRequester(Activity activity, Map<String, String> map, int serviceCode,
                         boolean isGetMethod, AsyncTaskCompleteListener listener) {
        this.activity = activity;
        this.map = map;
        this.serviceCode = serviceCode;
        this.isGetMethod = isGetMethod;
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = request();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A closed screen gets no reply, so its periodic requests stop with it.
                        if (!HttpRequester.this.activity.isFinishing()) {
                            HttpRequester.this.listener.onTaskCompleted(response, HttpRequester.this.serviceCode);
                        }
                    }
                });
            }
        }).start();
    }

    static String serverUrl(String url) {
        String server = System.getProperty("aom.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The search starts three characters past "://" so the slashes of the scheme separator are
        // not taken as the start of the path.
        int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (hostEnd < 0 ? "" : url.substring(hostEnd));
    }

    private String request() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(map.get("url"))).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // A GET sends no body, so only the url entry of the map is used.
            if (!isGetMethod) {
                // A random UUID as boundary makes a clash with field content practically
                // impossible.
                String boundary = UUID.randomUUID().toString();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Null values are left out entirely rather than sent as empty fields.
                    if (entry.getKey().equals("url") || entry.getValue() == null) {
                        continue;
                    }
                    out.writeBytes("--" + boundary + "\r\n");
                    File file = new File(entry.getValue());
                    // A value goes as a file part only under the key picture and only if it names
                    // an existing regular file; any other value, path or not, goes as UTF-8 text.
                    if (entry.getKey().equals("picture") && file.isFile()) {
                        out.writeBytes("Content-Disposition: form-data; name=\"picture\"; filename=\"" + file.getName() + "\"\r\n");
                        out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                        copy(new FileInputStream(file), out);
                    } else {
                        out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                        out.write(entry.getValue().getBytes("UTF-8"));
                    }
                    out.writeBytes("\r\n");
                }
                // The closing boundary with trailing dashes ends the body, and the stream is
                // closed before the status is read so the request is complete.
                out.writeBytes("--" + boundary + "--\r\n");
                out.close();
            }
            int status = connection.getResponseCode();
            // At status 400 and above the error stream is read, so the listener gets the server's
            // error body instead of null; the status itself is not passed on.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return body.toString("UTF-8");
        } catch (Exception e) {
            AppLog.handleException("HttpRequester", e);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until read returns -1 and closes only the input; closing the output is left to
        // the caller.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
    }
}
