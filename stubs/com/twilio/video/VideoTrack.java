// Stand-in for Twilio Video: a video track and the sinks it is shown in.
package com.twilio.video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import tvi.webrtc.VideoSink;

public abstract class VideoTrack {
    final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    boolean enabled = true;

    VideoTrack() {
    }

    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
