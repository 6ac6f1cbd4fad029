/*
 * Robolectric tests of offering a face or voice call from a room's attach panel and of joining one
 * from the partner's message row. openRoom has the partner create a room with the app's user,
 * allows it and loads it through the app's own provider. It then opens RoomActivity on that room
 * with the attach panel shown. offer picks a call kind by its position in the type list and
 * returns the call dialog's view; ok confirms that dialog and takes the call-screen intent it
 * started. Kind ties each call type to its price, call screen and texts, and its ordinal must
 * match the list order. The tests check point deduction with the partner's push, that too few
 * points block the offer, and that joining works after the app's state was saved.
 */
package kr.pelvara.common.twilio

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import app.dialog.BaseDialog
import androidx.test.platform.app.InstrumentationRegistry
import app.util.getDefaultProvider
import kotlinx.coroutines.runBlocking
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.call
import kr.pelvara.common.AppTestSupport.server
import kr.pelvara.common.AppTestSupport.tokenOf
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.room.RoomActivity
import org.json.JSONObject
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

/** Offering a face or voice call from the attach panel's call item, and joining one from the partner's row. */
@RunWith(RobolectricTestRunner::class)
class CallOfferTest {
    /**
     * A fresh partner key for each test instance, so partners from earlier runs never match.
     */
    private val partner = "partner-" + System.nanoTime()
    /**
     * Lazy so that the user is read only after setUp has started AppTestSupport.
     */
    private val me by lazy { AppTestSupport.me() }
    /**
     * Set by openRoom; the join test sends it with each call message.
     */
    private var roomId = 0L

    /** The two call kinds as the app shows them; [price] is the server's point price. */
    private enum class Kind(val type: String, val price: Int, val screen: Class<*>, val text: Int, val offer: Int, val join: Int, val row: Int) {
        FACETALK("FACETALK", 30, TwilioVideoActivity::class.java, R.id.text_facetalk_description,
            R.string.facetalk_description, R.string.facetalk_join_description, R.id.textViewFaceTalkOther),
        VOICETALK("VOICETALK", 20, TwilioVoiceActivity::class.java, R.id.text_voicetalk_description,
            R.string.voicetalk_description, R.string.voicetalk_join_description, R.id.textViewVoiceTalkOther)
    }

