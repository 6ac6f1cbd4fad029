package kr.pelvara.common.chat

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import app.util.CacheFiles
import com.google.firebase.messaging.FirebaseMessaging
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.call
import kr.pelvara.common.AppTestSupport.tokenOf
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.media.MediaHost.panel
import kr.pelvara.common.media.MediaHost.partnerGot
import kr.pelvara.common.media.MediaHost.photo
import kr.pelvara.common.photo.PhotoViewActivity
import kr.pelvara.common.video.VideoViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the message rows show and offer: own photo, face call, the partner's video and timed photo, copy, report, mail after the chat, and the store link of an unknown row. */
@RunWith(RobolectricTestRunner::class)
class ChatRowsTest {
    private lateinit var chat: ChatScreen

    @Before
    fun setUp() {
        // The server must run before the screen is built, so the screen's first calls reach it.
        AppTestSupport.start()
        chat = ChatScreen()
    }

    @After
    fun tearDown() = chat.close()

    /**
     * The newest message of that type; last throws NoSuchElementException when there is none.
     */
    private fun lastRow(type: MessageType) = chat.row(chat.messages().last { it.type == type })

    /**
     * The cast fails when no fragment has that tag, so call this only once the dialog is shown.
     */
    private fun dialog(tag: String) = chat.activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment

    @Test
    fun longPressCopiesTheText() {
        chat.connect()
        chat.send("copy me")
        // A long press on the text opens the row's menu as an AlertDialog.
        lastRow(MessageType.ME_TEXT).requireViewById<android.view.View>(R.id.textViewMessageMe).performLongClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // The menu's first item copies the text.
        shadowOf(menu.listView).performItemClick(0)
        val clipboard = chat.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("copy me", clipboard.primaryClip!!.getItemAt(0).text)
        // The toast text is built from the copied text.
        assertEquals(chat.activity.getString(R.string.copy_complete, "copy me"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reportOnAPartnersPhotoReachesTheServer() {
        chat.connect()
        // The push names the partner's token as its sender, so the row counts as the partner's
        // photo.
        FirebaseMessaging.deliver(chat.activity, mapOf("type" to "IMAGE_MESSAGE", "fromToken" to tokenOf(chat.partner),
            "imageFullUrl" to AppTestSupport.server.baseUrl() + "files/none.png", "width" to "40", "height" to "30"))
        AppTestSupport.idle()
        lastRow(MessageType.OTHER_IMAGE).requireViewById<android.view.View>(R.id.imageViewReportOtherImage).performClick()
        AppTestSupport.idle()
        val view = dialog("reportDialog").requireView()
        // The abuse reason, which the server stores as reasonType ABUSE.
        view.requireViewById<RadioButton>(R.id.radioButtonAbuse).isChecked = true
        view.requireViewById<Button>(R.id.buttonReport).performClick()
        // The report is sent off the main thread, so the test waits until the server records it.
        waitFor { AppTestSupport.server.reports.isNotEmpty() }
        val report = AppTestSupport.server.reports.last()
        // otherUserId is compared as the string form of the partner's server id.
        assertEquals(listOf(AppTestSupport.server.user(chat.partner).id.toString(), "ABUSE"), listOf(report["otherUserId"], report["reasonType"]))
    }

    @Test
    fun disconnectRowSendsAMailToThePartner() {
        chat.connect()
        // The partner's disconnect call ends in a DISCONNECT row on the app's side.
        chat.partner("/api/v2/disconnect", "{}")
        waitFor { chat.messages().lastOrNull()?.type == MessageType.DISCONNECT }
        lastRow(MessageType.DISCONNECT).requireViewById<android.view.View>(R.id.textViewDisconnect).performClick()
        // The mail dialog appears after the click's work has run; the extra idle lets its views
        // exist before they are used.
        waitFor { chat.activity.supportFragmentManager.findFragmentByTag("SendMailDialog") != null }
        AppTestSupport.idle()
        val mail = dialog("SendMailDialog").dialog as AlertDialog
        // The text field is found by walking the dialog's view tree, because the test has no id
        // for it.
        findEditText(mail.window!!.decorView)!!.setText("nice to meet you")
        mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The mail is read back through the partner's own message list on the server.
        waitFor { call(chat.partner, "GET", "/api/v1/messages").second.contains("nice to meet you") }
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none.
     */
    private fun findEditText(view: android.view.View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun unknownPushRowOpensTheStore() {
        // A push type the app does not know becomes an UNKNOWN row.
        FirebaseMessaging.deliver(chat.activity, mapOf("type" to "SOMETHING_NEW"))
        AppTestSupport.idle()
        lastRow(MessageType.UNKNOWN).requireViewById<android.view.View>(R.id.layoutUnknownMessage).performClick()
        assertEquals("market://details?id=kr.pelvara.common", shadowOf(chat.activity).nextStartedActivity.dataString)
    }

    @Test
    fun ownPhotoAndFaceCallAndPartnersVideoAndTimedPhotoShowAndOpen() {
        // Grants microphone and camera, so the call flow does not stop at a permission request.
        shadowOf(chat.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // Sets the user's point balance on the server before connecting.
        AppTestSupport.me().point = 100
        chat.connect()
        // The camera's photo, then a face call offered from the attach panel's call item.
        photo(CacheFiles.getTempImageFile().apply { parentFile!!.mkdirs() })
        // Delivers a successful activity result once the photo file is in place; the upload that
        // follows reaches the partner as an IMAGE_MESSAGE push.
        shadowOf(chat.activity).callOnActivityResult(2, Activity.RESULT_OK, null)
        // The URL the partner received for the photo is reused below as the partner's video,
        // thumbnail and timed photo.
        val url = chat.partnerGot("IMAGE_MESSAGE")["imageFullUrl"]!!
        chat.panel().requireViewById<android.view.View>(R.id.layout_call).performClick()
        AppTestSupport.idle()
        // Picks the first entry of the call type list.
        dialog("CallTypeSelectDialog").requireView().requireViewById<ListView>(R.id.list_view).performItemClick(null, 0, 0)
        // Waits until the description dialog has created its view, so its button can be clicked.
        waitFor { chat.activity.supportFragmentManager.findFragmentByTag("twilioFacetalkDescriptionDialog")?.view != null }
        dialog("twilioFacetalkDescriptionDialog").requireView().requireViewById<android.view.View>(R.id.button_ok).performClick()
        // OK must dismiss the dialog; clicking the call row later opens it again.
        waitFor { chat.activity.supportFragmentManager.findFragmentByTag("twilioFacetalkDescriptionDialog") == null }
        // The partner's video (its thumbnail is the photo) and timed photo.
        val from = "fromToken" to tokenOf(chat.partner)
        FirebaseMessaging.deliver(chat.activity, mapOf("type" to "VIDEO_MESSAGE", from, "videoFullUrl" to url + ".mp4",
            "videoThumbFullUrl" to url, "width" to "40", "height" to "30"))
        FirebaseMessaging.deliver(chat.activity, mapOf("type" to "IMAGE_TIMEOUT_MESSAGE", from, "imageFullUrl" to url, "width" to "40",
            "height" to "30", "timeout" to "5000"))
        // The timed photo is the last push delivered, so its row shows that both pushes arrived.
        waitFor { chat.messages().last().type == MessageType.OTHER_IMAGE_TIME_OUT }
        // The newest row comes into view (once the list has laid out its new rows).
        waitFor { chat.list.lastVisiblePosition == chat.list.count - 1 }
        // Each call takes the next started intent off the shadow's queue.
        fun opened() = shadowOf(chat.activity).nextStartedActivity

        val photo = lastRow(MessageType.ME_IMAGE).requireViewById<ImageView>(R.id.imageViewMessageMe)
        // Waits for the image to load before clicking.
        waitFor { photo.drawable != null }
        photo.performClick()
        // The photo viewer gets the local URI of the app's own photo message.
        assertEquals(chat.messages().last { it.type == MessageType.ME_IMAGE }.mediaEntity!!.uri,
            opened().getParcelableExtra(PhotoViewActivity.keys.photoPathKey))

        val call = lastRow(MessageType.ME_FACE_TALK)
        assertTrue(call.requireViewById<android.view.View>(R.id.ME_FACE_TALK_BALLOON).isVisible)
        call.requireViewById<android.view.View>(R.id.textViewFaceTalkMe).performClick()
        AppTestSupport.idle()
        // Clicking the app's own call row shows the description dialog with the join text.
        assertEquals(chat.activity.getString(R.string.facetalk_join_description), dialog("twilioFacetalkDescriptionDialog").requireView()
            .requireViewById<TextView>(R.id.text_facetalk_description).text.toString())

        val thumbnail = lastRow(MessageType.OTHER_VIDEO).requireViewById<ImageView>(R.id.imageViewThumbnailMessageOther)
        waitFor { thumbnail.drawable != null }
        thumbnail.performClick()
        // The video viewer gets the pushed video URL, not the thumbnail URL.
        assertEquals("$url.mp4", opened().getParcelableExtra<android.net.Uri>(VideoViewActivity.EXTRA_KEYS.urlKey).toString())

        val timed = lastRow(MessageType.OTHER_IMAGE_TIME_OUT)
        // The description states the timeout in seconds: 5000 ms pushed, 5 shown.
        assertEquals(chat.activity.getString(R.string.timeout_photo_description, 5),
            timed.requireViewById<TextView>(R.id.textViewOtherTimeoutImageDescription).text.toString())
        timed.requireViewById<android.view.View>(R.id.textViewImageTimeoutOther).performClick()
        // The viewer gets the photo URL and the timeout in milliseconds.
        assertEquals(listOf(url, 5000L), opened().let { listOf(it.getParcelableExtra<android.net.Uri>(PhotoViewActivity.keys.photoPathKey).toString(),
            it.getLongExtra(PhotoViewActivity.keys.photoTimeoutKey, 0)) })
        // A second click must not open the photo again; it shows the already-viewed toast.
        timed.requireViewById<android.view.View>(R.id.textViewImageTimeoutOther).performClick()
        assertEquals(chat.activity.getString(R.string.already_viewed_photo), ShadowToast.getTextOfLatestToast())
    }
}
