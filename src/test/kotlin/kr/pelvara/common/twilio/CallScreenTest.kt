/*
 * Drives the voice and video call activities under Robolectric and checks what they show and do as
 * Video.Testing adds and removes a participant. Each test builds an activity whose intent carries
 * an access token and a room name. After every action the test drains the main looper, so work the
 * screen has posted is done before the asserts run. setUp records each media player created, so
 * the ringtone or hold music can be checked, and makes computation-scheduler work run at once.
 * tearDown resets the Rx hooks, the Video testing state and OtherNickname, so no state carries
 * over into the next test.
 */
package kr.pelvara.common.twilio

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.messaging.FirebaseMessaging
import com.twilio.video.Video
import com.twilio.video.VideoView
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import kr.pelvara.common.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import session.OtherNickname

/** The voice and video call screens on the Twilio stand-in: controls, the partner leaving, disconnect. */
@RunWith(RobolectricTestRunner::class)
class CallScreenTest {
    /**
     * Shadows of each MediaPlayer created during a test, in creation order. Tests that call
     * single() rely on the screen creating exactly one player.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        // Every media source reports a 1000 ms duration and no preparation delay, so Robolectric's
        // shadow player can be prepared and started without real media.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // The screens subscribe to DisconnectEvent on the computation scheduler: subscribe at once.
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Removes the trampoline handler, so later tests get the normal computation scheduler
        // again.
        RxJavaPlugins.reset()
        Video.Testing.reset()
        // The voice screen shows OtherNickname as its title, and this is shared top-level state.
        // Clearing it keeps one test's name from showing up in another test.
        OtherNickname = null
    }

    /**
     * Runs every task queued on the main looper. Without this, callbacks posted by the activity or
     * by the Video hooks would not have run when the asserts check the screen.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds the activity with the two extras the screens are given and takes it through create,
     * start and resume with setup(). It then idles so work posted during startup is finished. It
     * returns the controller, so a test can drive later lifecycle steps itself.
     */
    private fun <T : Activity> open(type: Class<T>, room: String) = Robolectric.buildActivity(type,
        Intent(RuntimeEnvironment.getApplication(), type).putExtra("twilio.access.token", "token").putExtra("twilio.room.name", room)
    ).setup().also { idle() }

    private fun <T : Activity> start(type: Class<T>, room: String): T = open(type, room).get()

    /**
     * The cast assumes the button's drawable is a ColorDrawable, so icons are compared by colour
     * rather than by object identity.
     */
    private fun Activity.icon(id: Int) = (requireViewById<ImageView>(id).drawable as ColorDrawable).color

    /**
     * Colour of a drawable resource, to compare with icon(). Two drawables with the same colour
     * count as the same icon.
     */
    private fun Activity.color(id: Int) = (getDrawable(id) as ColorDrawable).color

    private fun Activity.click(id: Int) = requireViewById<View>(id).performClick().also { idle() }

