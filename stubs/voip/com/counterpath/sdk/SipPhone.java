// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk;

import android.os.Handler;
import android.os.Looper;

import com.counterpath.sdk.android.PermissionsHandler;
import com.counterpath.sdk.handler.SipPhoneHandler;
import com.counterpath.sdk.pb.Phone;

import java.util.ArrayList;
import java.util.List;

public class SipPhone {
    private static int nextHandle = 1;
    protected final Handler mainThread = new Handler(Looper.getMainLooper());
    protected final List<SipPhoneHandler> handlers = new ArrayList<>();
    protected final List<PermissionsHandler> permissionsHandlers = new ArrayList<>();
    private final int handle = nextHandle++;

    protected SipPhone(String licence) {
        // Every key is refused: this stand-in holds no licence check that could pass.
        final String error = "Licence key refused" + (licence == null || licence.isEmpty() ? ": no key" : "");
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                for (SipPhoneHandler h : new ArrayList<>(handlers)) {
                    h.onLicensingErrorEvent(SipPhone.this, new Phone.PhoneEvents.PhoneLicensingErrorEvent(error));
                }
            }
        });
    }

    public int handle() {
        return handle;
    }

    public void addHandler(SipPhoneHandler handler) {
        handlers.add(handler);
    }

    public void addPermissionsHandler(PermissionsHandler handler) {
        permissionsHandlers.add(handler);
    }

    public void setLoggingEnabled(boolean enabled) {
    }

    public void enableBackgroundingSupport(int handle) {
    }

    public void enableNetworkChangeManager(int handle) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    void post(Runnable runnable) {
        mainThread.post(runnable);
    }
}
