// Stand-in for Twilio's WebRTC: lists a device with a back camera "0" and a front camera "1".
package tvi.webrtc;

import android.content.Context;

public class Camera2Enumerator {
    public Camera2Enumerator(Context context) {
    }

    public String[] getDeviceNames() {
        return new String[]{"0", "1"};
    }

    public boolean isFrontFacing(String deviceName) {
        return "1".equals(deviceName);
    }

    public boolean isBackFacing(String deviceName) {
        return "0".equals(deviceName);
    }
}
