/*
 * Runs a Twilio video call screen. onCreate reads the token, room name and starting audio and
 * video switches from the intent, then starts looping hold music and switches the device to
 * speakerphone in communication mode. It then builds a local audio track and a front-camera video
 * track and connects to the room with both. The room listener attaches a participant listener to
 * remote participants, and a subscribed remote video track hides the status texts, stops the hold
 * music and is drawn into the remote view. A participant leaving, a bus DisconnectEvent or a
 * confirmed exit dialog finishes the activity, and onDestroy releases the tracks, disconnects,
 * stops the music and restores the saved audio settings.
 */
package kr.pelvara.common.twilio

import android.content.Context
import android.content.DialogInterface
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import bus.RxBus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import com.twilio.video.Camera2Capturer
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoView
import de.hdodenhof.circleimageview.CircleImageView
import event.DisconnectEvent
import java.io.IOException
import kr.pelvara.common.widget.OutlineTextView
import app.twilio.dialog.ParticipantListener
import app.twilio.dialog.RoomListener
import tvi.webrtc.Camera2Enumerator
import session.AppText

/**
 * 트윌리오 라이브
 */
class TwilioVideoActivity : BaseActivity() {

    /**
     * Chooses which pair of weights toggleVideoLayout applies next, and is flipped at the end of
     * each call.
     */
    private var isVideoSwapped = false
    /**
     * Current enabled state of the local video and audio tracks: seeded from intent extras
     * (default true), flipped by the toggle buttons and read by the icon updaters.
     */
    private var videoEnabled = false
    private var audioEnabled = false
    /**
     * Null until connectToRoom runs; onDestroy disconnects it only if it is set.
     */
    private var room: Room? = null
    private var accessToken: String? = null
    /**
     * Set in onCreate from a required extra, where a missing extra throws before any connect.
     */
    private lateinit var roomName: String

    /**
     * Both tracks are created in onCreate before connectToRoom, which puts them in the connect
     * options; onDestroy releases them with !!, so they must exist by then.
     */
    private var localAudioTrack: LocalAudioTrack? = null
    private var localVideoTrack: LocalVideoTrack? = null
    private var cameraCapturer: Camera2Capturer? = null
    /**
     * Must be assigned before any getFrontCameraName or getBackCameraName call, which is why
     * onCreate sets it first.
     */
    private lateinit var camera2Enumerator: Camera2Enumerator

    /**
     * A single player for the whole activity. stopHoldMusic releases it, and startHoldMusic is
     * called only from onCreate, so hold music plays at most once per screen.
     */
    private val mediaPlayer = MediaPlayer()
    // The device's audio mode and speakerphone before the call, put back in onDestroy.
    private var savedAudioMode = AudioManager.MODE_NORMAL
    private var savedSpeakerphoneOn = false

    private val roomListener = object : RoomListener {
        override fun onConnected(room: Room) {
            // On connect, only the participant at index 0 among those already in the room gets the
            // listener; participants who join later get it in onParticipantConnected.
            if (!room.remoteParticipants.isNullOrEmpty()) {
                room.remoteParticipants[0]
                    .setListener(participantListener)
            }
        }

        // Shows the reconnecting text only; hold music is not restarted here.
        override fun onReconnecting(room: Room, twilioException: TwilioException) =
            showStatusMessage(R.string.reconnecting)

        // Hides the status texts that onReconnecting showed.
        override fun onReconnected(room: Room) {
            hideStatusOnConnected()
        }

        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
            remoteParticipant.setListener(participantListener)
        }

        // Any participant leaving ends the call on this side: a short toast, then finish, which
        // leads to onDestroy's cleanup.
        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
            Toast.makeText(
                this@TwilioVideoActivity,
                getString(R.string.participant_left),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    private val participantListener = object : ParticipantListener {
        // The other side's video arriving ends the waiting state, so the status texts and hold
        // music go away. The remote view is mirrored before the track is sunk into it.
        override fun onVideoTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            hideStatusOnConnected()
            findViewById<VideoView>(R.id.remote_video_view).setMirror(true)
            remoteVideoTrack.addSink(findViewById<VideoView>(R.id.remote_video_view))
        }
    }

    /**
     * Called on video subscription and on reconnect.
     */
    private fun hideStatusOnConnected() {
        findViewById<OutlineTextView>(R.id.status_text).visibility = View.GONE
        findViewById<OutlineTextView>(R.id.info_text).visibility = View.GONE
        stopHoldMusic()
    }

    /**
     * Sets the status text, then makes both it and the info text (the stranger name set in
     * onCreate) visible.
     */
    private fun showStatusMessage(textId: Int) {
        findViewById<OutlineTextView>(R.id.status_text).setText(textId)
        findViewById<OutlineTextView>(R.id.info_text).visibility = View.VISIBLE
        findViewById<OutlineTextView>(R.id.status_text).visibility = View.VISIBLE
    }

