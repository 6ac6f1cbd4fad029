// Stand-in for Twilio Video: a joined room; its other participants come from Video.Testing.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Room {
    private final String name;
    final Listener listener;
    final List<RemoteParticipant> participants = new CopyOnWriteArrayList<>();
    volatile State state = State.CONNECTING;

    Room(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return new ArrayList<>(participants);
    }

    public void disconnect() {
        if (Video.Testing.remove(this)) Video.post(() -> listener.onDisconnected(this, null));
    }

    public enum State {
        CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED
    }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);
    }
}
