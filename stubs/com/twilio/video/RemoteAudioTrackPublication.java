// Stand-in for Twilio Video: a remote participant's track publication.
package com.twilio.video;

public class RemoteAudioTrackPublication {
    RemoteAudioTrackPublication() {
    }
}
