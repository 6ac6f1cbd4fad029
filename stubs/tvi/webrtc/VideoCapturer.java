// Stand-in for Twilio's WebRTC: a source of video frames (none are captured in the stand-in).
package tvi.webrtc;

public interface VideoCapturer {
}
