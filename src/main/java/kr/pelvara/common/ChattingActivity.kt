package kr.pelvara.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat.MessageUtils
import app.chat.RoomMessageAdapter
import app.util.CacheFiles
import app.util.PrefUtils
import app.dialog.GenderSelectDialog
import app.util.getDefaultProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.event.FriendAddedEvent
import bus.RxBus
import event.PointUpdateEvent
import event.PremiumEvent
import event.RemainPointEvent
import event.RoomChangedEvent
import event.UserPointChangedEvent
import io.reactivex.rxjava3.core.Observable
import kr.pelvara.common.room.RoomListAdapter
import chatting.ChatView
import chatting.presenter.BaseActivity
import chatting.presenter.ChattingPresenter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.jakewharton.rxbinding4.widget.textChanges
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.http.ConnectForm
import kr.pelvara.common.chatting.http.DisconnectForm
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.fcm.dto.ConnectFcmDto
import kr.pelvara.common.photo.MediaEntity
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.utils.startPaymentActivity
import kr.pelvara.common.widget.AttachView
import session.OtherClientType
import session.OtherGcmToken
import session.OtherNickname
import util.NumberFormatter

/**
 * The random chat: the app's main screen. Connect asks for the genders (GenderSelectDialog) and
 * waits until the server matches a partner (CONNECT push); messages go through ChattingPresenter.
 * The options menu reaches the screens that nothing else starts.
 */
class ChattingActivity : BaseActivity(), ChatView {

    /** Where the random chat stands, shown above the messages. */
    enum class ConnectionStatus(@StringRes val text: Int) {
        DISCONNECTED(R.string.status_disconnected),
        /**
         * Set once the connect request returns a body, and kept until the status changes again.
         */
        CONNECTING(R.string.status_waiting),
        CONNECTED(R.string.status_connected)
    }

