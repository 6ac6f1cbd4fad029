/*
 * Tests friend rooms end to end: the room list on ChattingActivity, opening and leaving a room,
 * making one from the matching history, allowing a room, point transfer, screen capture, and
 * paging of stored messages in RoomActivity's ReversedPageableListView. A fresh partner user is
 * made for each test. Rooms are created over HTTP, and messages are written straight into
 * MessageStore before the room opens. Every activity is built through start, so tearDown can
 * destroy the ones still open. The paging tests replace the list's page supplier and the RxJava io
 * scheduler to hold reads at chosen points, and reset the scheduler handler in finally.
 */
package kr.pelvara.common.room

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.dialog.PointTransferDialog
import app.util.getDefaultProvider
import bus.RxBus
import db.RoomMessageRepository
import event.RoomChangedEvent
import event.UserPointChangedEvent
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.call
import kr.pelvara.common.AppTestSupport.server
import kr.pelvara.common.AppTestSupport.tokenOf
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.entity.RoomMessage
import kr.pelvara.common.matching.MatchingHistoryActivity
import kr.pelvara.common.widget.ReversedPageableListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import paging.Page
import session.RoomId
import store.MessageStore

/** Friend rooms: the main screen's list, starting one from the history, and the room screen. */
@RunWith(RobolectricTestRunner::class)
class RoomTest {
    /**
     * nanoTime gives each test instance its own partner key.
     */
    private val partner = "partner-" + System.nanoTime()
    /**
     * Lazy, so the app's user is read only after setUp has started the app.
     */
    private val me by lazy { AppTestSupport.me() }
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        AppTestSupport.start()
        // Fetching the user list with the partner key creates the partner on the server.
        call(partner, "GET", "/api/v1/ranchatusers")
    }

    /** Screens left open would keep their push receivers and the room's session globals for the next test. */
    @After
    fun tearDown() = opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    /**
     * Every controller is recorded in opened so tearDown can destroy it if the test leaves it
     * open.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }

    private fun other() = server.user(partner)

    /** A room the partner opened with the app's user, or the app's user with the partner when [mine]. */
    private fun room(mine: Boolean = false): RoomDto {
        // The POST body is the new room's id. The room is then found by that id in the app's own
        // room list, and first fails if the room is missing.
        val id = if (mine) call(me.key, "POST", "/api/v1/rooms", """{"otherUserId":${other().id}}""", me.fcmToken).second
        else call(partner, "POST", "/api/v1/rooms", """{"otherUserId":${me.id}}""").second
        return runBlocking { getDefaultProvider().getRooms().body()!! }.first { it.roomId == id.toLong() }
    }

    private fun open(intent: Intent) = start(RoomActivity::class.java, intent)

    private fun open(room: RoomDto) =
        open(Intent(RuntimeEnvironment.getApplication(), RoomActivity::class.java).putExtra("key.room.dto", room)).get()

    /**
     * Writes count messages, m0 up to m(count-1), in one transaction while RoomId is set to the
     * room. RoomId is put back to null afterwards.
     */
    private fun store(room: RoomDto, count: Int) {
        RoomId = room.roomId
        MessageStore.database.beginTransaction()
        repeat(count) { MessageStore.save(Message("m$it", Message.MessageType.OTHER_TEXT, null, Date(), true, false, false, null, 0L, null)) }
        MessageStore.database.run { setTransactionSuccessful(); endTransaction() }
        RoomId = null
    }

    /**
     * Presses the positive button of the latest AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun RecyclerView.row(position: Int): View {
        // Waits until a holder exists at position, which needs the data loaded and the row laid
        // out.
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theMainScreenListsTheRoomsOpensOneAndLeavingRemovesIt() {
        val room = room()
        val main = start(ChattingActivity::class.java).get()
        val rooms = main.requireViewById<RecyclerView>(R.id.recyclerViewRooms)
        waitFor { rooms.adapter?.itemCount == 1 }
        rooms.row(0).also { assertEquals(other().nickname, it.requireViewById<TextView>(R.id.nickname).text) }.performClick()
        val started = shadowOf(main).nextStartedActivity
        // The started intent carries the same RoomDto that was read from the app's room list.
        assertEquals(room, started.getParcelableExtra<RoomDto>("key.room.dto"))
        val activity = open(started).get()
        assertEquals(other().nickname, activity.title)
        activity.requireViewById<View>(R.id.leave_button).performClick()
        confirm()
        waitFor { activity.isFinishing }
        // Leaving also empties the partner's room list on the server, as the raw body [] shows.
        assertEquals("[]", call(partner, "GET", "/api/v2/rooms").second)
        waitFor { rooms.adapter?.itemCount == 0 }
    }

    @Test
    fun startingAChatFromTheMatchingHistoryAddsARoom() {
        val connect = """{"gender":"FEMALE","preferGender":"UNKNOWN"}"""
        // Waiting users left by other tests are matched off until the partner is the one waiting.
        while (call(partner, "POST", "/api/v3/connect", connect).let { server.takePushes(tokenOf(partner)).isNotEmpty() });
        // The app's user is matched over HTTP (its pushes go to a test token, leaving the app's chat alone)
        // and acknowledges the match as the app does.
        call(me.key, "POST", "/api/v3/connect", connect)
        // first() takes the first push sent to the app user's test token. Its matchingHistoryId is
        // acknowledged.
        call(me.key, "POST", "/api/v1/matching/histories/${server.takePushes(tokenOf(me.key)).first()["matchingHistoryId"]}/ack")
        val main = start(ChattingActivity::class.java).get()
        val history = start(MatchingHistoryActivity::class.java).get()
        // Row 0 is the history entry for the partner.
        history.requireViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        // Depth-first search for the first RecyclerView in a view tree.
        fun View.list(): RecyclerView? = this as? RecyclerView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.list() }
        val menu = ShadowDialog.getLatestDialog().window!!.decorView.list()!!
        // The menu item is chosen by position (row 1), so this step depends on the menu's item
        // order.
        menu.row(1).performClick()
        val rooms = main.requireViewById<RecyclerView>(R.id.recyclerViewRooms)
        waitFor { rooms.adapter?.itemCount == 1 }
        assertEquals(history.getString(R.string.friendAddedMessage), ShadowToast.getTextOfLatestToast())
        // The partner's raw room list must name the app user's id.
        assertTrue(call(partner, "GET", "/api/v2/rooms").second.contains(""""userId":${me.id}"""))
    }

    @Test
    fun historyPagesBackWithoutRepeatsAndClosingMarksTheLastRead() {
        val room = room()
        // 150 messages, m0 to m149, are stored. The first page holds 100, and selecting position 0
        // loads the remaining 50, so the full list reads m0 through m149 in order, with no
        // repeats.
        store(room, 150)
        val controller = open(Intent(RuntimeEnvironment.getApplication(), RoomActivity::class.java).putExtra("key.room.dto", room))
        val list = controller.get().requireViewById<ListView>(R.id.message_list)
        fun contents() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Message).content }
        // The first page is the newest 100; the older page is read once the list is scrolled up.
        waitFor { list.adapter.count >= 100 }
        list.setSelection(0)
        waitFor { list.adapter.count == 150 }
        assertEquals((0 until 150).map { "m$it" }, contents())
        // The last message is still unread while the screen is open and is read once the screen is
        // destroyed.
        assertFalse(RoomMessageRepository.findLastMessage(room.roomId)!!.read)
        controller.pause().stop().destroy()
        assertTrue(RoomMessageRepository.findLastMessage(room.roomId)!!.read)
    }

    @Test
    fun messagesInErrorOrUnsentSortLastAndEqualToEachOther() {
        // Only sentAt and the error flag differ between the three messages; the other constructor
        // arguments are fixed.
        fun message(sentAt: Date?, error: Boolean) = Message("m", Message.MessageType.ME_TEXT, null, sentAt, false, false, error, null, 0L, null)
        val sent = message(Date(), false)
        val failed = message(Date(), true)
        val unsent = message(null, false)
        // A sent message sorts before a failed one, and failed and unsent messages compare as
        // equal in both directions.
        assertEquals(listOf(-1, 1, 0, 0), listOf(sent.compareTo(failed), failed.compareTo(sent), failed.compareTo(unsent), unsent.compareTo(failed)))
    }

    @Test
    fun aScrollToTheTopWhileTheFirstPageLoadsReadsNoPageTwice() {
        val room = room()
        // The app's user allows the room before any messages are stored.
        call(me.key, "PUT", "/api/v1/rooms/allow", """{"roomId":${room.roomId}}""", me.fcmToken)
        store(room, 150)
        // The io work is held while the room opens, then the first page's read is held inside the room's
        // own loader; io work started after that runs at once, in place.
        val held = mutableListOf<Runnable>()
        // Each io task is added to held instead of running, so none of the room's io work starts
        // until the test releases it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(held::add) }
        // reads counts calls to the supplier, and gate holds the first of those calls until it is
        // counted down.
        val reads = AtomicInteger()
        val gate = CountDownLatch(1)
        try {
            val list = open(room).requireViewById<ReversedPageableListView<RoomMessage>>(R.id.message_list)
            fun contents() = (0 until list.adapter.count).mapNotNull { (list.adapter.getItem(it) as? Message)?.content }
            // The list's current supplier reads the room's newest page. It is kept so the wrapper
            // can still return real pages.
            @Suppress("UNCHECKED_CAST") val newest = ReversedPageableListView.getSupplier(list) as () -> Page<RoomMessage>
            // Only the first read waits on gate; every later read goes straight through.
            ReversedPageableListView.setSupplier(list) { if (reads.incrementAndGet() == 1) gate.await(); newest() }
            // From here on, io work runs in place on the calling thread. The held tasks each get
            // their own thread, so the blocked first read does not stall the test thread.
            RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
            held.forEach { thread { it.run() } }
            waitFor { reads.get() == 1 }
            // The partner types: the typing row is the list's one row (a one-row list pages even before it counts
            // as pageable), and the user scrolls to the top while the first page is still being read.
            call(partner, "POST", "/api/v3/typing", """{"roomId":${room.roomId}}""")
            // The typing row is a footer, counted apart from the adapter's messages.
            waitFor { list.footerViewsCount == 1 }
            list.setSelection(0)
            // idle is called with the first read still held at gate, before it is released.
            AppTestSupport.idle()
            gate.countDown()
            // Once released, the first page arrives. A second scroll to the top reads the older
            // page, and the list must hold m0 to m149 exactly once each.
            waitFor { contents().size >= 100 }
            list.setSelection(0)
            waitFor { contents().size >= 150 }
            assertEquals((0 until 150).map { "m$it" }, contents())
        } finally {
            // Releasing and resetting again in finally means a failed assertion leaves no thread
            // waiting and no scheduler handler installed.
            gate.countDown()
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    @Test
    fun aFailedPageReadIsReadAgainAndAReloadTakesNoPageOfTheOldLoad() {
        val room = room()
        call(me.key, "PUT", "/api/v1/rooms/allow", """{"roomId":${room.roomId}}""", me.fcmToken)
        // 250 messages are stored, so 100 show after the first read and 200 after the second.
        store(room, 250)
        val list = open(room).requireViewById<ReversedPageableListView<RoomMessage>>(R.id.message_list)
        fun contents() = (0 until list.adapter.count).mapNotNull { (list.adapter.getItem(it) as? Message)?.content }
        @Suppress("UNCHECKED_CAST") fun supplier() = ReversedPageableListView.getSupplier(list) as () -> Page<RoomMessage>
        waitFor { contents().size == 100 }
        // The older page's read fails once (as offline); a later scroll reads it again.
        val second = supplier()
        val reads = AtomicInteger()
        // The first call throws IOException. Every later call returns the real older page.
        ReversedPageableListView.setSupplier(list) { if (reads.incrementAndGet() == 1) throw IOException("offline"); second() }
        // Each poll scrolls to the top again, so the failed read is retried until 200 messages
        // show.
        waitFor { list.setSelection(0); contents().size == 200 }
        // The list is loaded again while the third page's read is under way (a read that no interrupt stops).
        val third = supplier()
        val reading = CountDownLatch(1)
        val gate = CountDownLatch(1)
        val threads = mutableListOf<Thread>()
        // Each io task now runs on its own new thread, kept in threads so the test can join them
        // all.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { threads += thread { it.run() } } }
        try {
            // The third-page read signals reading, then blocks on gate.
            ReversedPageableListView.setSupplier(list) { reading.countDown(); gate.await(); third() }
            waitFor { list.setSelection(0); reading.count == 0L }
            val shown = mutableListOf<RoomMessage>()
            // The list is loaded anew with an empty first page and a factory for the next
            // supplier. shown records whatever the third argument receives.
            val first = { Page<RoomMessage>(listOf(), true, false) }
            list.load(first, { { Page<RoomMessage>(listOf(), true, false) } }, { shown += it })
            // Releasing the old read and joining its thread lets it finish. None of its messages
            // may reach shown, and the list must still hold the new first supplier, compared by
            // identity.
            gate.countDown()
            threads.forEach { it.join() }
            AppTestSupport.idle()
            assertEquals(0, shown.size)
            assertTrue(ReversedPageableListView.getSupplier(list) === first)
        } finally {
            gate.countDown()
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    @Test
    fun allowingEnablesTheInputAndTellsThePartner() {
        // test() subscribes before the room opens, so every RoomChangedEvent is recorded. Exactly
        // one is expected, from allowing.
        val changed = RxBus.getInstance().toObservable(RoomChangedEvent::class.java).test()
        val activity = open(room())
        val input = activity.requireViewById<View>(R.id.editTextMessage)
        // In a room the partner opened, the input starts disabled and the invite layout is shown.
        assertFalse(input.isEnabled)
        assertTrue(activity.requireViewById<View>(R.id.invite_layout).isVisible)
        waitFor { activity.requireViewById<View>(R.id.ad_view).isVisible }
        activity.requireViewById<View>(R.id.allow_button).performClick()
        confirm()
        waitFor { input.isEnabled }
        assertFalse(activity.requireViewById<View>(R.id.invite_layout).isVisible)
        assertEquals(1, changed.values().size)
        // The partner's pushes must include a ROOM_ALLOW.
        assertTrue(server.takePushes(tokenOf(partner)).any { it["type"] == "ROOM_ALLOW" })
    }

    @Test
    fun thePartnersAllowPushEnablesTheMastersInput() {
        // In a room the app's user opened, the help text shows and the input stays off until the
        // partner allows the room over HTTP.
        val room = room(mine = true)
        val activity = open(room)
        val input = activity.requireViewById<View>(R.id.editTextMessage)
        assertTrue(activity.requireViewById<View>(R.id.help_text_view).isVisible)
        assertFalse(input.isEnabled)
        call(partner, "PUT", "/api/v1/rooms/allow", """{"roomId":${room.roomId}}""")
        waitFor { input.isEnabled }
    }

    @Test
    fun pointsAreSentWithinTheBalanceOnly() {
        val points = RxBus.getInstance().toObservable(UserPointChangedEvent::class.java).test()
        val activity = open(room())
        val balance = me.point
        val before = other().point
        shadowOf(activity).clickMenuItem(R.id.menu_item_point_transfer)
        AppTestSupport.idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("PointTransferDialog") as PointTransferDialog
        val amount = dialog.requireView().requireViewById<EditText>(R.id.editTextPointAmount)
        val transfer = dialog.requireView().requireViewById<Button>(R.id.buttonTransfer)
        waitFor { amount.isEnabled }
        assertEquals("$balance", dialog.requireView().requireViewById<TextView>(R.id.textViewPoint).text)
        // An amount one above the balance turns the transfer button off. 5 is assumed to be within
        // the balance.
        amount.setText("${balance + 1}")
        assertFalse(transfer.isEnabled)
        amount.setText("5")
        transfer.performClick()
        waitFor { !dialog.isAdded }
        assertEquals(before + 5, other().point)
        assertEquals(balance - 5, me.point)
        // Exactly one point event is expected, carrying the new balance.
        assertEquals(listOf(balance - 5), points.values().map { it.point })
        assertEquals(activity.getString(R.string.transferSuccess, other().nickname, 5), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun captureSavesAPictureOfTheRoom() {
        val room = room()
        store(room, 1)
        val activity = open(room)
        waitFor { activity.requireViewById<ListView>(R.id.message_list).adapter.count == 1 }
        shadowOf(activity).clickMenuItem(R.id.menu_item_capture_screen)
        // The capture goes under the app's external Pictures directory. The directory is polled
        // until a file whose name starts with "capture-" appears.
        val pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        waitFor { pictures.listFiles()!!.any { it.name.startsWith("capture-") } }
    }
}
