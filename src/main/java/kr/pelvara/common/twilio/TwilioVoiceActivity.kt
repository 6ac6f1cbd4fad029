/*
 * Runs a one-to-one voice call in a Twilio Video room. onCreate reads the token and room name from
 * the intent, switches audio to communication mode, plays a looping ringtone and connects with the
 * local microphone track. The room listener attaches participantListener to the remote side, and a
 * subscribed remote audio track or a reconnect clears the status text and stops the ringtone. The
 * call ends when the remote participant leaves, a DisconnectEvent arrives on RxBus, or the user
 * confirms hang-up. onDestroy then releases the track, disconnects, frees the player and restores
 * the saved audio settings.
 */
package kr.pelvara.common.twilio

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video

import de.hdodenhof.circleimageview.CircleImageView

import app.twilio.dialog.ParticipantListener
import app.twilio.dialog.RoomListener

import session.AppText

import bus.RxBus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import event.DisconnectEvent

import java.io.IOException

class TwilioVoiceActivity : BaseActivity(), SensorEventListener {
    /**
     * Read once in onCreate and asserted non-null in connectToRoom, so a launch without the token
     * extra throws there.
     */
    private var accessToken: String? = null
    /**
     * Set by connectToRoom and used only in onDestroy to disconnect.
     */
    private var room: Room? = null
    /**
     * The !! in onCreate means a launch without the room-name extra throws before anything
     * connects.
     */
    private lateinit var roomName: String
    private var localAudioTrack: LocalAudioTrack? = null
    // The device's audio mode and speakerphone before the call, put back in onDestroy.
    private var savedAudioMode = AudioManager.MODE_NORMAL
    private var savedSpeakerphoneOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twilio_voice)
        // Keeps the screen on for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        hideSystemUi()
        accessToken = intent.getStringExtra("twilio.access.token")
        roomName = intent.getStringExtra("twilio.room.name")!!
        findViewById<TextView>(R.id.title_text).text = AppText.getStrangerName()
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // Saved before any change below, so onDestroy can put back the device's own values.
        savedAudioMode = audioManager.mode
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn
        audioManager.isSpeakerphoneOn = false
        // In-communication mode routes audio for an internet call, earpiece by default since
        // speakerphone was just turned off.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        // The true argument creates the track enabled, so the call starts unmuted. It must exist
        // before connectToRoom, which publishes it.
        localAudioTrack = LocalAudioTrack.create(this, true)
        startRingtone()
        showStatusText(R.string.calling)
        connectToRoom()
        // Any DisconnectEvent closes the call. The base class's bindToLifecycle ties the
        // subscription to this activity's lifecycle.
        RxBus.getInstance().toObservable(DisconnectEvent::class.java)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    finish()
                }
        findViewById<CircleImageView>(R.id.mute_button).setOnClickListener {
            val localAudioTrack = localAudioTrack!!
            // Flips the mic, then picks the icon from the new state: enabled shows mic_on.
            localAudioTrack.enable(!localAudioTrack.isEnabled)
            val muteImage = if (localAudioTrack.isEnabled) R.drawable.mic_on else R.drawable.mic_off
            findViewById<CircleImageView>(R.id.mute_button).setImageResource(muteImage)
        }
        findViewById<CircleImageView>(R.id.speaker_button).setOnClickListener {
            audioManager.isSpeakerphoneOn = !audioManager.isSpeakerphoneOn
            // Mode is set again after toggling so routing stays in communication mode.
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            val speakerImage = if (audioManager.isSpeakerphoneOn) R.drawable.speaker_on else R.drawable.speaker_off
            findViewById<CircleImageView>(R.id.speaker_button).setImageResource(speakerImage)
        }
        findViewById<CircleImageView>(R.id.hang_up_button).setOnClickListener {
            // Hang-up goes through the same confirmation dialog as the back key.
            onBackPressed()
        }
        // Swallows touches while the screen is covered
        findViewById<View>(R.id.proximity_cover).setOnClickListener {
        }
    }

    private fun startRingtone() {
        // The player no longer needs this descriptor once setDataSource returns, so it is closed
        // right after.
        val assetFileDescriptor = resources.openRawResourceFd(R.raw.ringtone)
        // Uses the voice-call stream, so the ringtone follows the same earpiece or speaker route
        // as the call.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
        // Playback starts only when the asynchronous prepare finishes, and loops until
        // stopRingtone.
        mediaPlayer.setOnPreparedListener {
            mediaPlayer.isLooping = true
            mediaPlayer.start()
        }
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.length)
            mediaPlayer.prepareAsync()
            assetFileDescriptor.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and removed in onPause, so the sensor runs only while the screen
        // is in front.
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onPause() {
        super.onPause()
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.unregisterListener(this)
    }

    // Covers the screen while something is near the proximity sensor
    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_PROXIMITY) {
            // A distance under the sensor's range is read as "near"; the range itself hides the cover.
            if (event.values[0] < event.sensor.maximumRange) {
                // For example, a sensor with a range of 5 that reports 0 shows the cover, and one
                // reporting 5 hides it.
                findViewById<View>(R.id.proximity_cover).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.proximity_cover).visibility = View.GONE
            }
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    /**
     * status is a string resource id. hideReconnectingStatus makes the view INVISIBLE, so it keeps
     * its space in the layout.
     */
    private fun showStatusText(status: Int) {
        findViewById<TextView>(R.id.status_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.status_text).setText(status)
    }

    override fun onBackPressed() {
        // Confirm calls super.onBackPressed, which finishes the activity and so runs onDestroy's
        // cleanup. Cancel only closes the dialog.
        AlertDialog.Builder(this).setTitle(R.string.end_call_title).setMessage(R.string.end_call_message).setPositiveButton(
                R.string.confirm) { _, _ -> super.onBackPressed() }.setNegativeButton(R.string.cancel, null).show()
    }

    private fun connectToRoom() {
        val connectOptionsBuilder = ConnectOptions.Builder(accessToken!!)
        // Publishes the local audio track and no video.
        val connectOptions = connectOptionsBuilder.roomName(roomName).audioTracks(listOf(localAudioTrack)).build()
        // Connects asynchronously. Results arrive through roomListener.
        room = Video.connect(this, connectOptions, roomListener)
    }

    /**
     * Kept as one instance for the activity. Once stopRingtone has released it, it cannot be used
     * again, so the ringtone plays at most once.
     */
    private val mediaPlayer = MediaPlayer()

    private fun stopRingtone() {
        try {
            // Released even when not yet playing, so a ringtone still being prepared never starts
            // after the call ends. The catch drops the state error of a repeat call.
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
            mediaPlayer.release()
        } catch (e: Exception) {
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies the immersive flags each time focus returns, for example after the end-call
        // dialog closes.
        hideSystemUi()
    }

    private val roomListener = object : RoomListener {
        override fun onConnected(room: Room) {
            // On connect, only the first remote participant already in the room gets the listener.
            // Later arrivals get it in onParticipantConnected.
            if (!room.remoteParticipants.isNullOrEmpty()) {
                room.remoteParticipants[0].setListener(participantListener)
            }
        }

        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            // Shows reconnecting text. The ringtone is not restarted.
            showStatusText(R.string.reconnecting)
        }

        override fun onReconnected(room: Room) {
            hideReconnectingStatus()
        }

        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
            remoteParticipant.setListener(participantListener)
        }

        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
            // Any participant leaving ends this call.
            Toast.makeText(this@TwilioVoiceActivity, getString(R.string.partner_left), Toast.LENGTH_SHORT).show()
            finish()
        }
    }
    private val participantListener = object : ParticipantListener {
        override fun onAudioTrackSubscribed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack) {
            // Hearing remote audio counts as the call being answered: the status text goes away
            // and the ringtone stops.
            hideReconnectingStatus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Track, room and ringtone are all freed here, so every way of finishing the activity ends
        // the call.
        if (localAudioTrack != null) {
            localAudioTrack!!.release()
        }
        if (room != null) {
            room!!.disconnect()
        }
        stopRingtone()
        (getSystemService(AUDIO_SERVICE) as AudioManager).apply {
            mode = savedAudioMode
            isSpeakerphoneOn = savedSpeakerphoneOn
        }
    }

    /**
     * Called on remote audio and on reconnect. It clears whichever status is shown, calling or
     * reconnecting, and stops the ringtone.
     */
    private fun hideReconnectingStatus() {
        findViewById<TextView>(R.id.status_text).visibility = View.INVISIBLE
        stopRingtone()
    }

    private fun hideSystemUi() {
        val decorView = window.decorView
        // With the sticky immersive flag, a swipe shows the navigation bar only briefly before it
        // hides again.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /** This screen's views: all in its layout (newer AndroidX types findViewById as nullable). */
    override fun <T : View> findViewById(id: Int): T = super.findViewById(id)!!

    companion object
}
