// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk.handler;

import com.counterpath.sdk.SipPhone;
import com.counterpath.sdk.pb.Phone;

public interface SipPhoneHandler {
    void onErrorEvent(SipPhone phone, Phone.PhoneEvents.PhoneErrorEvent event);

    void onLogEvent(SipPhone phone, Phone.PhoneEvents.PhoneLogEvent event);

    void onLicensingErrorEvent(SipPhone phone, Phone.PhoneEvents.PhoneLicensingErrorEvent event);

    class SipPhoneHandlerAdapter implements SipPhoneHandler {
        public void onErrorEvent(SipPhone phone, Phone.PhoneEvents.PhoneErrorEvent event) {
        }

        public void onLogEvent(SipPhone phone, Phone.PhoneEvents.PhoneLogEvent event) {
        }

        public void onLicensingErrorEvent(SipPhone phone, Phone.PhoneEvents.PhoneLicensingErrorEvent event) {
        }
    }
}