    @Before
    fun setUp() {
        AppTestSupport.start()
        call(partner, "GET", "/api/v1/ranchatusers")
        // Both permissions are granted up front so the call screens can start without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    /** The partner's friend room with the app's user, allowed, open on the app with its attach panel shown
     *  (as on a phone: the keyboard first shrinks the screen, then the attach button). */
    private fun openRoom(): RoomActivity {
        // second of the returned pair is the response body, here the new room's id.
        roomId = call(partner, "POST", "/api/v1/rooms", """{"otherUserId":${me.id}}""").second.toLong()
        // The app's user allows the room, sending its own FCM token with the request.
        call(me.key, "PUT", "/api/v1/rooms/allow", """{"roomId":$roomId}""", me.fcmToken)
        // The room is loaded through the app's own provider and handed to the screen the way the
        // app passes it.
        val room = runBlocking { getDefaultProvider().getRooms().body()!! }.first { it.roomId == roomId }
        val intent = Intent(RuntimeEnvironment.getApplication(), RoomActivity::class.java).putExtra("key.room.dto", room)
        return Robolectric.buildActivity(RoomActivity::class.java, intent).setup().get().apply {
            AppTestSupport.settle()
            requireViewById<View>(R.id.main_layout).apply { layout(0, 0, 320, 470); layout(0, 0, 320, 200) }
            requireViewById<View>(R.id.attach_button).performClick()
        }
    }

    /** The call dialog's view once it shows. */
    private fun RoomActivity.callDialog(): View {
        // singleOrNull stays null while no BaseDialog, or more than one, is present.
        fun dialog() = supportFragmentManager.fragments.filterIsInstance<BaseDialog>().singleOrNull()
        waitFor { dialog()?.view != null }
        return dialog()!!.requireView()
    }

    /** Picks [kind] from the attach panel's call item. */
    private fun RoomActivity.offer(kind: Kind): View {
        requireViewById<View>(R.id.layout_call).performClick()
        AppTestSupport.idle()
        val list = (supportFragmentManager.findFragmentByTag("CallTypeSelectDialog") as DialogFragment).requireView()
            .requireViewById<ListView>(R.id.list_view)
        // Checks that the type list holds face talk, then voice talk, the order Kind's ordinals
        // rely on.
        assertEquals(listOf(getString(R.string.face_talk), getString(R.string.voice_talk)), List(list.count) { list.getItemAtPosition(it) })
        list.performItemClick(null, kind.ordinal, 0)
        return callDialog()
    }

    /** OK on the call dialog; returns the call screen it starts. With [saved], the app goes to the background
     *  (its state is saved) before the server answers. */
    private fun RoomActivity.ok(dialog: View, saved: Boolean = false): Intent {
        dialog.requireViewById<View>(R.id.button_ok).performClick()
        // Saving the state before the server answers shows that the call screen still starts
        // afterwards.
        if (saved) InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(this, Bundle())
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        // Clears the saved-state mark so that fragment transactions work again for the next kind.
        onStateNotSaved()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun offersAFaceOrVoiceCallThatThePartnerIsTold() {
        // 100 points cover both offers: 100 − 30 for FACETALK leaves 70, then − 20 for VOICETALK
        // leaves 50.
        me.point = 100
        val room = openRoom()
        val pushes = mutableListOf<Map<String, String>>()
        for (kind in Kind.values()) {
            val points = me.point
            val dialog = room.offer(kind)
            // The dialog shows the points held before this offer.
            assertEquals("$points", dialog.requireViewById<TextView>(R.id.text_point).text.toString())
            assertEquals(room.getString(kind.offer, kind.price), dialog.requireViewById<TextView>(kind.text).text.toString())
            // Only the face dialog has the video switch, so the nullable lookup skips voice; the
            // face call must then start with video off.
            dialog.findViewById<Switch>(R.id.switch_video)?.isChecked = false
            val call = room.ok(dialog)
            val name = call.getStringExtra("twilio.room.name")!!
            assertEquals(kind.screen.name, call.component!!.className)
            // The access token contains the user's id and the room name between dots.
            assertTrue(call.getStringExtra("twilio.access.token")!!.contains(".${me.id}.$name."))
            if (kind == Kind.FACETALK) assertFalse(call.getBooleanExtra("twilio.video.enabled", true))
            assertEquals(points - kind.price, me.point)
            // takePushes drains the queue, so pushes are collected across retries until the
            // partner's push for this kind and room appears.
            waitFor { pushes.addAll(server.takePushes(tokenOf(partner))); pushes.any { it["type"] == kind.type + "_MESSAGE" && it["twilioRoomName"] == name } }
        }
    }

    @Test
    fun tooFewPointsKeepTheOfferShut() {
        // 10 points are below both prices, 20 and 30.
        me.point = 10
        val room = openRoom()
        for (kind in Kind.values()) {
            val dialog = room.offer(kind)
            assertTrue(dialog.requireViewById<View>(R.id.text_not_enough_point).isVisible)
            assertFalse(dialog.requireViewById<View>(R.id.button_ok).isEnabled)
            dialog.requireViewById<View>(R.id.button_cancel).performClick()
            AppTestSupport.idle()
        }
        assertEquals(10, me.point)
        // Neither offer starts a call screen, and the points stay at 10.
        assertNull(shadowOf(room).nextStartedActivity)
    }

    @Test
    fun joinsTheCallOfThePartnersRow() {
        // The partner pays for the calls it creates.
        server.user(partner).point = 100
        val room = openRoom()
        val list = room.requireViewById<ListView>(R.id.message_list)
        for (kind in Kind.values()) {
            // The partner creates the call room; its name identifies the message row to join.
            val name = JSONObject(call(partner, "POST", "/api/v1/twilio/rooms", """{"type":"${kind.type}"}""").second).getString("name")
            call(partner, "POST", "/api/v1/${kind.type.lowercase()}-message/send",
                """{"fcmOtherToken":"${me.fcmToken}","twilioRoomName":"$name","otherClientType":"ANDROID","roomId":$roomId}""")
            fun row() = (0 until list.adapter.count).firstOrNull { (list.adapter.getItem(it) as Message).twilioRoomName == name }
            waitFor { row() != null }
            // getView builds the row directly, so the join text can be clicked even if the row is
            // not laid out.
            list.adapter.getView(row()!!, null, list).requireViewById<View>(kind.row).performClick()
            val dialog = room.callDialog()
            // Joining shows no points section and uses the join text instead of the price.
            assertFalse(dialog.requireViewById<View>(R.id.layout_point).isVisible)
            assertEquals(room.getString(kind.join), dialog.requireViewById<TextView>(kind.text).text.toString())
            // saved = true puts the app in the background before the server answers.
            val call = room.ok(dialog, saved = true)
            assertEquals(kind.screen.name, call.component!!.className)
            assertEquals(name, call.getStringExtra("twilio.room.name"))
            assertTrue(call.getStringExtra("twilio.access.token")!!.contains(".${me.id}.$name."))
        }
    }
}
