/*
 * Drives a chat screen in which the partner uploads a photo and then a voice clip through the
 * server's send endpoints, taps each new row, and checks what each tap opens. The photo path runs
 * from the upload, to an OTHER_IMAGE message, to the intent that starts PhotoViewActivity, and the
 * viewer is then built from that same intent. The voice path ends in a playback check on the
 * message's media URI.
 */
package kr.pelvara.common.media

import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.R
import kr.pelvara.common.chat.ChatScreen
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.media.MediaHost.partnerUploads
import kr.pelvara.common.media.MediaHost.photo
import kr.pelvara.common.media.MediaHost.playsBack
import kr.pelvara.common.photo.PhotoViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

/** The partner's photo and voice rows, and the viewers they open. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewerTest {
    /**
     * Collects the live threads whose names start with "Timer-" into a set, so a snapshot taken
     * before the viewer opens can be subtracted from one taken after it closes.
     */
    private fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()

    @Test
    fun partnersPhotoAndVoiceOpenTheirViewers() {
        AppTestSupport.start()
        val chat = ChatScreen()
        chat.connect()
        // The JPEG bytes are written by photo into an in-memory stream. Width and height go along
        // as separate form fields.
        val jpeg = ByteArrayOutputStream().also { photo(it) }.toByteArray()
        chat.partnerUploads("/api/v3/image-message/send", "image", "p.jpg", jpeg, "width" to "40", "height" to "30")
        waitFor { chat.messages().lastOrNull()?.type == MessageType.OTHER_IMAGE }
        chat.row(chat.messages().last()).requireViewById<View>(R.id.imageViewMessageOther).performClick()
        // nextStartedActivity takes the intent started by the image tap off the queue, so it is
        // read only once, here.
        val opened = shadowOf(chat.activity).nextStartedActivity
        assertEquals(chat.messages().last().mediaEntity!!.uri, opened.getParcelableExtra(PhotoViewActivity.keys.photoPathKey))
        // The viewer shows the photo from the server, with no countdown; closing it leaves no timer running.
        val before = timers()
        val viewer = Robolectric.buildActivity(PhotoViewActivity::class.java, opened).setup()
        waitFor { viewer.get().requireViewById<ImageView>(R.id.image_view).drawable != null }
        assertFalse(viewer.get().requireViewById<View>(R.id.countdown).isVisible)
        viewer.pause().stop().destroy()
        // Only timers that appeared after the snapshot count, so timer threads that already
        // existed cannot fail this check.
        waitFor { (timers() - before).none { it.isAlive } }

        chat.partnerUploads("/api/v3/audio-message/send", "audio", "v.mp4", "a voice".toByteArray())
        waitFor { chat.messages().lastOrNull()?.type == MessageType.OTHER_AUDIO }
        chat.row(chat.messages().last()).requireViewById<View>(R.id.textViewAudioMessageOther).performClick()
        chat.playsBack(chat.messages().last().mediaEntity!!.uri.toString())
        chat.close()
    }
}
