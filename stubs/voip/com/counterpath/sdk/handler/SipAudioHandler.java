// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk.handler;

import com.counterpath.sdk.SipAudio;
import com.counterpath.sdk.pb.Audio;

public interface SipAudioHandler {
    void onPlaySoundCompleteEvent(SipAudio audio, Audio.AudioEvents.PlaySoundCompleteEvent e);

    void onPlaySoundFailureEvent(SipAudio audio, Audio.AudioEvents.PlaySoundFailureEvent e);

    void onAudioDeviceVolumeEvent(SipAudio audio, Audio.AudioEvents.AudioDeviceVolumeEvent e);

    void onAudioDeviceLevelChangeEvent(SipAudio audio, Audio.AudioEvents.AudioDeviceLevelChangeEvent e);

    void onAudioDeviceListUpdatedEvent(SipAudio audio, Audio.AudioEvents.AudioDeviceListUpdatedEvent e);

    void onAudioCodecListUpdatedEvent(SipAudio audio, Audio.AudioEvents.AudioCodecListUpdatedEvent e);

    void onSystemAudioServiceErrorEvent(SipAudio audio, Audio.AudioEvents.SystemAudioServiceErrorEvent e);
}
