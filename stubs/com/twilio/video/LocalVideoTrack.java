// Stand-in for Twilio Video: this device's camera track (captures nothing).
package com.twilio.video;

import android.content.Context;
import tvi.webrtc.VideoCapturer;

public class LocalVideoTrack extends VideoTrack {
    private LocalVideoTrack(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Real Twilio captures from videoCapturer; this stub ignores it.
     */
    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer videoCapturer) {
        return new LocalVideoTrack(enabled);
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    public void release() {
        sinks.clear();
    }
}
