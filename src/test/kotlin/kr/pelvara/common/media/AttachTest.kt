/*
 * Exercises the chat's attach panel end to end: the camera, the video camera, the timed photo, the
 * voice recorder and the gallery permissions, each checked by the push the server sent the partner
 * and by the sender's own row. Started activities are answered by hand: start() taps a panel item
 * and takes the request it launched, and shoot() writes the captured bytes to the request's output
 * URI before returning RESULT_OK, which is the order the app reads them in. MediaHost supplies the
 * photo bytes, the panel opening, the push waiting and downloads. setUp resets FileProvider's
 * cache before building the screen, so each test's cache folder is mapped afresh.
 */
package kr.pelvara.common.media

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import app.audio.AudioRecordDialog
import app.util.CacheFiles
import app.util.PrefUtils
import app.util.getDefaultProvider
import com.canhub.cropper.CropImage
import com.google.android.exoplayer2.ui.PlayerView
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.call
import kr.pelvara.common.AppTestSupport.idle
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.R
import kr.pelvara.common.chat.ChatScreen
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.media.MediaHost.download
import kr.pelvara.common.media.MediaHost.panel
import kr.pelvara.common.media.MediaHost.partnerGot
import kr.pelvara.common.media.MediaHost.photo
import kr.pelvara.common.media.MediaHost.playsBack
import kr.pelvara.common.photo.PhotoViewActivity
import kr.pelvara.common.room.RoomActivity
import kr.pelvara.common.video.VideoViewActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import session.OtherGcmToken
import java.io.File
import kotlinx.coroutines.runBlocking