    /**
     * Presses a button on the most recently shown AlertDialog, the positive one by default. It
     * then idles so the listener's effects can be seen.
     */
    private fun confirm(button: Int = DialogInterface.BUTTON_POSITIVE) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun voiceCallRingsUntilThePartnerIsHeardAndItsControlsWork() {
        OtherNickname = "Mina"
        val call = start(TwilioVoiceActivity::class.java, "voicetalk-1")
        val status = call.requireViewById<TextView>(R.id.status_text)
        // single() fails unless exactly one player, the ringtone, exists once the screen is up.
        val ringtone = players.single()
        assertEquals("Mina", call.requireViewById<TextView>(R.id.title_text).text.toString())
        assertEquals(call.getString(R.string.calling), status.text.toString())
        assertEquals(State.STARTED, ringtone.state)
        assertEquals("voicetalk-1", Video.Testing.connectedRooms().single().name)

        // The partner joins with the third argument false, where the video test passes true. After
        // idling, the calling status is hidden and the ringtone has ended.
        Video.Testing.join("voicetalk-1", "partner", false)
        idle()
        assertEquals(View.INVISIBLE, status.visibility)
        assertEquals(State.END, ringtone.state)

        // Mute toggles: the first click shows mic_off and the second brings back mic_on.
        call.click(R.id.mute_button)
        assertEquals(call.color(R.drawable.mic_off), call.icon(R.id.mute_button))
        call.click(R.id.mute_button)
        assertEquals(call.color(R.drawable.mic_on), call.icon(R.id.mute_button))

        // Speakerphone starts off, and one click both turns it on in AudioManager and switches the
        // icon to speaker_on.
        val audio = call.getSystemService(AudioManager::class.java)!!
        assertFalse(audio.isSpeakerphoneOn)
        call.click(R.id.speaker_button)
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals(call.color(R.drawable.speaker_on), call.icon(R.id.speaker_button))

        // Hanging up asks first. The negative button leaves the call running, and only the
        // positive one finishes the activity.
        call.click(R.id.hang_up_button)
        confirm(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(call.isFinishing)
        call.click(R.id.hang_up_button)
        confirm()
        assertTrue(call.isFinishing)
    }

    @Test
    fun videoCallPlaysHoldMusicUntilThePartnerIsSeenAndItsControlsWork() {
        val call = start(TwilioVideoActivity::class.java, "facetalk-1")
        // The video screen also creates exactly one player, the hold music, which stops once the
        // partner is seen.
        val music = players.single()
        val local = call.requireViewById<VideoView>(R.id.local_video_view)
        val remote = call.requireViewById<VideoView>(R.id.remote_video_view)
        assertEquals(call.getString(R.string.connecting), call.requireViewById<TextView>(R.id.status_text).text.toString())
        assertEquals(State.STARTED, music.state)
        // The local preview starts out mirrored.
        assertTrue(local.mirror)

        Video.Testing.join("facetalk-1", "partner", true)
        idle()
        assertEquals(View.GONE, call.requireViewById<View>(R.id.status_text).visibility)
        assertEquals(View.GONE, call.requireViewById<View>(R.id.info_text).visibility)
        assertEquals(State.END, music.state)
        assertTrue(remote.mirror)

        val remoteLayout = call.requireViewById<View>(R.id.remote_video_layout)
        fun weights() = listOf(local, remoteLayout).map { (it.layoutParams as LinearLayout.LayoutParams).weight }
        // Each click swaps the weights of the two sides, so successive clicks alternate between
        // local 0.5 with remote 1 and local 1 with remote 0.5.
        call.click(R.id.swap_video_button)
        assertEquals(listOf(0.5f, 1f), weights())
        call.click(R.id.swap_video_button)
        assertEquals(listOf(1f, 0.5f), weights())

        val controls = call.requireViewById<View>(R.id.control_layout)
        // A single ACTION_DOWN at (5, 5) is dispatched to the root twice. The first tap hides the
        // control bar and the second shows it again.
        val touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5f, 5f, 0)
        call.requireViewById<View>(R.id.root_layout).dispatchTouchEvent(touch)
        assertEquals(View.GONE, controls.visibility)
        call.requireViewById<View>(R.id.root_layout).dispatchTouchEvent(touch)
        assertEquals(View.VISIBLE, controls.visibility)

        // Switching the camera changes the icon from front to back and turns off mirroring of the
        // local view.
        assertEquals(call.color(R.drawable.ic_camera_front), call.icon(R.id.switch_camera_button))
        call.click(R.id.switch_camera_button)
        assertEquals(call.color(R.drawable.ic_camera_back), call.icon(R.id.switch_camera_button))
        assertFalse(local.mirror)
        call.click(R.id.video_toggle_button)
        assertEquals(call.color(R.drawable.ic_video_off), call.icon(R.id.video_toggle_button))
        call.click(R.id.audio_toggle_button)
        assertEquals(call.color(R.drawable.ic_audio_off), call.icon(R.id.audio_toggle_button))

        call.click(R.id.exit_button)
        confirm()
        assertTrue(call.isFinishing)
    }

    @Test
    fun partnerLeavingEndsEitherCall() {
        // Runs the same scenario for both screens, and each screen has its own string for the
        // partner leaving.
        for ((type, left) in listOf(TwilioVoiceActivity::class.java to R.string.partner_left,
                TwilioVideoActivity::class.java to R.string.participant_left)) {
            // Each screen gets its own room, so the two iterations share no participants in the
            // Video testing state, which is only reset after the test.
            val room = "room-" + type.simpleName
            // The partner is already in the room before the screen starts, so leaving is the only
            // event after startup.
            Video.Testing.join(room, "partner", true)
            val call = start(type, room)
            Video.Testing.leave(room, "partner")
            idle()
            // When the only other participant leaves, the screen must show a toast with its
            // message and also finish.
            assertEquals(call.getString(left), ShadowToast.getTextOfLatestToast())
            assertTrue(call.isFinishing)
        }
    }

    @Test
    fun eitherCallUsesCommunicationModeAndPutsTheAudioBackWhenItCloses() {
        for (type in listOf(TwilioVoiceActivity::class.java, TwilioVideoActivity::class.java)) {
            // open() keeps the controller, so the test can run pause, stop and destroy itself.
            val call = open(type, "room-" + type.simpleName)
            val audio = call.get().getSystemService(AudioManager::class.java)!!
            // While a call is open the audio is in communication mode. After destroy it must be
            // back to normal with speakerphone off.
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
            call.pause().stop().destroy()
            assertEquals(AudioManager.MODE_NORMAL, audio.mode)
            assertFalse(audio.isSpeakerphoneOn)
        }
    }

    @Test
    fun disconnectPushEndsBothCalls() {
        val voice = start(TwilioVoiceActivity::class.java, "voicetalk-2")
        val video = start(TwilioVideoActivity::class.java, "facetalk-2")
        // One DISCONNECT message is delivered through the voice activity, yet both open screens
        // must finish. The handling is therefore not tied to the activity that received the
        // message.
        FirebaseMessaging.deliver(voice, mapOf("type" to "DISCONNECT"))
        idle()
        assertTrue(voice.isFinishing)
        assertTrue(video.isFinishing)
    }
}
