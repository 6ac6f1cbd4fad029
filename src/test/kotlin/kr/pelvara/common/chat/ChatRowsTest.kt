package kr.pelvara.common.chat

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.firebase.messaging.FirebaseMessaging
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.call
import kr.pelvara.common.AppTestSupport.tokenOf
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message.MessageType
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the message rows offer: copy, report, mail after the chat, and the store link of an unknown row. */
@RunWith(RobolectricTestRunner::class)
class ChatRowsTest {
    private lateinit var chat: ChatScreen

    @Before
    fun setUp() {
        AppTestSupport.start()
        chat = ChatScreen()
    }

    @After
    fun tearDown() = chat.close()

    private fun lastRow(type: MessageType) = chat.row(chat.messages().last { it.type == type })

    private fun dialog(tag: String) = chat.activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment

    @Test
    fun longPressCopiesTheText() {
        chat.connect()
        chat.send("copy me")
        lastRow(MessageType.ME_TEXT).requireViewById<android.view.View>(R.id.textViewMessageMe).performLongClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(menu.listView).performItemClick(0)
        val clipboard = chat.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("copy me", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(chat.activity.getString(R.string.copy_complete, "copy me"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reportOnAPartnersPhotoReachesTheServer() {
        chat.connect()
        FirebaseMessaging.deliver(chat.activity, mapOf("type" to "IMAGE_MESSAGE", "fromToken" to tokenOf(chat.partner),
            "imageFullUrl" to AppTestSupport.server.baseUrl() + "files/none.png", "width" to "40", "height" to "30"))
        AppTestSupport.idle()
        lastRow(MessageType.OTHER_IMAGE).requireViewById<android.view.View>(R.id.imageViewReportOtherImage).performClick()
        AppTestSupport.idle()
        val view = dialog("reportDialog").requireView()
        view.requireViewById<RadioButton>(R.id.radioButtonAbuse).isChecked = true
        view.requireViewById<Button>(R.id.buttonReport).performClick()
        waitFor { AppTestSupport.server.reports.isNotEmpty() }
        val report = AppTestSupport.server.reports.last()
        assertEquals(listOf(AppTestSupport.server.user(chat.partner).id.toString(), "ABUSE"), listOf(report["otherUserId"], report["reasonType"]))
    }

    @Test
    fun disconnectRowSendsAMailToThePartner() {
        chat.connect()
        chat.partner("/api/v2/disconnect", "{}")
        waitFor { chat.messages().lastOrNull()?.type == MessageType.DISCONNECT }
        lastRow(MessageType.DISCONNECT).requireViewById<android.view.View>(R.id.textViewDisconnect).performClick()
        waitFor { chat.activity.supportFragmentManager.findFragmentByTag("SendMailDialog") != null }
        AppTestSupport.idle()
        val mail = dialog("SendMailDialog").dialog as AlertDialog
        findEditText(mail.window!!.decorView)!!.setText("nice to meet you")
        mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { call(chat.partner, "GET", "/api/v1/messages").second.contains("nice to meet you") }
    }

    private fun findEditText(view: android.view.View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun unknownPushRowOpensTheStore() {
        FirebaseMessaging.deliver(chat.activity, mapOf("type" to "SOMETHING_NEW"))
        AppTestSupport.idle()
        lastRow(MessageType.UNKNOWN).requireViewById<android.view.View>(R.id.layoutUnknownMessage).performClick()
        assertEquals("market://details?id=kr.pelvara.common", shadowOf(chat.activity).nextStartedActivity.dataString)
    }
}
