/*
 * Gives the two Twilio Video listener interfaces empty default bodies for the listed callbacks, so
 * an implementation overrides only the events it handles.
 */
package app.twilio.dialog

import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException

/** A [Room.Listener] whose callbacks do nothing unless overridden. */
interface RoomListener : Room.Listener {
    /**
     * Any abstract Room.Listener callback not given a body here still has to be implemented by
     * each class using this interface.
     */
    override fun onConnected(room: Room) {}
    override fun onConnectFailure(room: Room, twilioException: TwilioException) {}
    override fun onReconnecting(room: Room, twilioException: TwilioException) {}
    override fun onReconnected(room: Room) {}
    /**
     * twilioException is nullable in this callback alone, so a disconnect can arrive with no error
     * attached.
     */
    override fun onDisconnected(room: Room, twilioException: TwilioException?) {}
    override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {}
    override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {}
}

/** A [RemoteParticipant.Listener] whose callbacks do nothing unless overridden. */
interface ParticipantListener : RemoteParticipant.Listener {
    /**
     * Only the two subscription callbacks get empty bodies; any other abstract
     * RemoteParticipant.Listener callback must still be implemented.
     */
    override fun onAudioTrackSubscribed(
        remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack
    ) {}
    override fun onVideoTrackSubscribed(
        remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, remoteVideoTrack: RemoteVideoTrack
    ) {}
}
