// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk.android;

public interface PermissionsHandler {
    void requestPermissions(int requestCode, String[] permissions);
}