    /**
     * Prepares the bundled sound asynchronously on the voice-call stream, and playback begins in
     * onHoldMusicPrepared. An IOException from setDataSource is swallowed and leaves the screen
     * without music.
     */
    private fun startHoldMusic() {
        val fd =
            resources.openRawResourceFd(R.raw.hold_music)

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
        mediaPlayer.setOnPreparedListener {
            onHoldMusicPrepared(it)
        }
        try {
            mediaPlayer.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            mediaPlayer.prepareAsync()
            fd.close()
        } catch (ignored: IOException) {
        }
    }

    /**
     * Ignores its argument and uses the field, which is the same player that was prepared; it
     * loops until stopHoldMusic.
     */
    private fun onHoldMusicPrepared(mediaPlayer: MediaPlayer) {
        this.mediaPlayer.apply {
            isLooping = true
            start()
        }
    }

    /**
     * Needs accessToken (null throws at !!), roomName and both local tracks set first. The
     * returned room is kept for onDestroy, and its callbacks go to roomListener.
     */
    private fun connectToRoom() {
        val connectOptions = ConnectOptions.Builder(accessToken!!)
            .roomName(roomName)
            .audioTracks(listOf(localAudioTrack))
            .videoTracks(listOf(localVideoTrack))
            .build()
        room = Video.connect(this, connectOptions, roomListener)
    }

