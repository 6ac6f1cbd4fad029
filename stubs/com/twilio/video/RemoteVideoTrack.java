// Stand-in for Twilio Video: a remote participant's video track.
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
    RemoteVideoTrack() {
    }
}