/** The attach panel's camera, video, timed photo and voice items, sent to the partner, and the sender's rows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AttachTest {
    /**
     * The test's application, used for its content resolver, cache folder, strings and granted
     * permissions.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var chat: ChatScreen

    @Before
    fun setUp() {
        AppTestSupport.start()
        MediaHost.newDevice()
        chat = ChatScreen()
    }

    @After
    fun tearDown() = chat.close()

    /**
     * Grants all three permissions the panel items check, so the items open their capture screens
     * instead of the permission dialog.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO)

    /** Taps [item] on the panel; returns what it started for a result. */
    private fun start(item: Int): IntentForResult {
        chat.panel().requireViewById<View>(item).performClick()
        // Takes the latest activity started for a result off Robolectric's queue; it is null when
        // nothing was started.
        return shadowOf(chat.activity).nextStartedActivityForResult
    }

    /** The camera writes [bytes] where the request said, then answers OK. */
    private fun shoot(request: IntentForResult, bytes: ByteArray, decoded: () -> Unit = {}) {
        // Writes to the output URI the app put into the capture intent, as a real camera app
        // would.
        app.contentResolver.openOutputStream(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(bytes) }
        // Runs after the file exists but before the result is delivered, so metadata can be
        // registered for the written file before the app reads it.
        decoded()
        shadowOf(chat.activity).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    /**
     * Each call writes a fresh 40x30 JPEG to shot.jpg and returns its bytes.
     */
    private fun jpeg() = File(app.cacheDir, "shot.jpg").let { photo(it).readBytes() }

    /**
     * Row of the newest message of that type, so earlier sends don't match.
     */
    private fun lastRow(type: MessageType) = chat.row(chat.messages().last { it.type == type })

    private fun fragment(tag: String) = chat.activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment

    private fun dialogText() = ShadowDialog.getLatestDialog().requireViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun cameraPhotoAndTimedPhotoReachThePartner() {
        grant()
        chat.connect()
        val camera = start(R.id.layout_photo)
        // The photo item launches an image capture with request code 2.
        assertEquals(listOf(MediaStore.ACTION_IMAGE_CAPTURE, 2), listOf(camera.intent.action, camera.requestCode))
        shoot(camera, jpeg())
        // The partner's push carries the 40x30 size decoded from the JPEG, as strings.
        assertEquals(listOf("40", "30"), chat.partnerGot("IMAGE_MESSAGE").let { listOf(it["width"], it["height"]) })
        assertFalse(chat.messages().last().error)

        chat.panel().requireViewById<View>(R.id.layout_camera).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val timed = shadowOf(chat.activity).nextStartedActivityForResult
        // The timed photo uses request code 4, unlike the plain photo's 2.
        assertEquals(4, timed.requestCode)
        shoot(timed, jpeg())
        // The timeout travels in milliseconds; the viewer below shows it as "5 s".
        assertEquals("5000", chat.partnerGot("IMAGE_TIMEOUT_MESSAGE")["timeout"])
        // The sender's row opens the photo once; the countdown closes it.
        lastRow(MessageType.ME_IMAGE_TIME_OUT).requireViewById<View>(R.id.imageViewMessageTimeoutMe).performClick()
        // The viewer is built from the intent the row started, since Robolectric doesn't launch it
        // on its own.
        val viewer = Robolectric.buildActivity(PhotoViewActivity::class.java, shadowOf(chat.activity).nextStartedActivity).setup().get()
        val countdown = viewer.requireViewById<TextView>(R.id.countdown)
        waitFor { countdown.isVisible }
        assertEquals("5 s", countdown.text.toString())
        // A background of the countdown's own leaves its dark outline in view.
        countdown.setBackgroundColor(Color.WHITE)
        // Draws the laid-out countdown into a bitmap of its own size.
        val shot = Bitmap.createBitmap(countdown.width, countdown.height, Bitmap.Config.ARGB_8888).also { countdown.draw(Canvas(it)) }
        // Looks for any dark pixel (red under 100) from a quarter of the width to the right edge;
        // e.g. for a width of 80 that is x from 20 to 79.
        assertTrue((shot.width / 4 until shot.width).any { x -> (0 until shot.height).any { Color.red(shot.getPixel(x, it)) < 100 } })
        // Waits with a larger limit than the default, for the viewer to finish itself when the
        // countdown ends.
        waitFor(8000) { viewer.isFinishing }
        lastRow(MessageType.ME_IMAGE_TIME_OUT).requireViewById<View>(R.id.imageViewMessageTimeoutMe).performClick()
        // A second tap on the same timed photo is refused with a toast instead of opening the
        // viewer.
        assertEquals(app.getString(R.string.already_viewed_photo), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cameraVideoReachesThePartnerAndItsRowPlaysIt() {
        grant()
        chat.connect()
        val camera = start(R.id.layout_video)
        // The video item launches a video capture with request code 3.
        assertEquals(listOf(MediaStore.ACTION_VIDEO_CAPTURE, 3), listOf(camera.intent.action, camera.requestCode))
        val clip = "a short clip".toByteArray()
        shoot(camera, clip) {
            // What the host's decoder reads from the clip: 64x48, one second.
            val path = CacheFiles.getFirstVideoFile().absolutePath
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48")
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
            // A frame at 500,000 microseconds, half a second in, for the thumbnail.
            ShadowMediaMetadataRetriever.addFrame(path, 500_000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        }
        val push = chat.partnerGot("VIDEO_MESSAGE")
        // The uploaded video comes back byte for byte from its full URL.
        assertArrayEquals(clip, download(push["videoFullUrl"]))
        assertEquals(listOf("64", "48"), listOf(push["width"], push["height"]))
        lastRow(MessageType.ME_VIDEO).requireViewById<View>(R.id.imageViewThumbnailMessageMe).performClick()
        val player = Robolectric.buildActivity(VideoViewActivity::class.java, shadowOf(chat.activity).nextStartedActivity).setup().get()
        // The player opens in landscape and starts as soon as it is ready.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.requestedOrientation)
        assertTrue(player.requireViewById<PlayerView>(R.id.player_view).player!!.playWhenReady)
    }

    @Test
    fun recordsAndSendsAVoiceMessage() {
        grant()
        chat.connect()
        // Opens the recorder from the panel and returns the view of its dialog.
        fun recorder(): View {
            chat.panel().requireViewById<View>(R.id.layout_audio).performClick()
            idle()
            return fragment("AudioRecordDialog").requireView()
        }
        // A recorder that took nothing in has nothing to send.
        recorder().apply {
            repeat(2) { requireViewById<View>(R.id.audio_button).performClick() }
            // With nothing recorded the confirm button stays disabled.
            assertFalse(requireViewById<View>(R.id.confirm_button).isEnabled)
            requireViewById<View>(R.id.cancel_button).performClick()
        }
        idle()
        val voice = "a voice".toByteArray()
        recorder().apply {
            requireViewById<View>(R.id.audio_button).performClick()
            // The microphone fills the recorder's file; then stop, play it back, stop, and send.
            val file = File(app.cacheDir, "media").listFiles { f -> f.name.endsWith(".mp4") }!!.maxBy { it.name }.apply { writeBytes(voice) }
            // Tells the shadow player the file lasts 3000 ms and prepares with no delay, so
            // playback can reach one second.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(3000, 0))
            repeat(2) { requireViewById<View>(R.id.audio_button).performClick() }
            // One second into playback the status reads "00:01".
            waitFor { requireViewById<TextView>(R.id.status_text).text == "00:01" }
            requireViewById<View>(R.id.audio_button).performClick()
            requireViewById<View>(R.id.confirm_button).performClick()
        }
        // The partner gets the recorded bytes unchanged at the audio URL.
        assertArrayEquals(voice, download(chat.partnerGot("AUDIO_MESSAGE")["audioFullUrl"]))
        lastRow(MessageType.ME_AUDIO).requireViewById<View>(R.id.textViewAudioMessageMe).performClick()
        chat.playsBack(chat.messages().last().mediaEntity!!.uri.toString())
        // Turned, the screen re-creates the player for its clip; the recorder, whose sender went with the old screen, closes.
        lastRow(MessageType.ME_AUDIO).requireViewById<View>(R.id.textViewAudioMessageMe).performClick()
        // The recorder is opened again before the screen is re-created.
        recorder()
        chat.controller.recreate()
        idle()
        // The fragment manager of the new activity instance the controller now holds.
        val fragments = chat.controller.get().supportFragmentManager
        assertEquals(chat.messages().last().mediaEntity!!.uri, AudioRecordDialog.getAudioUri(fragments.findFragmentByTag("GenderSelectDialog") as AudioRecordDialog))
        // After re-creation the recorder dialog is no longer present.
        assertNull(fragments.findFragmentByTag("AudioRecordDialog"))
    }

    @Test
    fun inAFriendRoomPhotoAndCropReachThePartner() {
        grant()
        val me = AppTestSupport.me()
        call(chat.partner, "GET", "/api/v1/ranchatusers")
        val partner = AppTestSupport.server.user(chat.partner).id
        // This user opens a room with the partner; the response body is the new room's id.
        val roomId = call(me.key, "POST", "/api/v1/rooms", """{"otherUserId":$partner}""", me.fcmToken).second.toLong()
        // The partner accepts, so the room can be used for messages.
        call(chat.partner, "PUT", "/api/v1/rooms/allow", """{"roomId":$roomId}""")
        // Fetches the rooms through the app's own provider and keeps the one just made, to pass
        // its DTO to the room screen.
        val dto = runBlocking { getDefaultProvider().getRooms().body()!! }.first { it.roomId == roomId }
        val room = Robolectric.buildActivity(RoomActivity::class.java, Intent(app, RoomActivity::class.java).putExtra("key.room.dto", dto)).setup().get()
        // The same two-step layout, tall then short, that the chat panel uses before its attach
        // button is tapped.
        room.requireViewById<View>(R.id.main_layout).apply { layout(0, 0, 320, 470); layout(0, 0, 320, 200) }
        room.requireViewById<View>(R.id.attach_button).performClick()
        room.requireViewById<View>(R.id.layout_photo).performClick()
        val camera = shadowOf(room).nextStartedActivityForResult
        app.contentResolver.openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { photo(it) }
        shadowOf(room).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // A photo sent from a room carries that room's id in the push.
        assertEquals("$roomId", chat.partnerGot("IMAGE_MESSAGE")["roomId"])
        // A cropped picture comes back as the cropper's result.
        val cropped = photo(File(app.cacheDir, "cropped.jpg"))
        // Request code 203 delivers a cropper result whose URI points at the cropped 40x30 file.
        shadowOf(room).callOnActivityResult(203, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
            CropImage.ActivityResult(null, Uri.fromFile(cropped), null, floatArrayOf(), Rect(), 0, Rect(), 1)))
        assertEquals(listOf("40", "30", "$roomId"), chat.partnerGot("IMAGE_MESSAGE").let { listOf(it["width"], it["height"], it["roomId"]) })
    }

    @Test
    fun withoutPermissionOrPartnerNothingIsSent() {
        // A missing permission: the panel says which and, on OK, asks Android for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        chat.panel().requireViewById<View>(R.id.layout_photo).performClick()
        idle()
        (fragment("permissionRequestDialog").dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val asked = shadowOf(chat.activity).nextStartedActivityForResult.intent
        // Both permissions are requested, the already granted one as well.
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList())
        // The queue is empty now: no camera was started without the permission.
        assertNull(shadowOf(chat.activity).nextStartedActivityForResult)
        // No partner (as on a fresh start): the photo is not sent.
        OtherGcmToken = null
        grant()
        // The photo is still taken and returned; sending fails for lack of a partner.
        shoot(start(R.id.layout_photo), jpeg())
        waitFor { chat.messages().lastOrNull()?.error == true }
        assertEquals(app.getString(R.string.notConnectedMessage), dialogText())
    }

    @Test
    fun agreeingToTheContentRulesHidesThemForGood() {
        val rules = chat.panel().requireViewById<View>(R.id.layout_ugc_agreement)
        assertTrue(rules.isVisible)
        chat.activity.requireViewById<View>(R.id.button_agree).performClick()
        assertFalse(rules.isVisible)
        // Agreeing stores the flag in preferences.
        assertTrue(PrefUtils.getBoolean("agreement.ugc", false))
        chat.close()
        // A new screen reads that flag and keeps the rules hidden.
        chat = ChatScreen()
        assertFalse(chat.panel().requireViewById<View>(R.id.layout_ugc_agreement).isVisible)
    }
}
