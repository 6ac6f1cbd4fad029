// Stand-in for Twilio Video: connect() joins a room of the given name with no media server behind it.
// onConnected (or onConnectFailure for an empty token) is posted on the main looper. Other participants
// exist only through Video.Testing: join(roomName, identity, video) puts one in the room (before or after
// the app connects; onParticipantConnected, then its audio and, if video, video track subscriptions),
// leave(roomName, identity) takes it out (onParticipantDisconnected).
package com.twilio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Video {
    private Video() {
    }

    public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
        Room room = new Room(options.roomName, listener);
        // Any non-empty token is accepted; Twilio rejects a token it cannot verify, also with
        // 20101.
        boolean tokenOk = options.accessToken != null && !options.accessToken.isEmpty();
        post(() -> {
            if (!tokenOk) {
                room.state = Room.State.DISCONNECTED;
                listener.onConnectFailure(room, new TwilioException(20101, "Invalid Access Token"));
            } else if (Testing.add(room)) {
                listener.onConnected(room);
                for (RemoteParticipant p : room.participants) p.publish();
            }
        });
        return room;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Test hooks. Static state: call reset() between tests. */
    public static final class Testing {
        private static final Map<String, Map<String, Boolean>> present = new HashMap<>();
        private static final List<Room> rooms = new ArrayList<>();

        private Testing() {
        }

        /** identity joins roomName, publishing audio and, if video, video. */
        public static synchronized void join(String roomName, String identity, boolean video) {
            present.computeIfAbsent(roomName, k -> new LinkedHashMap<>()).put(identity, video);
            for (Room room : rooms) {
                if (!room.getName().equals(roomName)) continue;
                RemoteParticipant p = new RemoteParticipant(identity, video);
                room.participants.add(p);
                post(() -> room.listener.onParticipantConnected(room, p));
                p.publish();
            }
        }

        /** identity leaves roomName. */
        public static synchronized void leave(String roomName, String identity) {
            Map<String, Boolean> inRoom = present.get(roomName);
            if (inRoom != null) inRoom.remove(identity);
            for (Room room : rooms) {
                if (!room.getName().equals(roomName)) continue;
                for (RemoteParticipant p : room.participants) {
                    if (!p.getIdentity().equals(identity)) continue;
                    room.participants.remove(p);
                    post(() -> room.listener.onParticipantDisconnected(room, p));
                }
            }
        }

        /** The rooms the app is connected to now. */
        public static synchronized List<Room> connectedRooms() {
            return new ArrayList<>(rooms);
        }

        public static synchronized void reset() {
            present.clear();
            rooms.clear();
        }

        static synchronized boolean add(Room room) {
            if (room.state != Room.State.CONNECTING) return false;
            Map<String, Boolean> inRoom = present.get(room.getName());
            if (inRoom != null) inRoom.forEach((id, video) -> room.participants.add(new RemoteParticipant(id, video)));
            room.state = Room.State.CONNECTED;
            rooms.add(room);
            return true;
        }

        static synchronized boolean remove(Room room) {
            if (room.state == Room.State.DISCONNECTED) return false;
            room.state = Room.State.DISCONNECTED;
            rooms.remove(room);
            return true;
        }
    }
}
