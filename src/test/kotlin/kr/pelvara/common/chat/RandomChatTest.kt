/*
 * Drives the main screen's random chat against the test server, with the partner played by direct
 * HTTP calls from the test and the partner's side read back from the pushes the server sent it.
 * Each test gets a fresh app state from AppTestSupport.start() and a new ChatScreen, which is
 * closed afterwards. Results that arrive asynchronously are polled with waitFor rather than
 * asserted at once. The tests also check shared state outside the screen: RxBus events, the
 * session's OtherGcmToken and OtherUserId, and the rows MessageStore writes.
 */
package kr.pelvara.common.chat

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import bus.RxBus
import event.DisconnectEvent
import event.RemainPointEvent
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.Locale
import java.util.concurrent.TimeUnit
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.call
import kr.pelvara.common.AppTestSupport.tokenOf
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message.MessageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import session.OtherGcmToken
import session.OtherUserId
import store.MessageStore

/** The random chat on the main screen: matched with a partner played over HTTP, talking, and leaving. */
@RunWith(RobolectricTestRunner::class)
class RandomChatTest {
    /**
     * Rebuilt for every test in setUp, after the support state is started, so no screen carries
     * over between tests.
     */
    private lateinit var chat: ChatScreen

    @Before
    fun setUp() {
        AppTestSupport.start()
        chat = ChatScreen()
    }

    @After
    fun tearDown() = chat.close()

    /**
     * Text of every message row in order, so system lines such as "stranger in" or "disconnected"
     * can be checked by membership.
     */
    private fun contents() = chat.messages().map { it.content }

    @Test
    fun connectMatchesWithTheWaitingPartner() {
        // Subscribed before connect() so the event posted while connecting is recorded; single()
        // below fails on zero or on more than one event.
        val remain = RxBus.toObservable(RemainPointEvent::class.java).test()
        chat.connect()
        assertEquals(chat.activity.getString(R.string.prefer_gender_success), ShadowToast.getTextOfLatestToast())
        assertEquals(AppTestSupport.me().point, remain.values().single().remainPoint)
        val partner = AppTestSupport.server.user(chat.partner)
        assertEquals(tokenOf(chat.partner), OtherGcmToken)
        assertEquals(partner.id, OtherUserId)
        assertEquals(chat.nickname(), chat.activity.title)
        // A country-only Locale turns the partner's code into a display name in the default
        // locale, e.g. "KR" gives "South Korea" under English.
        val country = Locale("", partner.countryCode).displayCountry
        assertTrue(contents().contains(chat.activity.getString(R.string.stranger_in, country)))
        assertEquals(chat.activity.getString(R.string.disconnect), chat.activity.requireViewById<TextView>(R.id.connect_button).text)
        assertTrue(chat.partnerPushes().any { it.startsWith("CONNECT") })
        // The matching is acknowledged, so it shows in the history.
        waitFor { call(AppTestSupport.me().key, "GET", "/api/v1/matching/histories", token = null).second.contains(chat.nickname()) }
    }

    @Test
    fun textGoesBothWaysAndIsStored() {
        chat.connect()
        // The result is dropped on purpose: this call drains the pushes connect() produced, so
        // later checks see only what came after it (leavingTellsThePartner relies on the same
        // draining to compare an exact list).
        chat.partnerPushes()
        chat.send("hello")
        val mine = chat.messages().last()
        assertEquals(MessageType.ME_TEXT, mine.type)
        assertEquals("", chat.activity.requireViewById<TextView>(R.id.editTextMessage).text.toString())
        // The sent row keeps progress set until the server accepts it, so the push check only runs
        // once delivery is done.
        waitFor { !mine.progress }
        // Partner pushes read back as "TYPE:content" strings.
        assertTrue(chat.partnerPushes().contains("MESSAGE:hello"))
        chat.partner("/api/v3/text-message/send", """{"message":"hi there"}""")
        waitFor { chat.messages().last().content == "hi there" }
        val theirs = chat.messages().last()
        assertEquals(MessageType.OTHER_TEXT, theirs.type)
        assertEquals("hi there", chat.row(theirs).requireViewById<TextView>(R.id.textViewMessageOther).text)
        MessageStore.database.rawQuery("SELECT type, message FROM message", null).use {
            // Reads the cursor row by row into "type:message" strings, e.g. "ME_TEXT:hello",
            // stopping at the first false moveToNext.
            val rows = generateSequence { if (it.moveToNext()) it.getString(0) + ":" + it.getString(1) else null }.toList()
            assertTrue(rows.containsAll(listOf("ME_TEXT:hello", "OTHER_TEXT:hi there")))
        }
    }