    /**
     * Each showTyping call emits here and restarts the 3000 ms hide timer below.
     */
    private val typingSubject = PublishSubject.create<Any>()
    private lateinit var adapter: RoomMessageAdapter
    private lateinit var presenter: ChattingPresenter
    private lateinit var typingView: View
    /**
     * Decides what the connect button does: DISCONNECTED connects, and any other status
     * disconnects.
     */
    private var status = ConnectionStatus.DISCONNECTED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatting)
        // These only start requests and subscriptions, and none of them uses the adapter or
        // presenter set below.
        loadBanner()
        followUser()
        showRooms()
        adapter = RoomMessageAdapter(this)
        // The presenter must exist before the receiver below is registered, because onReceive
        // calls it.
        presenter = ChattingPresenter(this)
        requireViewById<ListView>(R.id.message_list).adapter = adapter
        // Every push type reaches presenter.onReceive; the receiver is removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, IntentFilter().apply {
            FcmType.values().forEach { addAction(it.name) }
            // "UNKNOWN" is no FcmType name, but it is registered as well so that such pushes reach
            // the presenter too.
            addAction("UNKNOWN")
        })
        // The partner's typing row: a list footer, hidden 3000 ms after the last TYPING push.
        typingView = LayoutInflater.from(this).inflate(R.layout.item_message_other_typing, null)
        typingSubject.debounce(3000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe { hideTypingIndicator() }
        // Typing info goes out for text of two or more non-blank characters, at most once every 2000 ms.
        val editText = requireViewById<AppCompatEditText>(R.id.editTextMessage)
        editText.textChanges()
            .filter { it.length >= 2 && it.isNotBlank() }
            .throttleFirst(2000L, TimeUnit.MILLISECONDS)
            .compose(bindToLifecycle())
            .subscribe { launch { MessageUtils.infoTyping(it.toString()) } }
        // The field is not cleared here.
        requireViewById<ImageButton>(R.id.send_button).setOnClickListener { presenter.send(editText.text.toString()) }
        // With Send with Enter on (Settings), text ending in a newline is sent as the send button sends it, and so is an Enter key press.
        val sendByEnter = { PrefUtils.getBoolean("send.by.enter", false) }
        // The text is sent with its trailing newline. sendByEnter is read on each change, so a new
        // setting applies at once.
        editText.textChanges().filter { it.endsWith('\n') && sendByEnter() }.compose(bindToLifecycle()).subscribe { presenter.send(it.toString()) }
        // Returning true consumes Enter so that no newline is typed; with the setting off, false
        // lets the key through.
        editText.setOnKeyListener { _, keyCode, event ->
            (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && sendByEnter()).also { if (it) presenter.send(editText.text.toString()) }
        }
        // The attach panel, as in the friend room: it takes the height the keyboard leaves when it shrinks the screen.
        val attachView = requireViewById<AttachView>(R.id.attach_view).apply { setPresenter(presenter); setEditText(editText) }
        requireViewById<ImageButton>(R.id.attach_button).setOnClickListener { attachView.toggleAttachPanel() }
        editText.setOnClickListener { attachView.hidePanel(false) }
        // Zero bottoms come from first layouts and are skipped. Only a shrink sets the height,
        // e.g. a bottom going from 1800 to 1100 sets 1100.
        requireViewById<View>(R.id.main_layout).addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom != 0 && oldBottom != 0 && bottom < oldBottom) attachView.setMinScreenHeight(bottom)
        }
        requireViewById<Button>(R.id.connect_button).setOnClickListener {
            // While CONNECTING, the button disconnects, which stops the wait for a partner.
            if (status == ConnectionStatus.DISCONNECTED) selectGenders() else disconnect()
        }
        // Sets the status text and button label before any push arrives.
        onConnectionStatusChanged(ConnectionStatus.DISCONNECTED)
        launch {
            getDefaultProvider().getRanchatUser().body()?.let {
                // Only users the server marks as needing auth and not yet authed get the verify
                // dialog.
                if (it.needAuth && !it.completeAuth) show("phoneverify.PhoneVerifyDialog")
            }
        }
    }

    /** The user's points, and the banner: loaded only while the server says this user sees ads (checked again on a
     *  PREMIUM push); the listener shows it once an ad loads. */
    private fun loadBanner() = launch {
        // With no body, the points and banner stay as they were.
        val user = getDefaultProvider().getRanchatUser().body() ?: return@launch
        showPoints(user.point)
        requireViewById<AdView>(R.id.adView).apply {
            // This can only hide the banner: when ads are allowed, the visibility is left for the
            // listener to set once an ad loads.
            isVisible = isVisible && user.viewAd
            if (!user.viewAd) return@launch
            adListener = BannerAdListener(this@ChattingActivity)
            loadAd(AdRequest.Builder().build())
        }
    }

    /** The points in the status row follow the totals the bus tells of (CONNECT and POINT_UPDATE pushes, transfers, the
     *  payment screen); a PREMIUM push has the user checked again. */
    private fun followUser() {
        // Whichever of the three events comes last sets the total shown.
        Observable.merge(RxBus.getInstance().toObservable(RemainPointEvent::class.java).map { it.remainPoint },
            RxBus.getInstance().toObservable(PointUpdateEvent::class.java).map { it.point },
            RxBus.getInstance().toObservable(UserPointChangedEvent::class.java).map { it.point })
            .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe { showPoints(it) }
        RxBus.getInstance().toObservable(PremiumEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe { loadBanner() }
    }

    private fun showPoints(point: Int) {
        requireViewById<TextView>(R.id.points_text).text = getString(R.string.points, NumberFormatter.format(point))
    }

    /** The friend rooms (GET /api/v2/rooms), reloaded when a room is added, allowed or left; a tap opens the room. */
    private fun showRooms() {
        val rooms = requireViewById<RecyclerView>(R.id.recyclerViewRooms)
        rooms.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // A failed request keeps the old list; each success replaces the adapter with a new one.
        val load = { launch { getDefaultProvider().getRooms().body()?.let { rooms.adapter = RoomListAdapter(it) } } }
        load()
        Observable.merge(RxBus.getInstance().toObservable(RoomChangedEvent::class.java), RxBus.getInstance().toObservable(FriendAddedEvent::class.java))
            .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe { load() }
    }

    /** The genders chosen in GenderSelectDialog go to POST /api/v3/connect; the server then looks for a partner. */
    private fun selectGenders() {
        GenderSelectDialog().apply {
            callback = { myGender, preferGender, dialog ->
                dialog.dismiss()
                this@ChattingActivity.launch {
                    // The CONNECT push may already have come while the request ran.
                    if (getDefaultProvider().connect(ConnectForm(myGender.name, preferGender.name)).body() != null &&
                        status == ConnectionStatus.DISCONNECTED) onConnectionStatusChanged(ConnectionStatus.CONNECTING)
                }
            }
        }.show(supportFragmentManager, "GenderSelectDialog")
    }

    /** Leaves the partner or stops waiting: POST /api/v2/disconnect. */
    private fun disconnect() = launch {
        // Local state is reset only when the server answers with a body; otherwise the screen
        // keeps its connection status.
        if (getDefaultProvider().disconnect(DisconnectForm(OtherGcmToken, OtherClientType)).body() != null) {
            onConversationClosed()
            onConnectionStatusChanged(ConnectionStatus.DISCONNECTED)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.chatting_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Screens are named by class string, so a wrong name only shows when the item is
            // tapped.
            R.id.menu_settings -> open("kr.pelvara.common.setting.SettingActivity")
            R.id.menu_mail_box -> open("kr.pelvara.common.message.MailBoxActivity")
            R.id.menu_find_user -> open("kr.pelvara.common.friend.FindOtherUserActivity")
            R.id.menu_matching_history -> open("kr.pelvara.common.matching.MatchingHistoryActivity")
            R.id.menu_payment -> startPaymentActivity()
            R.id.menu_nickname -> show("app.dialog.NicknameChangeDialog")
            R.id.menu_privacy_policy -> show("app.dialog.PrivacyPolicyFragment")
            R.id.menu_faq -> open("kr.pelvara.common.setting.FaqActivity")
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    // The screens of the other parts of the app are named, as startPaymentActivity names its screen.
    private fun open(activity: String) = startActivity(Intent().setClassName(this, activity))

    /**
     * The name must be a DialogFragment, or the cast throws; the tag is the simple name, e.g.
     * "NicknameChangeDialog".
     */
    private fun show(dialog: String) = (supportFragmentManager.fragmentFactory.instantiate(classLoader, dialog) as DialogFragment)
        .show(supportFragmentManager, dialog.substringAfterLast('.'))

    override fun createAdapterRefresher(): () -> Unit = { adapter.notifyDataSetChanged() }

    /** The random chat has no room: its pushes carry none. */
    override fun isCurrentRoomId(roomId: Long?) = roomId == null

    override fun clearInput() = requireViewById<AppCompatEditText>(R.id.editTextMessage).setText("")

    override fun onConnectFcm(dto: ConnectFcmDto) {
        // The partner's nickname stays the title until onConversationClosed restores the app name.
        title = dto.nickname
    }

    override fun onConversationOpened() = clearInput()

    /** Without the partner's token every send shows the not-connected dialog. */
    override fun onConversationClosed() {
        OtherGcmToken = null
        title = getString(R.string.app_name)
    }

    override fun onConnectionStatusChanged(status: ConnectionStatus) {
        this.status = status
        // OtherNickname is passed to every status string; a string without a placeholder ignores
        // it.
        requireViewById<TextView>(R.id.connection_status_text).text = getString(status.text, OtherNickname)
        requireViewById<Button>(R.id.connect_button).setText(if (status == ConnectionStatus.DISCONNECTED) R.string.connect else R.string.disconnect)
    }

    override fun onMessageArrived(message: Message) {
        // Chained to the current last item, so a run of the partner's messages shows the name once.
        message.parentMessage = adapter.getLast() as Message?
        adapter.append(message)
    }

    override fun hideAttachPanel() = requireViewById<AttachView>(R.id.attach_view).hidePanel()

    override fun onBackPressed() {
        // Back closes the attach panel first; only with no panel open does it leave the screen.
        if (!requireViewById<AttachView>(R.id.attach_view).tryHidePanel()) super.onBackPressed()
    }

    /** What the attach panel started: camera photo (2), gallery (0), camera video (3) and timed photo (4). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick sends nothing.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // The camera wrote to the shared temp image file, which the timed photo (4) uses as
            // well.
            2 -> presenter.sendImage(CacheFiles.getTempImageFile().toUri())
            0 -> (data!!.getParcelableExtra<MediaEntity>(MediaPickActivity.getSelectedMediaKey()))!!.let {
                // GIFs go as media and other non-images as video; the rest are sent as images.
                if (it.isGif) presenter.sendMedia(it) else if (!it.isImage) presenter.sendVideo(it) else presenter.sendImage(it.uri)
            }
            // With no recorded file nothing is sent; the entity carries only the uri, the VIDEO
            // type and the file length.
            3 -> CacheFiles.getFirstVideoFile()?.let {
                presenter.sendVideo(MediaEntity(null, it.toUri(), null, null, null, null, null, null, MediaEntity.MediaType.VIDEO, it.length(), null, null))
            }
            4 -> presenter.sendTimeoutImage(CacheFiles.getTempImageFile().toUri())
        }
    }

    /** Marks from the newest message back to the first one already read. */
    override fun markAllRead() {
        // Null items are skipped. For read, read, unread, unread, only the last two are marked.
        for (message in adapter.getItems().asReversed()) {
            if (message == null) continue
            if (message.read) break
            message.read = true
        }
        adapter.notifyDataSetChanged()
    }

    override fun showTyping(message: String?) {
        val list = requireViewById<ListView>(R.id.message_list)
        // The footer is added once and then only toggled; hideTypingIndicator leaves it attached.
        if (list.footerViewsCount == 0) list.addFooterView(typingView)
        // A null message shows only the spinner; text shows the preview and the progress bar.
        typingView.requireViewById<View>(R.id.textViewMessageOtherTyping).isVisible = message == null
        typingView.requireViewById<TextView>(R.id.textViewMessageTypingMessage).apply { isVisible = message != null; text = message }
        typingView.requireViewById<View>(R.id.layoutMessageTypingMessage).isVisible = message != null
        typingView.requireViewById<View>(R.id.progressBarTyping).isVisible = message != null
        typingView.requireViewById<TextView>(R.id.textViewStrangerName).apply { isVisible = true; text = OtherNickname }
        typingView.requireViewById<View>(R.id.imageViewProfile).isVisible = true
        adapter.notifyDataSetChanged()
        typingSubject.onNext(Any())
    }

    override fun hideTypingIndicator() {
        listOf(R.id.textViewMessageOtherTyping, R.id.textViewStrangerName, R.id.imageViewProfile, R.id.textViewMessageTypingMessage,
            R.id.layoutMessageTypingMessage, R.id.progressBarTyping).forEach { typingView.requireViewById<View>(it).isVisible = false }
        adapter.notifyDataSetChanged()
    }

    private val messageReceiver = object : BroadcastReceiver() {
        // The filter matches by action, so a delivered intent always carries one.
        override fun onReceive(context: Context, intent: Intent) = presenter.onReceive(intent.action!!, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
    }
}