    /**
     * The player is stopped while it is playing and released in any case, so music still being
     * prepared never starts after the call ends. Any exception from a player in a bad state is
     * swallowed.
     */
    private fun stopHoldMusic() {
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
            mediaPlayer.release()
        } catch (e: Exception) {
        }
    }

    /**
     * first throws NoSuchElementException if the device lists no back-facing camera; the
     * front-camera lookup below behaves the same way.
     */
    private fun getBackCameraName(): String = camera2Enumerator
        .deviceNames.first { camera2Enumerator.isBackFacing(it) }

    private fun getFrontCameraName(): String = camera2Enumerator
        .deviceNames.first { camera2Enumerator.isFrontFacing(it) }

    /**
     * Hides the navigation bar in sticky immersive mode: a swipe brings the bars back briefly, and
     * onWindowFocusChanged reapplies the flags.
     */
    private fun hideSystemUi() {
        val decorView = window.decorView
        @Suppress("DEPRECATION")
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Each touch event delivered here flips the control bar between visible and gone; returning
     * false leaves the event unconsumed.
     */
    private fun toggleControls(v: View, event: MotionEvent): Boolean {
        val isVisible = findViewById<LinearLayout>(R.id.control_layout).visibility == View.VISIBLE
        findViewById<LinearLayout>(R.id.control_layout).visibility =
            if (isVisible) View.GONE else View.VISIBLE

        return false
    }

    /**
     * Positive button of the exit dialog. It goes straight to the base class's back handling, so
     * the dialog is not shown again.
     */
    private fun confirmExit(dialog: DialogInterface, which: Int) {
        superOnBackPressed()
    }

    private fun superOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * Reached on the main thread through the bus subscription in onCreate; finish leads to
     * onDestroy's cleanup.
     */
    private fun onDisconnectEvent(event: DisconnectEvent) {
        finish()
    }

    /**
     * Back is intercepted with a confirmation dialog; its cancel button only dismisses the dialog,
     * and the call goes on.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(R.string.exit_dialog_title)
            .setMessage(R.string.exit_dialog_message)
            .setPositiveButton(R.string.confirm) { dialog, which ->
                confirmExit(dialog, which)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twilio_video)

        // Set before anything asks for a camera name.
        camera2Enumerator = Camera2Enumerator(this)

        // 원스토어 빌드가 아니면 화면 캡처를 막는다
        if (!getString(R.string.market_scheme).startsWith("onestore")) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        // Keeps the screen on for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        hideSystemUi()

        findViewById<OutlineTextView>(R.id.info_text).setText(AppText.getStrangerName())
        startHoldMusic()

        // The token may be null (connectToRoom then throws), the room name is required, and both
        // switches default to true.
        accessToken = intent.getStringExtra("twilio.access.token")
        roomName = intent.getStringExtra("twilio.room.name")!!
        videoEnabled = intent.getBooleanExtra("twilio.video.enabled", true)
        audioEnabled = intent.getBooleanExtra("twilio.audio.enabled", true)

        (getSystemService(Context.AUDIO_SERVICE) as AudioManager).apply {
            // Saved before being changed so that onDestroy can put them back.
            savedAudioMode = mode
            savedSpeakerphoneOn = isSpeakerphoneOn
            isSpeakerphoneOn = true
            mode = AudioManager.MODE_IN_COMMUNICATION
        }

        // Tracks start enabled or disabled per the extras; video is captured from the front camera
        // and shown mirrored in the local view.
        localAudioTrack = LocalAudioTrack.create(this, audioEnabled)
        cameraCapturer = Camera2Capturer(this, getFrontCameraName())
        localVideoTrack = LocalVideoTrack.create(this, videoEnabled, cameraCapturer!!)
        localVideoTrack!!.addSink(findViewById<VideoView>(R.id.local_video_view))
        findViewById<VideoView>(R.id.local_video_view).setMirror(true)


        // Icons are synced with the starting state, and connectToRoom comes after track creation
        // because the connect options include the tracks.
        updateCameraIcon()
        updateVideoIcon()
        updateAudioIcon()
        showStatusMessage(R.string.connecting)
        connectToRoom()

        // Disconnect events delivered through the bus close the screen. The subscription is tied
        // to the activity through bindToLifecycle.
        RxBus.getInstance()
            .toObservable(DisconnectEvent::class.java)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe {
                onDisconnectEvent(it)
            }

        // Each button and the root touch area route to one handler below; the view argument those
        // handlers take is unused.
        findViewById<ImageView>(R.id.swap_video_button).setOnClickListener {
            toggleVideoLayout(it)
        }

        findViewById<RelativeLayout>(R.id.root_layout).setOnTouchListener { v, event ->
            toggleControls(v, event)
        }

        findViewById<CircleImageView>(R.id.switch_camera_button).setOnClickListener {
            switchCamera(it)
        }

        findViewById<CircleImageView>(R.id.video_toggle_button).setOnClickListener {
            toggleVideo(it)
        }

        findViewById<CircleImageView>(R.id.audio_toggle_button).setOnClickListener {
            toggleAudio(it)
        }

        findViewById<CircleImageView>(R.id.exit_button).setOnClickListener {
            onBackClicked(it)
        }

    }

    /**
     * Worked example: on the first call (isVideoSwapped false) the local view gets weight 0.5 and
     * the remote layout 1; the next call sets local to 1 and remote to 0.5, alternating from then
     * on. Both views' layoutParams are cast to LinearLayout.LayoutParams, so both must sit in a
     * LinearLayout.
     */
    private fun toggleVideoLayout(view: View) {
        findViewById<VideoView>(R.id.local_video_view).layoutParams =
            (findViewById<VideoView>(R.id.local_video_view).layoutParams as LinearLayout.LayoutParams).apply {
                weight = if (isVideoSwapped) 1f else 0.5f
            }

        findViewById<LinearLayout>(R.id.remote_video_layout).layoutParams =
            (findViewById<LinearLayout>(R.id.remote_video_layout).layoutParams as LinearLayout.LayoutParams).apply {
                weight = if (isVideoSwapped) 0.5f else 1f
            }

        isVideoSwapped = !isVideoSwapped
    }

    private fun updateAudioIcon() {
        findViewById<CircleImageView>(R.id.audio_toggle_button).apply {
            setImageResource(
                if (audioEnabled) R.drawable.ic_audio_on else R.drawable.ic_audio_off
            )
        }
    }

    private fun updateVideoIcon() {
        findViewById<CircleImageView>(R.id.video_toggle_button).apply {
            setImageResource(
                if (videoEnabled) R.drawable.ic_video_on else R.drawable.ic_video_off
            )
        }
    }

    /**
     * Shows the front icon only when the capturer's camera id equals the front camera name; any
     * other id shows the back icon.
     */
    private fun updateCameraIcon() {
        findViewById<CircleImageView>(R.id.switch_camera_button).apply {
            setImageResource(
                if (cameraCapturer!!.cameraId == getFrontCameraName()) {
                    R.drawable.ic_camera_front
                } else {
                    R.drawable.ic_camera_back
                }
            )
        }
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    /**
     * From the back camera it goes to the front, and from any other camera to the back. The local
     * view is mirrored only for the front camera, then the icon is refreshed.
     */
    private fun switchCamera(view: View) {
        cameraCapturer!!.switchCamera(
            if (cameraCapturer!!.cameraId == getBackCameraName()) {
                getFrontCameraName()
            } else {
                getBackCameraName()
            }
        )
        findViewById<VideoView>(R.id.local_video_view)
            .setMirror(cameraCapturer!!.cameraId == getFrontCameraName())

        updateCameraIcon()
    }

    /**
     * The flag, the track and the icon change together so the icon matches the track; toggleAudio
     * follows the same pattern.
     */
    private fun toggleVideo(view: View) {
        videoEnabled = !videoEnabled
        localVideoTrack!!.enable(videoEnabled)
        updateVideoIcon()
    }

    private fun toggleAudio(view: View) {
        audioEnabled = !audioEnabled
        localAudioTrack!!.enable(audioEnabled)
        updateAudioIcon()
    }

    /**
     * Both tracks are released with !!, so both must have been created in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        localAudioTrack!!.release()
        localVideoTrack!!.release()
        // Disconnecting after release, in this order, keeps hold music cleanup after it, so audio
        // stops even if the room was never connected; the device's audio mode is put back last.
        room?.disconnect()
        stopHoldMusic()
        (getSystemService(Context.AUDIO_SERVICE) as AudioManager).apply {
            mode = savedAudioMode
            isSpeakerphoneOn = savedSpeakerphoneOn
        }
    }

    /**
     * Reapplies the immersive flags whenever focus changes, for example after the exit dialog
     * closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideSystemUi()
    }

    /** This screen's views: all in its layout (newer AndroidX types findViewById as nullable). */
    override fun <T : View> findViewById(id: Int): T = super.findViewById(id)!!
}
