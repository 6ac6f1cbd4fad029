// Stand-in for Twilio Video: the camera capturer; remembers which camera is in use.
package com.twilio.video;

import android.content.Context;
import tvi.webrtc.VideoCapturer;

public class Camera2Capturer implements VideoCapturer {
    private String cameraId;

    public Camera2Capturer(Context context, String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void switchCamera(String newCameraId) {
        cameraId = newCameraId;
    }
}
