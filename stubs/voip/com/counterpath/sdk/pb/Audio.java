// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk.pb;

public class Audio {
    public static class AudioEvents {
        public static class PlaySoundCompleteEvent {
        }

        public static class PlaySoundFailureEvent {
        }

        public static class AudioDeviceVolumeEvent {
        }

        public static class AudioDeviceLevelChangeEvent {
        }

        public static class AudioDeviceListUpdatedEvent {
        }

        public static class AudioCodecListUpdatedEvent {
        }

        public static class SystemAudioServiceErrorEvent {
        }
    }
}
