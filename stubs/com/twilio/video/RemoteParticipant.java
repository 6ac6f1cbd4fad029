// Stand-in for Twilio Video: another participant of the room; a test puts it there with Video.Testing.join.
package com.twilio.video;

public class RemoteParticipant {
    private final String identity;
    private final boolean video;
    private volatile Listener listener;

    RemoteParticipant(String identity, boolean video) {
        this.identity = identity;
        this.video = video;
    }

    public String getIdentity() {
        return identity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Reports the participant's tracks as subscribed to the listener set by then. */
    void publish() {
        Video.post(() -> {
            Listener l = listener;
            if (l == null) return;
            l.onAudioTrackSubscribed(this, new RemoteAudioTrackPublication(), new RemoteAudioTrack());
            if (video) l.onVideoTrackSubscribed(this, new RemoteVideoTrackPublication(), new RemoteVideoTrack());
        });
    }

    public interface Listener {
        void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication,
                                    RemoteAudioTrack remoteAudioTrack);

        void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication,
                                    RemoteVideoTrack remoteVideoTrack);
    }
}
