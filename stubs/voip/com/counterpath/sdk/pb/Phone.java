// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk.pb;

public class Phone {
    public static class PhoneEvents {
        public static class PhoneErrorEvent {
            public String getErrorText() {
                return "";
            }
        }

        public static class PhoneLogEvent {
            public String getSubsystem() {
                return "";
            }

            public String getLogMessage() {
                return "";
            }
        }

        public static class PhoneLicensingErrorEvent {
            private final String errorText;

            public PhoneLicensingErrorEvent(String errorText) {
                this.errorText = errorText;
            }

            public String getErrorText() {
                return errorText;
            }
        }
    }
}
