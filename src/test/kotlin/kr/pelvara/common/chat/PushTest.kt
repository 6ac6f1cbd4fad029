package kr.pelvara.common.chat

import org.robolectric.RuntimeEnvironment
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.dialog.PointTransferDialog
import app.util.PrefUtils
import bus.RxBus
import com.android.billingclient.api.BillingClient.Testing
import com.google.firebase.messaging.FirebaseMessaging
import event.PointUpdateEvent
import event.PremiumEvent
import event.RoomAllowedEvent
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.call
import kr.pelvara.common.AppTestSupport.tokenOf
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.R
import kr.pelvara.common.payment.PaymentActivity
import kr.pelvara.common.chatting.Message.MessageType
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import okhttp3.mockwebserver.MockWebServer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The push messages (RanchatFcmListenerService) that are not a text chat: media and calls, notices, events, tokens. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Before
    fun setUp() {
        AppTestSupport.start()
    }

    /**
     * Delivers to the application context, so no activity has to exist.
     */
    private fun deliver(vararg data: Pair<String, String>) = FirebaseMessaging.deliver(RuntimeEnvironment.getApplication(), mapOf(*data))

    @Test
    fun mediaCallAndNoticePushesBecomeRows() {
        val chat = ChatScreen()
        chat.connect()
        val from = "fromToken" to tokenOf(chat.partner)
        // The same URL serves every media push, because only the row types are checked.
        val url = AppTestSupport.server.baseUrl() + "files/x"
        deliver("type" to "IMAGE_MESSAGE", from, "imageFullUrl" to url, "width" to "4", "height" to "3")
        deliver("type" to "IMAGE_TIMEOUT_MESSAGE", from, "imageFullUrl" to url, "width" to "4", "height" to "3", "timeout" to "5000")
        deliver("type" to "VIDEO_MESSAGE", from, "videoFullUrl" to url, "videoThumbFullUrl" to url, "width" to "4", "height" to "3")
        deliver("type" to "AUDIO_MESSAGE", from, "audioFullUrl" to url)
        deliver("type" to "FACETALK_MESSAGE", from, "twilioRoomName" to "facetalk-1")
        deliver("type" to "VOICETALK_MESSAGE", from, "twilioRoomName" to "voicetalk-1")
        // The server pushes a notice for the user's country, which must become a SYSTEM row.
        AppTestSupport.server.notice(AppTestSupport.me().countryCode, "maintenance at noon")
        // A message with uninstall set must add no row; one would break the seven-type list
        // checked below.
        deliver("type" to "MESSAGE", "uninstall" to "1", from, "message" to "dropped")
        // The notice is the last row expected, so waiting for it means every push before it has
        // been handled.
        waitFor { chat.messages().last().content == "maintenance at noon" }
        assertEquals(listOf(MessageType.OTHER_IMAGE, MessageType.OTHER_IMAGE_TIME_OUT, MessageType.OTHER_VIDEO, MessageType.OTHER_AUDIO,
            MessageType.OTHER_FACE_TALK, MessageType.OTHER_VOICE_TALK, MessageType.SYSTEM), chat.messages().takeLast(7).map { it.type })
        assertEquals(5000L, chat.messages().first { it.type == MessageType.OTHER_IMAGE_TIME_OUT }.timeout)
        assertEquals("voicetalk-1", chat.messages().first { it.type == MessageType.OTHER_VOICE_TALK }.twilioRoomName)
        chat.close()
    }

    @Test
    fun pointPremiumAndRoomAllowPushesPostEvents() {
        // Each test() subscriber records the events posted from here on.
        val points = RxBus.toObservable(PointUpdateEvent::class.java).test()
        val premium = RxBus.toObservable(PremiumEvent::class.java).test()
        val allowed = RxBus.toObservable(RoomAllowedEvent::class.java).test()
        val me = AppTestSupport.me()
        val other = "friend-" + System.nanoTime()
        // Another user transfers 7 points to the app's user, which must reach the app as a point
        // event.
        call(other, "POST", "/api/v1/ranchatusers/${me.id}/transfer/point", """{"amount":7}""")
        // The app's user opens a room with the other user, and the answer body is the new room id.
        // With token null, no X-Fcm-Token header is sent.
        val room = call(me.key, "POST", "/api/v1/rooms", """{"otherUserId":${AppTestSupport.server.user(other).id}}""", token = null).second
        // The other user allows the room, which must reach the app as a RoomAllowedEvent.
        call(other, "PUT", "/api/v1/rooms/allow", """{"roomId":$room}""")
        deliver("type" to "PREMIUM")
        waitFor { points.values().isNotEmpty() }
        waitFor { allowed.values().isNotEmpty() }
        waitFor { premium.values().isNotEmpty() }
        // The event carries the server's balance after the transfer.
        assertEquals(me.point, points.values().single().point)
        assertEquals(room.toLong(), allowed.values().single().roomId)
    }

    @Test
    fun theMainScreenShowsThePointsOnOpenAndAsTheyChange() {
        val chat = ChatScreen()
        val me = AppTestSupport.me()
        fun shows(point: Int) = waitFor {
            chat.activity.requireViewById<TextView>(R.id.points_text).text == chat.activity.getString(R.string.points, "$point")
        }
        // A new user starts with 100 points, since each test has a fresh install id.
        shows(100)
        // The CONNECT push (RemainPointEvent): the preferred gender was paid for.
        chat.connect()
        // Paying for the preferred gender takes 100 down to 90.
        shows(90)
        // The POINT_UPDATE push (PointUpdateEvent): another user sends points.
        call("friend-" + System.nanoTime(), "POST", "/api/v1/ranchatusers/${me.id}/transfer/point", """{"amount":7}""")
        // 90 plus the 7 transferred gives 97.
        shows(97)
        // A transfer of the user's own (UserPointChangedEvent).
        val dialog = PointTransferDialog().apply { targetUserId = AppTestSupport.server.user(chat.partner).id }
        dialog.show(chat.activity.supportFragmentManager, "PointTransferDialog")
        AppTestSupport.idle()
        val amount = dialog.requireView().requireViewById<EditText>(R.id.editTextPointAmount)
        // The field is only usable once the dialog has finished loading.
        waitFor { amount.isEnabled }
        amount.setText("5")
        dialog.requireView().requireViewById<Button>(R.id.buttonTransfer).performClick()
        // 97 minus the 5 sent gives 92.
        shows(92)
        // The payment screen's total (UserPointChangedEvent).
        me.point = 150
        Testing.reset()
        Robolectric.buildActivity(PaymentActivity::class.java).setup()
        shows(150)
        chat.close()
    }

    @Test
    fun messageInTheBackgroundShowsAToast() {
        // No activity is built, so the app has no screen open and must answer with a toast.
        deliver("type" to "MESSAGE", "fromToken" to "fcm-someone", "message" to "are you there?")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        val app = RuntimeEnvironment.getApplication()
        // The toast is the new-message label, a colon, and the pushed text.
        assertEquals(app.getString(R.string.new_message) + ": are you there?", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aMatchAckOrTokenUploadLostOnTheWayCrashesNothing() {
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions thrown on any thread are collected here instead of ending the run; finally
        // puts the old handler back.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        // The app's calls go to a server that drops each connection once the request is read.
        val mock = MockWebServer().apply { dispatcher = AppTestSupport.dropsEachConnection }
        try {
            AppTestSupport.withApi(AppTestSupport.retrofit.newBuilder().baseUrl(mock.url("/")).build()) {
                // The CONNECT push makes the app send a match ack, and newToken makes it upload
                // the token; both requests reach the mock and are dropped.
                deliver("type" to "CONNECT", "userId" to "7", "clientType" to "ANDROID", "countryCode" to "KR", "nickname" to "Mina", "gender" to "FEMALE",
                    "remainPoint" to "0", "preferGenderResult" to "NONE", "avatarLink" to "", "matchingHistoryId" to "3", "notice" to "")
                FirebaseMessaging.newToken(RuntimeEnvironment.getApplication())
                // Both requests must have reached the mock before the failures are checked.
                waitFor { mock.requestCount >= 2 }
                AppTestSupport.settle()
                // Gives network threads time to report their failures; idle then runs whatever
                // they posted to the main looper.
                Thread.sleep(200)
                AppTestSupport.idle()
                assertEquals(listOf<Throwable>(), crashes)
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
            mock.shutdown()
        }
    }

    @Test
    fun newTokenIsStoredAndSentToTheServer() {
        val me = AppTestSupport.me()
        val token = FirebaseMessaging.newToken(RuntimeEnvironment.getApplication())
        assertEquals(token, PrefUtils.getString("fcm.token", null))
        // The upload runs off the main thread, so the test waits until the server's user record
        // holds the token.
        waitFor { me.fcmToken == token }
    }
}
