/*
 * Exercises the mailbox, bulk mail, user search and matching history screens against a ChatServer
 * started before each test. The test acts as other users over HTTP through call. Each test first
 * makes users with other and sends them mail or connects them, then builds a screen with
 * Robolectric. It drives taps, popup menus and dialogs, and checks both what the views show and
 * what the server now holds. The helpers find, rows, pick and mailDialog wrap the view-tree
 * searching and waiting that these screens share.
 */
package kr.pelvara.common.message

import android.app.Activity
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import bus.RxBus
import chatserver.ChatServer
import event.MailBoxOpenedEvent
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.call
import kr.pelvara.common.AppTestSupport.me
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.R
import kr.pelvara.common.friend.FindOtherUserActivity
import kr.pelvara.common.matching.MatchingHistoryActivity
import mail.SendMailDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Mailbox, bulk mail, find users and matching history against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class MailAndPeopleTest {
    private lateinit var server: ChatServer
    /**
     * Five distinct digits in random order, appended to every name made here so users from
     * different runs do not share a name. The bulk mail test also takes its last digit for a
     * country code.
     */
    private val seed = ('0'..'9').shuffled().take(5).joinToString("")

    @Before
    fun setUp() {
        server = AppTestSupport.start()
    }

    /** A user the test plays, made on the server now. */
    private fun other(name: String, gender: String = "FEMALE"): ChatServer.User {
        // Fetching the user list with this key creates the user on the server. The user is then
        // looked up and given a nickname equal to its key and the chosen gender.
        call("$name$seed", "GET", "/api/v1/ranchatusers")
        return server.user("$name$seed").apply { nickname = "$name$seed"; this.gender = gender }
    }

    /**
     * Posts the mail as [from] and asserts an HTTP 200. The text goes into the JSON unescaped, so
     * it must not contain quotes.
     */
    private fun mail(from: ChatServer.User, to: ChatServer.User, text: String) =
        assertEquals(200, call(from.key, "POST", "/api/v2/messages", """{"otherUserId":${to.id},"content":"$text"}""").first)

    /**
     * Searches the view tree depth first for the first view of the given class, the view itself
     * included. It yields null when nothing matches.
     */
    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(type) }

    /**
     * Waits until both the adapter's count and the laid-out children reach count, so every
     * returned row is bound. A count of 0 waits for an emptied list.
     */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        waitFor { list.adapter?.itemCount == count && list.childCount == count }
        return list.children.toList()
    }

    /** Taps the item titled [title] of the menu-list dialog on screen. */
    private fun pick(title: String) {
        // The first RecyclerView in the latest dialog holds the menu items. All of them are waited
        // for before one is matched by its title text, and first throws if no title matches.
        val list = ShadowDialog.getLatestDialog().window!!.decorView.find(RecyclerView::class.java)!!
        rows(list, list.adapter!!.itemCount).first { it.requireViewById<TextView>(R.id.title).text == title }.performClick()
    }

    /** The mail dialog on screen, checked to be from me to [to]. */
    private fun mailDialog(activity: FragmentActivity, to: ChatServer.User): SendMailDialog {
        // The fragment is looked up again after the wait because waitFor only yields a condition.
        // The assertion pairs the receiver with [to] and the sender with the app's user.
        waitFor { (activity.supportFragmentManager.findFragmentByTag("SendMailDialog") as SendMailDialog?)?.dialog?.isShowing == true }
        val dialog = activity.supportFragmentManager.findFragmentByTag("SendMailDialog") as SendMailDialog
        assertEquals(to.id to me().id, dialog.receiverId to dialog.user!!.ranchatUserId)
        return dialog
    }

    /** Replies to [to] through the mail dialog and checks [to] got [text]. */
    private fun replyWorks(activity: FragmentActivity, to: ChatServer.User, text: String) {
        val dialog = mailDialog(activity, to)
        val alert = dialog.dialog as AlertDialog
        // Success is proven on the server: the receiver's message list must come to contain the
        // text.
        alert.window!!.decorView.find(EditText::class.java)!!.setText(text)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { call(to.key, "GET", "/api/v1/messages").second.contains(text) }
    }

    /**
     * This waits rather than asserts once, so a toast shown after an asynchronous reply still
     * passes.
     */
    private fun toastIs(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /**
     * setup moves the activity through create, start and resume before it is returned.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    @Test
    fun mailboxListsMailRefreshesOnSwipeAndOpensBulkMail() {
        val b = other("bora")
        mail(b, me(), "first")
        var opened = false
        // The subscription is made before the screen opens, so an event posted during startup is
        // caught. It is disposed right after the check.
        val subscription = RxBus.getInstance().toObservable(MailBoxOpenedEvent::class.java).subscribe { opened = true }
        val activity = open(MailBoxActivity::class.java)
        val list = activity.requireViewById<RecyclerView>(R.id.recycler_messages)
        assertEquals("first", rows(list, 1)[0].requireViewById<TextView>(R.id.text_content).text)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.text_empty).visibility)
        assertTrue(opened)
        subscription.dispose()

        mail(b, me(), "second")
        // The swipe gesture itself is skipped: the listener stored in the layout's private
        // mListener field is called directly.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(activity.requireViewById(R.id.swipe_refresh), "mListener").onRefresh()
        // The newer mail is listed first, at row 0.
        assertEquals("second", rows(list, 2)[0].requireViewById<TextView>(R.id.text_content).text)

        activity.requireViewById<View>(R.id.fab_bulk_message).performClick()
        assertEquals(BulkMessageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun mailRowsAreDeletedBlockedAndRepliedTo() {
        val b = other("bora")
        mail(b, me(), "first")
        mail(b, me(), "second")
        val activity = open(MailBoxActivity::class.java)
        val list = activity.requireViewById<RecyclerView>(R.id.recycler_messages)

        // Opens the row's overflow popup, fires the chosen item through the shadow's listener, and
        // confirms the dialog that follows with its positive button.
        fun menu(row: View, item: Int) {
            row.requireViewById<View>(R.id.image_more).performClick()
            val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        menu(rows(list, 2)[0], R.id.menu_delete)
        assertEquals("first", rows(list, 1)[0].requireViewById<TextView>(R.id.text_content).text)
        // Counts the occurrences of "messageId" in the raw response to get the number of mails the
        // server still holds. split yields one more piece than there are matches, hence the minus
        // one.
        assertEquals(1, call(me().key, "GET", "/api/v1/messages").second.split("messageId").size - 1)

        rows(list, 1)[0].performClick()
        replyWorks(activity, b, "thanks")

        // Blocking the sender removes its last row. rows(list, 0) then waits for the emptied list
        // before the empty-text check.
        menu(rows(list, 1)[0], R.id.menu_block)
        waitFor { b.id in me().blocked }
        rows(list, 0)
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.text_empty).visibility)
    }

    @Test
    fun bulkMailChecksItsOptionsAndCostThenMailsTheChosenUsers() {
        // A country code of Z plus a seed digit keeps this test's users apart from others, so the
        // only candidates are the three made here.
        val country = "Z${seed.takeLast(1)}"
        me().countryCode = country
        // The two female users are the expected recipients. The male user in the same country is
        // left out by the female option.
        val (x, y) = listOf(other("xena"), other("yuna")).onEach { it.countryCode = country }
        other("zed", "MALE").countryCode = country
        val activity = open(BulkMessageActivity::class.java)
        val cost = activity.requireViewById<TextView>(R.id.text_cost)
        // The cost line is filled in asynchronously, starting with 0 and 100 as its arguments.
        waitFor { cost.text == activity.getString(R.string.need_bulk_message_point, 0, 100) }
        fun send() = activity.requireViewById<View>(R.id.button_send).performClick()

        // The sends are refused in order: first with nothing chosen; then for female, on and 30,
        // where the line shows 150 against 100 and not_enough_point follows; then for ten with no
        // text.
        send()
        toastIs(activity.getString(R.string.select_all_options))
        listOf(R.id.radio_female, R.id.radio_option_on, R.id.radio_count_30).forEach { activity.requireViewById<View>(it).performClick() }
        assertEquals(activity.getString(R.string.need_bulk_message_point, 150, 100), cost.text)
        send()
        toastIs(activity.getString(R.string.not_enough_point))
        activity.requireViewById<View>(R.id.radio_count_10).performClick()
        send()
        toastIs(activity.getString(R.string.empty_message))

        activity.requireViewById<EditText>(R.id.edit_message).setText("hello all")
        send()
        // The success toast names two recipients, x then y, joined by a newline. The male user is
        // not among them.
        toastIs(activity.getString(R.string.success_bulk_message, 2, "${x.nickname}\n${y.nickname}"))
        // After the send the cost line reads 50 and 90.
        waitFor { cost.text == activity.getString(R.string.need_bulk_message_point, 50, 90) }
        assertTrue(call(y.key, "GET", "/api/v1/messages").second.contains("hello all"))
    }

    @Test
    fun findUsersShowsTheQuotaSkipsAnEmptySearchAndHighlightsMatches() {
        other("mina")
        val activity = open(FindOtherUserActivity::class.java)
        val quota = activity.requireViewById<TextView>(R.id.searchDescription)
        // In these checks only [left] changes; the other arguments stay 24, 3, 10 and 100.
        fun quotaText(left: Int) = activity.getString(R.string.searchDescription, 24, 3, left, 10, 100)
        waitFor { quota.text == quotaText(3) }
        val edit = activity.requireViewById<EditText>(R.id.nicknameEdit)

        // The field drops spaces as they are typed, so a single space leaves it empty.
        edit.setText(" ")
        assertEquals("", edit.text.toString())
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppTestSupport.settle()
        // An empty search starts nothing: the list gets no adapter and the count stays at 3.
        assertNull(activity.requireViewById<RecyclerView>(R.id.userList).adapter)
        assertEquals(quotaText(3), quota.text)

        edit.setText("na $seed")
        assertEquals("na$seed", edit.text.toString())
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val name = rows(activity.requireViewById(R.id.userList), 1)[0].requireViewById<TextView>(R.id.nickname)
        assertEquals("mina$seed", name.text.toString())
        // Together the color spans must cover indexes 2 to 9. In "mina" plus five digits, that
        // range is "na" followed by the seed, which is the query without its space.
        val spans = (name.text as Spanned).let { t -> t.getSpans(0, t.length, ForegroundColorSpan::class.java).map { t.getSpanStart(it) to t.getSpanEnd(it) } }
        assertEquals(2 to 9, spans.minOf { it.first } to spans.maxOf { it.second })
        // The count drops to 2 only after this non-empty search.
        waitFor { quota.text == quotaText(2) }
    }

    @Test
    fun aFoundUserGetsMailOrAChatRoom() {
        val mina = other("mina")
        val activity = open(FindOtherUserActivity::class.java)
        activity.requireViewById<EditText>(R.id.nicknameEdit).apply { setText("mina$seed") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val row = rows(activity.requireViewById(R.id.userList), 1)[0]

        row.performClick()
        // pick finds the menu item by its English title text.
        pick("Start chat")
        toastIs(activity.getString(R.string.friendAddedMessage))
        // The new room is checked from the found user's side, through its room count.
        assertEquals("""{"roomCount":1}""", call(mina.key, "GET", "/api/v2/rooms/count").second)

        row.performClick()
        pick("Send mail")
        mailDialog(activity, mina)
    }

    @Test
    fun matchingHistoryListsPartnersWhoGetMailOrAChatRoom() {
        val partner = other("pia")
        val mine = me()
        // Each blocks every other user for a moment, so that the two are matched with each other only.
        listOf(mine to partner, partner to mine).forEach { (a, b) -> a.blocked.addAll((1..partner.id + 999).filter { it != b.id }) }
        val connect = """{"gender":"MALE","preferGender":"UNKNOWN"}"""
        // Only the app user's connect carries a token, so its CONNECT push can be read back from
        // the server under that token.
        call(mine.key, "POST", "/api/v3/connect", connect, token = "history$seed")
        call(partner.key, "POST", "/api/v3/connect", connect)
        listOf(mine, partner).forEach { it.blocked.clear() }
        // single fails unless exactly one CONNECT push reached the token. Its matchingHistoryId is
        // the history entry to acknowledge.
        val history = server.takePushes("history$seed").single { it["type"] == "CONNECT" }["matchingHistoryId"]
        // The entry is acknowledged before the history screen is opened.
        call(mine.key, "POST", "/api/v1/matching/histories/$history/ack")
        val activity = open(MatchingHistoryActivity::class.java)
        val row = rows(activity.requireViewById(R.id.recycler_view), 1)[0]
        assertEquals(partner.nickname, row.requireViewById<TextView>(R.id.txt_nickname).text)
        // With one row listed, the message view stays hidden.
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.txt_message).visibility)

        row.performClick()
        pick("Start chat")
        toastIs(activity.getString(R.string.friendAddedMessage))
        assertEquals("""{"roomCount":1}""", call(partner.key, "GET", "/api/v2/rooms/count").second)

        row.performClick()
        pick("Send mail")
        mailDialog(activity, partner)
    }
}
