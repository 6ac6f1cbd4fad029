// Stand-in for Twilio Video: what Video.connect joins with.
package com.twilio.video;

import java.util.List;

public class ConnectOptions {
    final String accessToken;
    final String roomName;

    private ConnectOptions(Builder b) {
        accessToken = b.accessToken;
        roomName = b.roomName;
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        /**
         * Tracks are dropped here; real Twilio Video publishes the given tracks when the room
         * connects.
         */
        public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
