// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk;

import com.counterpath.sdk.handler.SipAudioHandler;

import java.util.ArrayList;
import java.util.List;

public class SipAudio {
    protected final List<SipAudioHandler> handlers = new ArrayList<>();

    public static SipAudio get(SipPhone phone) {
        return new SipAudio();
    }

    public void addHandler(SipAudioHandler handler) {
        handlers.add(handler);
    }
}
