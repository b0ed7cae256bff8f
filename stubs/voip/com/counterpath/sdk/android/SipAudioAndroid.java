// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk.android;

import com.counterpath.sdk.SipAudio;
import com.counterpath.sdk.SipPhone;

public class SipAudioAndroid extends SipAudio {
    public static SipAudioAndroid get(SipPhone phone) {
        return new SipAudioAndroid();
    }

    public void setMicMute(boolean mute) {
    }

    public void setSpeakerPhone(boolean speaker) {
    }

    public void queryDeviceVolume() {
    }
}