    @Test
    fun typingShowsBothWaysAndHidesAfterThreeSeconds() {
        chat.connect()
        chat.partnerPushes()
        chat.type("typi")
        waitFor { chat.partnerPushes().contains("TYPING:typi") }
        chat.partner("/api/v3/typing", """{"message":"on my way"}""")
        // The typing preview is added as a list footer, so its appearance shows up in
        // footerViewsCount.
        waitFor { chat.list.footerViewsCount == 1 }
        // With a footer present the adapter's count includes it, so the last position is the
        // footer rather than a message.
        val footer = chat.list.adapter.getView(chat.list.adapter.count - 1, null, chat.list)
        val preview = footer.requireViewById<TextView>(R.id.textViewMessageTypingMessage)
        assertTrue(preview.visibility == View.VISIBLE && preview.text == "on my way")
        // Real time passes here, not a test clock, so the three seconds named by the test have
        // elapsed before the hidden state is awaited.
        Thread.sleep(3000)
        waitFor { preview.visibility == View.GONE }
    }

    @Test
    fun readMarksTheSentMessagesRead() {
        chat.connect()
        chat.send("one")
        chat.send("two")
        // All sent rows must be delivered first, so the read notice applies to both.
        waitFor { chat.messages().none { it.type == MessageType.ME_TEXT && it.progress } }
        // The partner names this user as its other user, which marks this user's sent messages
        // read.
        chat.partner("/api/v1/read-message", """{"otherUserId":${AppTestSupport.me().id}}""")
        waitFor { chat.messages().filter { it.type == MessageType.ME_TEXT }.all { it.read } }
    }

    @Test
    fun partnerLeavingEndsTheChat() {
        // Exactly one DisconnectEvent is expected for the partner leaving.
        val events = RxBus.toObservable(DisconnectEvent::class.java).test()
        chat.connect()
        chat.partner("/api/v2/disconnect", "{}")
        waitFor { chat.messages().lastOrNull()?.type == MessageType.DISCONNECT }
        assertTrue(contents().contains(chat.activity.getString(R.string.chat_disconnected)))
        assertEquals(chat.activity.getString(R.string.status_disconnected), chat.status())
        assertEquals(1, events.values().size)
        assertEquals(null, OtherGcmToken)
    }

    @Test
    fun leavingTellsThePartner() {
        chat.connect()
        chat.partnerPushes()
        // Once connected the connect button reads "disconnect", so the same click ends the chat.
        chat.activity.requireViewById<View>(R.id.connect_button).performClick()
        waitFor { chat.status() == chat.activity.getString(R.string.status_disconnected) }
        // Exactly one push, with an empty content after the colon.
        assertEquals(listOf("DISCONNECT:"), chat.partnerPushes())
    }

    @Test
    fun sendingWithoutPartnerShowsNotConnectedAndResendsOnTap() {
        // No connect() first, so there is no partner and the send fails into the not-connected
        // dialog.
        chat.send("anyone?")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(chat.activity.getString(R.string.notConnectedMessage), dialog.requireViewById<TextView>(android.R.id.message).text)
        val failed = chat.messages().single()
        val error = chat.row(failed).requireViewById<View>(R.id.imageViewError)
        assertEquals(View.VISIBLE, error.visibility)
        dialog.dismiss()
        chat.connect()
        chat.partnerPushes()
        // Tapping the error icon resends the same Message object, which is why failed itself is
        // watched for progress and error to clear.
        error.performClick()
        waitFor { !failed.progress && !failed.error }
        assertTrue(chat.partnerPushes().contains("MESSAGE:anyone?"))
    }

    @Test
    fun freeTimeCountsDownOnceAgainAfterTheGenderDialogResumes() {
        // The computation scheduler is swapped for a test clock, so the countdown moves only when
        // tick() advances it.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            // Gives 500 seconds of free time, so the gender dialog shows a remaining-seconds
            // counter.
            AppTestSupport.me().freeUntil = System.currentTimeMillis() + 500_000
            chat.activity.requireViewById<View>(R.id.connect_button).performClick()
            AppTestSupport.settle()
            val remain = chat.activity.supportFragmentManager.findFragmentByTag("GenderSelectDialog")!!.requireView()
                .requireViewById<TextView>(R.id.textRemainSeconds)
            // Keeps only the digits of the counter text and reads them as a number.
            fun seconds() = remain.text.filter(Char::isDigit).toString().toLong()
            // Advances the test clock one second, then idles so the counter's new text is applied.
            fun tick() = clock.advanceTimeBy(1, TimeUnit.SECONDS).also { AppTestSupport.idle() }
            // One tick before pausing, so a countdown is already running when the screen goes
            // away.
            tick()
            // Back from the payment screen: the free time is loaded again and counts down from there.
            chat.controller.pause().resume()
            AppTestSupport.settle()
            val loaded = seconds()
            tick()
            // Exactly one second off for one tick; if the resumed dialog kept its old countdown
            // beside the new one, one tick would take off two.
            assertEquals(loaded - 1, seconds())
        } finally {
            // Restores the default scheduler even on failure, so later tests don't run on this
            // frozen clock.
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun blankMessageIsNotSent() {
        chat.send("   ")
        AppTestSupport.settle()
        // A whitespace-only text adds no row at all, not even a failed one.
        assertEquals(emptyList<Any>(), chat.messages())
    }
}
