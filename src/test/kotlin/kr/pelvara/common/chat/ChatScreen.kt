package kr.pelvara.common.chat

import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import app.dialog.GenderSelectDialog
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.call
import kr.pelvara.common.AppTestSupport.tokenOf
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import org.robolectric.Robolectric

/** The main screen as the chat tests drive it, and the partner they play over the server's HTTP API. */
class ChatScreen {
    val controller = Robolectric.buildActivity(ChattingActivity::class.java).setup()
    val activity: ChattingActivity = controller.get()
    /**
     * nanoTime gives every screen a new key, and so a new partner user on the server.
     */
    val partner = "partner-" + System.nanoTime()
    val list: ListView get() = activity.requireViewById(R.id.message_list)

    init {
        // Waits for the calls started at startup, so later waits are not satisfied by those calls.
        AppTestSupport.settle()
    }

    /** Ends the screen, so that its receiver leaves the next test alone. */
    fun close() {
        controller.pause().stop().destroy()
    }

    fun messages() = list.adapter.let { a -> (0 until a.count).mapNotNull { a.getItem(it) as? Message } }

    /** The row that shows message, bound as the list binds it. */
    fun row(message: Message): View = list.adapter.getView(messages().indexOf(message), null, list)

    fun status() = activity.requireViewById<TextView>(R.id.connection_status_text).text.toString()

    /** The app connects as MALE preferring FEMALE, then the partner (FEMALE) does: the server matches them. */
    fun connect() {
        activity.requireViewById<Button>(R.id.connect_button).performClick()
        AppTestSupport.idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("GenderSelectDialog") as GenderSelectDialog
        // Lets the calls the dialog starts finish before its choices are set.
        AppTestSupport.settle()
        dialog.requireView().requireViewById<RadioButton>(R.id.radioMale).isChecked = true
        dialog.requireView().requireViewById<RadioButton>(R.id.radioPreferFemale).isChecked = true
        dialog.requireView().requireViewById<Button>(R.id.buttonConfirm).performClick()
        waitFor { status() == activity.getString(R.string.status_waiting) }
        // The partner takes any gender, so it matches the app's MALE user who prefers FEMALE.
        partner("/api/v3/connect", """{"gender":"FEMALE","preferGender":"UNKNOWN"}""")
        waitFor { status() == activity.getString(R.string.status_connected, nickname()) }
    }

    fun nickname(): String = AppTestSupport.server.user(partner).nickname

    /** A POST by the partner; fails unless the server says 200. */
    fun partner(path: String, json: String) = check(call(partner, "POST", path, json).first == 200)

    /** The pushes the server sent the partner, as "TYPE:message". */
    fun partnerPushes() = AppTestSupport.server.takePushes(tokenOf(partner)).map { it["type"] + ":" + it["message"].orEmpty() }

    fun type(text: String) = activity.requireViewById<TextView>(R.id.editTextMessage).setText(text)

    fun send(text: String) {
        type(text)
        activity.requireViewById<View>(R.id.send_button).performClick()
        AppTestSupport.idle()
    }
}
