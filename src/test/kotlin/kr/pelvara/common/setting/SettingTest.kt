/*
 * Robolectric tests of the settings screen and the screens it leads to, driven the way a user
 * would move through them. open builds each activity through setup and records its controller in
 * started. next takes the intent a screen just started, checks its class and builds that screen
 * from the same intent. tearDown destroys the recorded screens in reverse order. Helpers wait for
 * a dialog fragment to resume by its tag and for a RecyclerView to lay out an exact number of
 * rows. The tests cover server-backed and local switches with the theme, language, account
 * deletion, links and premium gating, greetings, FAQ and feedback, blocked users and the avatar
 * pick.
 */
package kr.pelvara.common.setting

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.dialog.FeedbackDialog
import app.model.AvatarSelectedEvent
import app.util.PrefUtils
import bus.RxBus
import dialog.ConfirmDialog
import event.ThemeChangedEvent
import app.common.AppText
import java.util.Locale
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.call
import kr.pelvara.common.AppTestSupport.me
import kr.pelvara.common.AppTestSupport.settle
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.R
import kr.pelvara.common.avatar.AvatarSelectActivity
import kr.pelvara.common.chat.ChatScreen
import kr.pelvara.common.friend.BlockedUserActivity
import kr.pelvara.common.payment.PaymentActivity
import kr.pelvara.common.setting.premium.AutoGreetingMessageActivity
import kr.pelvara.common.setting.premium.PremiumSubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Settings and the screens it leads to, reached from the main screen's menu, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /** The screens this test started, ended after it so that their receivers leave the next tests alone. */
    private val started = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        AppTestSupport.start()
    }

    @After
    fun tearDown() = started.asReversed().forEach { it.pause().stop().destroy() }

    /**
     * setup takes the activity to resumed; the controller is kept so that tearDown can end it.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { started += it }.get()

    /** The screen [from] started, checked to be a [type], now running. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent from the shadow's queue, so each started screen
        // is handled once; if nothing was started, intent is null and the next line throws.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // settle lets the new screen's startup work finish before the caller uses it.
        return open(type, intent).also { settle() }
    }

    /** Settings, opened from the main screen's menu. */
    private fun settings(): SettingActivity {
        val main = open(ChattingActivity::class.java)
        settle()
        // Settings is reached through the main screen's menu item, as a user would reach it.
        shadowOf(main).clickMenuItem(R.id.menu_settings)
        return next(main, SettingActivity::class.java)
    }

    private fun Activity.switch(id: Int) = requireViewById<CompoundButton>(id)
    private fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()
    private fun Activity.tap(id: Int) = requireViewById<View>(id).performClick()

    private fun <T : DialogFragment> FragmentActivity.dialog(tag: String): T {
        // Waits until the fragment is resumed, not merely added, so that its view exists when the
        // caller reads it; the cast is unchecked, so a wrong T only fails where the result is
        // used.
        waitFor { supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
        @Suppress("UNCHECKED_CAST")
        return supportFragmentManager.findFragmentByTag(tag) as T
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its descendants in child order.
     */
    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(type) }

    private fun rows(list: RecyclerView, count: Int): List<View> {
        // Both the adapter's count and the laid-out child count must equal count, so the returned
        // rows are all the rows there are; with count 0 this waits for the list to empty.
        waitFor { list.adapter?.itemCount == count && list.childCount == count }
        return list.children.toList()
    }

    @Test
    fun serverSwitchesFollowTheUserAndEachChangeIsSent() {
        // Set on the server user before settings opens, so the alarm switch should come up off
        // while search and room accept come up on.
        me().useAlarm = false
        val screen = settings()
        waitFor { !screen.switch(R.id.switch_alarm).isChecked }
        assertTrue(screen.switch(R.id.switch_search).isChecked && screen.switch(R.id.switch_room_accept).isChecked)
        // Each tap flips one switch, and the wait confirms that all three changes reached the
        // server user.
        screen.tap(R.id.switch_search)
        screen.tap(R.id.switch_room_accept)
        screen.tap(R.id.switch_alarm)
        waitFor { !me().useSearch && !me().useAllowRoomAccept && me().useAlarm }
        // The version label starts with the version string followed by " (".
        assertTrue(screen.text(R.id.text_version).startsWith(screen.getString(R.string.version) + " ("))
    }

    @Test
    fun localSwitchesAreKeptAndTheDarkThemeIsApplied() {
        val screen = settings()
        // Send with Enter, on: an Enter press and a typed line break in the main screen's input each go to the partner; off: neither.
        val chat = ChatScreen().apply { connect() }
        // The first tap turns send-with-Enter on, which is why the first pass expects both
        // messages; the second tap turns it off again.
        for (on in listOf(true, false)) {
            screen.tap(R.id.switch_send_by_enter)
            // Drains the partner's pending pushes so that only this pass's messages are counted
            // below.
            chat.partnerPushes()
            chat.type("Hi")
            chat.activity.requireViewById<TextView>(R.id.editTextMessage).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            chat.type("Yo\n")
            settle()
            // Sorted because the two messages may arrive in either order.
            assertEquals(if (on) listOf("MESSAGE:Hi", "MESSAGE:Yo\n") else emptyList(), chat.partnerPushes().filter { it.startsWith("MESSAGE") }.sorted())
        }
        chat.close()
        // Records every ThemeChangedEvent from here on; the two dark-theme taps below must give
        // exactly two.
        val themes = RxBus.toObservable(ThemeChangedEvent::class.java).test()
        // Send-with-Enter was left off by the loop, so one tap on each of the three switches
        // leaves all three true.
        for (id in listOf(R.id.switch_do_not_ask_gender, R.id.switch_do_not_vibration, R.id.switch_send_by_enter)) screen.tap(id)
        assertEquals(listOf(true, true, true), listOf("do.not.ask.gender", "do.not.vibration", "send.by.enter").map { PrefUtils.getBoolean(it, false) })
        // AppCompat keeps the activities of earlier tests registered; a night mode change would recreate them all.
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        screen.tap(R.id.switch_dark_theme)
        assertEquals("DARK", PrefUtils.getString("theme.mode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // A fresh settings screen shows the switch on, so tapping it there returns to light mode.
        settings().tap(R.id.switch_dark_theme)
        assertEquals("LIGHT", PrefUtils.getString("theme.mode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(2, themes.values().size)
    }

    @Test
    fun languageIsShownFromTheCountryAndPickedFromTheSortedList() {
        val screen = settings()
        // The label is the display name, in the default locale, of the user's language code.
        waitFor { screen.text(R.id.text_language) == Locale(me().languageCode).displayLanguage }
        screen.tap(R.id.layout_language)
        val list = screen.dialog<DialogFragment>("selectLanguageDialog").requireView().requireViewById<ListView>(R.id.list_view)
        val names = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
        // The language names in the picker must already be in sorted order.
        assertEquals(names.sorted(), names)
        // Picking Japanese stores its code, "ja", as the priority language, and the label updates.
        list.performItemClick(null, names.indexOf("Japanese"), 0)
        assertEquals("ja", PrefUtils.getString("priority.select.language", null))
        assertEquals("Japanese", screen.text(R.id.text_language))
    }

    @Test
    fun deleteAccountAsksFirstAndCancelDeletesNothing() {
        // The key is kept so that the server can be queried after the account is gone.
        val key = me().key
        val screen = settings()
        screen.tap(R.id.text_delete_account)
        // Cancel must leave both the server user and the settings screen in place.
        screen.dialog<ConfirmDialog>("deleteAccountDialog").requireView().requireViewById<Button>(R.id.buttonCancel).performClick()
        settle()
        assertTrue(AppTestSupport.server.user(key) != null && !screen.isFinishing)
        screen.tap(R.id.text_delete_account)
        screen.dialog<ConfirmDialog>("deleteAccountDialog").requireView().requireViewById<Button>(R.id.buttonConfirm).performClick()
        // Confirm deletes the user on the server, closes settings and shows the deleted toast.
        waitFor { screen.isFinishing }
        assertNull(AppTestSupport.server.user(key))
        assertEquals(screen.getString(R.string.account_deleted), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linksAndPremiumSubscriptionOpen() {
        val screen = settings()
        screen.tap(R.id.text_privacy_policy)
        // The privacy policy opens a web page; the EULA is also checked to open through
        // ACTION_VIEW.
        assertEquals("https://legal.example/policy/privacy-en.html", shadowOf(screen).nextStartedActivity.dataString)
        screen.tap(R.id.text_eula)
        assertEquals(Intent.ACTION_VIEW to "https://legal.example/policy/eula-last.html",
            shadowOf(screen).nextStartedActivity.let { it.action to it.dataString })
        screen.tap(R.id.text_premium_subscription)
        // next checks that the subscription screen was the one started.
        next(screen, PremiumSubscriptionActivity::class.java)
    }

    @Test
    fun autoGreetingIsForPremiumUsersOnly() {
        val screen = settings()
        screen.tap(R.id.text_auto_greeting_message)
        // A user without premium gets the premium-only toast and is sent to the payment screen.
        waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.only_premium) }
        next(screen, PaymentActivity::class.java)
        // With premium set on the server user, the same tap opens the greeting editor; the start
        // is waited for because it does not happen within the tap.
        me().premium = true
        screen.tap(R.id.text_auto_greeting_message)
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        next(screen, AutoGreetingMessageActivity::class.java)
    }

    @Test
    fun greetingsAreAddedAndDeletedAndOneGreetsTheNextPartner() {
        // Opened directly rather than through settings; with no greetings the switch starts off.
        val screen = open(AutoGreetingMessageActivity::class.java)
        assertFalse(screen.switch(R.id.autoGreetingSwitch).isChecked)
        screen.tap(R.id.addButton)
        // The add dialog is an AlertDialog, and its EditText is found by searching the dialog's
        // window.
        val add = screen.dialog<DialogFragment>("AddAutoGreetingDialog").dialog as AlertDialog
        add.window!!.decorView.find(EditText::class.java)!!.setText("Nice to meet you")
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.idle()
        val list = screen.requireViewById<RecyclerView>(R.id.greetingList)
        assertEquals("Nice to meet you", rows(list, 1).single().requireViewById<TextView>(R.id.messageText).text)
        // Adding the first greeting turns on both the switch and the stored preference.
        assertTrue(screen.switch(R.id.autoGreetingSwitch).isChecked && PrefUtils.getBoolean("auto.greeting.message", false))

        // A new chat connection should receive the saved greeting automatically on the partner's
        // side.
        val chat = ChatScreen()
        chat.connect()
        waitFor { chat.partnerPushes().contains("MESSAGE:Nice to meet you") }
        chat.close()

        // Clicking the greeting opens a confirmation whose positive button deletes it, leaving no
        // rows.
        rows(list, 1).single().requireViewById<TextView>(R.id.messageText).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rows(list, 0)
    }

    @Test
    fun faqRowsOpenAndCloseAndFeedbackGoesWithTheDeviceFooterButNotBlank() {
        // The FAQ is reached from the main screen's menu, not from settings.
        val main = open(ChattingActivity::class.java)
        settle()
        shadowOf(main).clickMenuItem(R.id.menu_faq)
        val faq = next(main, FaqActivity::class.java)
        // Three rows are expected; tapping the first row's title shows its answer, and tapping it
        // again hides it.
        val row = rows(faq.requireViewById(R.id.faq_list), 3).first()
        val content = row.requireViewById<TextView>(R.id.faq_item_content)
        assertEquals(View.GONE, content.visibility)
        row.requireViewById<View>(R.id.faq_title).performClick()
        assertEquals(View.VISIBLE to "How do I get points?", content.visibility to row.requireViewById<TextView>(R.id.faq_item_title).text)
        row.requireViewById<View>(R.id.faq_title).performClick()
        assertEquals(View.GONE, content.visibility)

        faq.tap(R.id.faq_ask)
        val dialog = faq.dialog<FeedbackDialog>("FeedbackDialog")
        // The feedback count before sending, so blank text can be shown to add nothing.
        val sent = AppTestSupport.server.feedbacks.size
        dialog.requireView().requireViewById<EditText>(R.id.editTextFeedback).setText("   ")
        dialog.requireView().requireViewById<Button>(R.id.buttonSend).performClick()
        settle()
        assertEquals(sent, AppTestSupport.server.feedbacks.size)
        dialog.requireView().requireViewById<EditText>(R.id.editTextFeedback).setText("Great app")
        dialog.requireView().requireViewById<Button>(R.id.buttonSend).performClick()
        waitFor { AppTestSupport.server.feedbacks.size == sent + 1 }
        val feedback = AppTestSupport.server.feedbacks.last()
        // The feedback carries the user id as a string, and the text is followed by a line break
        // and a device footer that includes the user key.
        assertEquals("" + me().id, feedback["userId"])
        assertTrue(feedback["feedback"]!!.startsWith("Great app\n"))
        assertTrue(feedback["feedback"]!!.contains("User Key : ${AppText.getIdentifier()}"))
        // The dialog closes after a successful send.
        waitFor { !dialog.isAdded }
    }

    @Test
    fun blockedUsersAreListedAndUnblocked() {
        // nanoTime gives a fresh key on every run, and the GET registers it so that
        // server.user(key) finds it.
        val key = "blocked-" + System.nanoTime()
        call(key, "GET", "/api/v1/ranchatusers")
        val other = AppTestSupport.server.user(key)
        // The app's user blocks the new user through the API; first of the returned pair is the
        // HTTP status.
        assertEquals(200, call(me().key, "POST", "/api/v1/ranchatusers/block", """{"otherUserId":${other.id}}""").first)
        val screen = settings()
        screen.tap(R.id.text_blocked_user)
        val blocked = next(screen, BlockedUserActivity::class.java)
        val list = blocked.requireViewById<RecyclerView>(R.id.blockedUserList)
        val row = rows(list, 1).single()
        assertEquals(other.nickname, row.requireViewById<TextView>(R.id.nickname).text)
        // Tapping the row opens a dialog with a one-item menu; picking that item unblocks the
        // user, and the row disappears.
        row.performClick()
        val menu = ShadowDialog.getLatestDialog().window!!.decorView.find(RecyclerView::class.java)!!
        rows(menu, 1).single().performClick()
        waitFor { me().blocked.isEmpty() }
        rows(list, 0)
    }

    @Test
    fun anAvatarIsPickedOnTheServerAndItsGenderKept() {
        // Subscribed before the avatar screen opens so that the pick's event is captured.
        val picked = RxBus.toObservable(AvatarSelectedEvent::class.java).test()
        val screen = settings()
        screen.tap(R.id.layout_avatar)
        val avatars = next(screen, AvatarSelectActivity::class.java)
        val grid = avatars.requireViewById<RecyclerView>(R.id.avatar_recycler_view)
        waitFor { grid.adapter != null }
        // The avatar screen shows an AlertDialog once its grid has an adapter.
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        // Picking the last avatar closes the screen. The event then carries the server's new
        // avatar link, and the user's gender is stored locally.
        rows(grid, grid.adapter!!.itemCount).last().performClick()
        waitFor { avatars.isFinishing }
        assertEquals(me().avatarLink, picked.values().single().link)
        assertEquals(me().gender, PrefUtils.getString("last.gender2", null))
    }
}
