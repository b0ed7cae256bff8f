// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk;

import com.counterpath.sdk.pb.Media;

public class MediaManager {
    public static MediaManager get(SipPhone phone) {
        return new MediaManager();
    }

    public void initializeMediaStack(Media.MediaStackSettings settings) {
    }
}
