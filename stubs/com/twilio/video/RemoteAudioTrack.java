// Stand-in for Twilio Video: a remote participant's audio track.
package com.twilio.video;

public class RemoteAudioTrack {
    RemoteAudioTrack() {
    }
}
