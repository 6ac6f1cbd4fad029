// Stand-in for Twilio Video: the view a video track is shown in (renders nothing).
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import tvi.webrtc.VideoSink;

public class VideoView extends View implements VideoSink {
    private boolean mirror;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
