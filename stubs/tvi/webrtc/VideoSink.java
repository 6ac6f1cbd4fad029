// Stand-in for Twilio's WebRTC: something a video track can be shown in.
package tvi.webrtc;

public interface VideoSink {
}
