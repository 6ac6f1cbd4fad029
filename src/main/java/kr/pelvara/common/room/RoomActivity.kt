/*
 * Shows one chat room's message history and input, driven by a RoomDto passed in the launching
 * intent. onCreate copies the other party's fields into session-wide globals and registers a local
 * broadcast receiver that forwards FCM action names to ChattingPresenter. It also wires text,
 * button and RxBus streams, and the presenter calls back through the ChatView overrides to append
 * messages, show typing and clear input. History is paged from RoomMessageRepository by
 * RoomMessagesLoader, with older pages prepended above the current list. onDestroy unregisters the
 * receiver, marks the last incoming message read and resets the globals to null.
 */
package kr.pelvara.common.room

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import bus.RxBus
import chatting.presenter.BaseActivity
import chatting.ChatView
import chatting.presenter.ChattingPresenter
import kr.pelvara.common.R
import com.bumptech.glide.Glide
import com.canhub.cropper.CropImageContract
import com.jakewharton.rxbinding4.widget.textChanges
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import db.RoomMessageRepository
import de.hdodenhof.circleimageview.CircleImageView
import app.dialog.PointTransferDialog
import event.RoomAllowedEvent
import event.RoomChangedEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.Gender
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.entity.RoomMessage
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.fcm.dto.ConnectFcmDto
import kr.pelvara.common.photo.MediaEntity
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.utils.getColor as getColorCompat
import kr.pelvara.common.utils.hideKeyboard
import kr.pelvara.common.widget.AttachView
import kr.pelvara.common.widget.ReversedPageableListView
import app.chat.MessageUtils
import app.chat.RoomMessageAdapter
import paging.Page
import session.OtherAvatarLink
import session.OtherClientType
import session.OtherGcmToken
import session.OtherGender
import session.OtherNickname
import session.OtherProfileImageUrl
import session.OtherUserId
import session.RoomId
import app.util.CacheFiles
import util.MediaSizes
import app.util.PrefUtils
import util.confirmAndExecute
import app.util.DensityHelper
import app.util.getDefaultProvider

class RoomActivity : BaseActivity(), ChatView {

    /**
     * Each showTyping call emits here, and the 3000 ms debounce below hides the indicator 3
     * seconds after the last emission, so a steady stream of typing events keeps it visible.
     */
    private val typingSubject = PublishSubject.create<Any>()
    private lateinit var adapter: RoomMessageAdapter
    /**
     * Read from the intent in onCreate; its allow flag gates the input controls and its master
     * flag picks which notice appears while the room is not yet allowed.
     */
    private lateinit var dto: RoomDto
    private lateinit var presenter: ChattingPresenter
    private lateinit var imageViewProfile: CircleImageView
    private lateinit var textViewStrangerName: TextView

    private lateinit var progressBarTyping: View

    private lateinit var layoutMessageTypingMessage: View
    private lateinit var textViewTypingMessage: TextView

    private lateinit var indicatorView: SpinKitView
    private lateinit var typingView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stranger)

        adapter = RoomMessageAdapter(this)

        // Launching without a RoomDto under this key throws here, and every later step depends on
        // dto being set.
        dto = intent.getParcelableExtra("key.room.dto")!!
        // These globals are read elsewhere in this class, for example by isCurrentRoomId and
        // showTyping, and onDestroy resets them all to null.
        OtherGcmToken = dto.otherFcmToken
        OtherClientType = dto.otherClientType
        OtherUserId = dto.userId
        OtherNickname = dto.nickname
        OtherAvatarLink = dto.avatarLink
        OtherGender = dto.gender.name
        RoomId = dto.roomId
        title = dto.nickname

        presenter = ChattingPresenter(this)

        // Every matching action is passed unchanged to presenter.onReceive, including the literal
        // "UNKNOWN" action; the receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            messageReceiver,
            IntentFilter().apply {
                addAction(FcmType.MESSAGE.name)
                addAction(FcmType.IMAGE_MESSAGE.name)
                addAction(FcmType.AUDIO_MESSAGE.name)
                addAction(FcmType.VIDEO_MESSAGE.name)
                addAction(FcmType.FACETALK_MESSAGE.name)
                addAction(FcmType.VOICETALK_MESSAGE.name)
                addAction(FcmType.IMAGE_TIMEOUT_MESSAGE.name)
                addAction(FcmType.NOTICE.name)
                addAction(FcmType.TYPING.name)
                addAction(FcmType.READ_MESSAGE.name)
                addAction("UNKNOWN")
                addAction(FcmType.ROOM_ALLOW.name)
            }
        )

        // Inflated once without a parent and attached as a list footer only when showTyping first
        // runs, so the same views are reused for every typing notice.
        typingView = LayoutInflater.from(this).inflate(R.layout.item_message_other_typing, null)

        indicatorView = typingView.findViewById(R.id.textViewMessageOtherTyping)
        textViewTypingMessage = typingView.findViewById(R.id.textViewMessageTypingMessage)
        layoutMessageTypingMessage = typingView.findViewById(R.id.layoutMessageTypingMessage)
        progressBarTyping = typingView.findViewById(R.id.progressBarTyping)
        textViewStrangerName = typingView.findViewById(R.id.textViewStrangerName)
        textViewStrangerName.text = dto.nickname
        imageViewProfile = typingView.findViewById(R.id.imageViewProfile)
        imageViewProfile.let {
            // Compares enum names, so FEMALE gets the MY_CHAT border and circle colors and every
            // other gender gets the OTHER_CHAT colors.
            val isFemale = Gender.FEMALE.name == dto.gender.name
            it.borderColor = getColorCompat(if (isFemale) R.color.MY_CHAT_BACKGROUND_COLOR else R.color.OTHER_CHAT_BACKGROUND_COLOR)
            it.setCircleBackgroundColor(getColorCompat(if (isFemale) R.color.MY_CHAT_CIRCLE_BACKGROUND_COLOR else R.color.OTHER_CHAT_CIRCLE_BACKGROUND_COLOR))
            Glide.with(it)
                .load(OtherProfileImageUrl)
                .into(it)
        }

        setupListeners()

        // The banner is requested only when the user response has a body whose viewAd is true; a
        // null body leaves the ad view untouched, and RoomAdListener reveals it once loaded.
        launch {
            val result = getDefaultProvider().getRanchatUser()
            result.body()?.let {
                if (it.viewAd) {
                    findViewById<AdView>(R.id.ad_view).loadAd(AdRequest.Builder().build())
                    findViewById<AdView>(R.id.ad_view).adListener = RoomAdListener(this@RoomActivity)
                }
            }
        }

        // Only events whose roomId matches this room flip dto.allow and refresh the controls;
        // bindToLifecycle ends the subscription with the activity.
        RxBus.getInstance().toObservable(RoomAllowedEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .map { it.roomId }
            .filter { it == dto.roomId }
            .subscribe {
                dto.allow = true
                updateInputState()
            }

        // Sends a typing notice only for text of at least two characters that is not all
        // whitespace, and throttleFirst passes at most one change per 2000 ms window, e.g. changes
        // at 0, 0.5, 1.9 and 2.1 s produce calls at 0 and 2.1 s.
        findViewById<AppCompatEditText>(R.id.editTextMessage)
            .textChanges()
            .filter { it.length >= 2 }
            .filter { !it.isBlank() }
            .throttleFirst(2000L, TimeUnit.MILLISECONDS)
            .subscribe {
                launch {
                    MessageUtils.infoTyping(it.toString())
                }
            }

        typingSubject.debounce(3000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                hideTypingIndicator()
            }

        // Second send path: when the send-by-enter preference is on and the text ends in a
        // newline, the whole field is sent; the key listener further down covers the same
        // preference through key events.
        findViewById<AppCompatEditText>(R.id.editTextMessage)
            .textChanges()
            .filter {
                it.isNotEmpty()
            }.filter {
                it.last() == '\n'
            }.filter {
                PrefUtils.getBoolean(Pref.SEND_BY_ENTER, false)
            }
            .subscribe {
                presenter.send(findViewById<AppCompatEditText>(R.id.editTextMessage).text.toString())
            }

        findViewById<ReversedPageableListView<*>>(R.id.message_list).let {
            it.adapter = adapter
        }
        // Values from a saved state overwrite the ones just copied from dto; the keys match those
        // written in onSaveInstanceState.
        savedInstanceState?.let {
            RoomId = it.getLong("RoomId")
            OtherUserId = it.getLong("UserId")
            OtherGender = it.getString("Gender")
            OtherGcmToken = it.getString("Token")
            OtherClientType = it.getString("ClientType")
            OtherNickname = it.getString("NickName")
            OtherAvatarLink = it.getString("AvatarLink")
        }

        // Must run after dto is set, because the enabled and visible states come straight from
        // dto.allow and dto.master.
        updateInputState()
        setupMessageList()

        // Only a non-null response body marks the room allowed, posts RoomChangedEvent for other
        // listeners and re-enables the input; otherwise nothing changes.
        findViewById<Button>(R.id.allow_button).setOnClickListener {
            confirmAndExecute(this) {
                getDefaultProvider().allowRoom(dto.roomId).body()?.let {
                    dto.allow = true
                    RxBus.getInstance().post(RoomChangedEvent())
                    updateInputState()
                }
            }
        }
        // The activity finishes only when deleteRoom returns a body; a null body keeps the user in
        // the room.
        findViewById<Button>(R.id.leave_button).setOnClickListener {
            confirmAndExecute(this) {
                getDefaultProvider().deleteRoom(dto.roomId).body()?.let {
                    RxBus.getInstance().post(RoomChangedEvent())
                    finish()
                }
            }
        }
        // Returning true consumes every touch on the help text so it never reaches views beneath
        // it.
        findViewById<TextView>(R.id.help_text_view).setOnTouchListener { _, _ ->
            true
        }
        findViewById<ImageButton>(R.id.attach_button).setOnClickListener {
            findViewById<AttachView>(R.id.attach_view).toggleAttachPanel()
        }
        findViewById<AppCompatEditText>(R.id.editTextMessage).setOnClickListener {
            findViewById<AttachView>(R.id.attach_view).hidePanel(false)
        }
        findViewById<AppCompatEditText>(R.id.editTextMessage).setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_ENTER &&
                PrefUtils.getBoolean(Pref.SEND_BY_ENTER, false)
            ) {
                presenter.send(findViewById<AppCompatEditText>(R.id.editTextMessage).text.toString())
                true
            } else {
                false
            }
        }
        findViewById<ImageButton>(R.id.send_button).setOnClickListener {
            presenter.send(findViewById<AppCompatEditText>(R.id.editTextMessage).text.toString())
        }
    }

    /**
     * The returned lambda just redraws the list from the adapter's current items.
     */
    override fun createAdapterRefresher(): () -> Unit {
        return {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A null since loads the newest page; a message loads the page before it, 100 rows at a time.
     */
    private fun createMessagesLoader(since: RoomMessage?): () -> Page<RoomMessage> {
        return RoomMessagesLoader(since, 100)
    }

    /**
     * Passes the first-page loader, a factory that builds the next loader from the oldest loaded
     * message, and a callback that prepends each page while keeping the viewport still. Example:
     * first visible position 3 and 100 loaded rows gives position 103, so the same message stays
     * at its old top offset, moved up by 5 dp.
     */
    private fun setupMessageList() {
        val messageList = findViewById<View>(R.id.message_list) as ReversedPageableListView<RoomMessage>
        messageList.load(createMessagesLoader(null), {
            createMessagesLoader(it)
        }, { result ->
            val position = messageList.firstVisiblePosition + result.size
            val firstChild = messageList.getChildAt(0)
            val top = if (firstChild == null) 0 else firstChild.top
            result.map {
                RoomMessageDto.from(it)
            }.map {
                Message.FACTORY.fromRoomMessage(it)
            }.toList().also { messages ->
                (1 until messages.size).forEach {
                    messages[it].parentMessage = messages[it - 1]
                }

                // The previous top item now sits below the new page, so its parent becomes the
                // last message of that page.
                if (adapter.count != 0) {
                    (adapter.getItem(0) as Message).parentMessage = messages[messages.size - 1]
                }
                adapter.insertAll(0, messages)
            }
            messageList.setSelectionFromTop(position, top - DensityHelper.dpToPx(5f).toInt())
        })
    }

    /**
     * When allowed, all three controls are enabled and both notices hidden; when not allowed, the
     * master sees help_text_view and any other user sees invite_layout.
     */
    private fun updateInputState() {
        findViewById<AppCompatEditText>(R.id.editTextMessage).isEnabled = dto.allow
        findViewById<ImageButton>(R.id.send_button).isEnabled = dto.allow
        findViewById<ImageButton>(R.id.attach_button).isEnabled = dto.allow
        findViewById<TextView>(R.id.help_text_view).isVisible = if (!dto.allow) dto.master else false
        findViewById<LinearLayout>(R.id.invite_layout).isVisible = if (!dto.allow) !dto.master else false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.message_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Shows the ad view on the UI thread once an ad loads; the view stays in its layout state
     * until then.
     */
    class RoomAdListener(val activity: RoomActivity) : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            activity.runOnUiThread {
                activity.findViewById<AdView>(R.id.ad_view).isVisible = true
            }
        }
    }

    /**
     * The newest stored message is marked read only when its payload says it came from the other
     * user; a room with no messages skips this.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        val repository = RoomMessageRepository
        repository.findLastMessage(dto.roomId)?.let {
            if (it.payload.otherMessage) it else null
        }?.let {
            it.read = true
            repository.update(it)
        }
        OtherGcmToken = null
        RoomId = null
        OtherClientType = null
        OtherUserId = null
        OtherNickname = null
        OtherGender = null
        OtherAvatarLink = null
    }

    /**
     * A page shorter than limit is treated as the last one, e.g. limit 100 and 37 rows gives
     * Page(rows, true, false), while exactly 100 rows reports more to load even if none remain.
     */
    private inner class RoomMessagesLoader(private val message: RoomMessage?, private val limit: Int) : () -> Page<RoomMessage> {
        override fun invoke(): Page<RoomMessage> {
            val result = message?.let {
                RoomMessageRepository.findMessagesBefore(dto.roomId, it.id, limit)
            } ?: RoomMessageRepository.findLatestMessages(dto.roomId, limit)
            val isLastPage = result.size < limit
            return Page(result, isLastPage, !isLastPage)
        }
    }

    /**
     * Compares against the session global, which is null after onDestroy, so only a null roomId
     * matches then.
     */
    override fun isCurrentRoomId(roomId: Long?): Boolean {
        return RoomId == roomId
    }

    override fun clearInput() {
        findViewById<AppCompatEditText>(R.id.editTextMessage).setText("")
    }

    override fun onConversationClosed() { }

    override fun onConnectFcm(dto: ConnectFcmDto) { }

    /**
     * The parent is the adapter's current last item, or null when the list is empty, which keeps
     * the same parent chain as setupMessageList.
     */
    override fun onMessageArrived(message: Message) {
        message.apply { parentMessage = adapter.getLast() as Message? }
        adapter.append(message)
    }

    override fun onConversationOpened() { }

    override fun hideAttachPanel() {
        findViewById<AttachView>(R.id.attach_view).hidePanel()
    }

    override fun onConnectionStatusChanged(status: ChattingActivity.ConnectionStatus) { }

    /**
     * Walks from the newest message backward, setting read until it meets one already read, then
     * stops; null entries are skipped without ending the walk.
     */
    override fun markAllRead() {
        for (message in adapter.getItems().asReversed()) {
            if (message != null) {
                if (message.read) {
                    break
                }
                message.read = true
            }
        }
        adapter.notifyDataSetChanged()
    }

    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action!!
            presenter.onReceive(action, intent)
        }
    }

    /**
     * A null message shows only the spinner; a non-null one shows the text bubble and progress bar
     * instead. The footer is added at most once, and each call re-arms the hide timer through
     * typingSubject.
     */
    override fun showTyping(message: String?) {
        if (findViewById<ReversedPageableListView<*>>(R.id.message_list).footerViewsCount == 0) {
            findViewById<ReversedPageableListView<*>>(R.id.message_list).addFooterView(typingView)
        }
        if (message == null) {
            indicatorView.isVisible = true
            textViewTypingMessage.isVisible = false
            layoutMessageTypingMessage.isVisible = false
            progressBarTyping.isVisible = false
        } else {
            indicatorView.isVisible = false
            textViewTypingMessage.isVisible = true
            textViewTypingMessage.text = message
            layoutMessageTypingMessage.isVisible = true
            progressBarTyping.isVisible = true
        }

        textViewStrangerName.isVisible = true
        textViewStrangerName.text = OtherNickname
        imageViewProfile.isVisible = true
        adapter.notifyDataSetChanged()
        typingSubject.onNext(Any())
    }

    /**
     * Hides every part of the footer but leaves the footer itself attached, so the next showTyping
     * reuses it.
     */
    override fun hideTypingIndicator() {
        indicatorView.isVisible = false
        textViewStrangerName.isVisible = false
        imageViewProfile.isVisible = false
        textViewTypingMessage.isVisible = false
        layoutMessageTypingMessage.isVisible = false
        progressBarTyping.isVisible = false
        adapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        this.hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        launch {
            MessageUtils.sendExit()
        }
    }

    /**
     * Falls back to the dto fields whenever a session global is null, so the saved bundle always
     * carries the room's values.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("RoomId", RoomId ?: dto.roomId)
        outState.putLong("UserId", OtherUserId ?: dto.userId)
        outState.putString("Gender", OtherGender ?: dto.gender.name)
        outState.putString("Token", OtherGcmToken ?: dto.otherFcmToken)
        outState.putString("ClientType", OtherClientType ?: dto.otherClientType)
        outState.putString("NickName", OtherNickname ?: dto.nickname)
        outState.putString("AvatarLink", OtherAvatarLink ?: dto.avatarLink)
    }

    /**
     * Screen capture is skipped silently when the adapter holds no messages; both handled items
     * return true to consume the selection.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_item_capture_screen -> {
                if (adapter.getItems().isEmpty()) {
                    return true
                }

                presenter.captureScreen()
                return true
            }
            R.id.menu_item_point_transfer -> {
                PointTransferDialog().apply {
                    this.targetUserId = dto.userId
                    this.nickname = dto.nickname
                }.let {
                    supportFragmentManager.beginTransaction().add(it, "PointTransferDialog").commit()
                }
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Records the main layout's bottom as the attach panel's minimum height only when both old and
     * new bottoms are nonzero and the layout shrank, e.g. 1800 to 1100 sets 1100; growth or a
     * first layout is ignored.
     */
    private fun setupListeners() {
        findViewById<RelativeLayout>(R.id.main_layout).addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, oldBottom ->
            if (bottom != 0) {
                if (oldBottom != 0) {
                    if (bottom != oldBottom) {
                        if (bottom <= oldBottom) {
                            findViewById<AttachView>(R.id.attach_view).setMinScreenHeight(bottom)
                        }
                    }
                }
            }
        }

        // The attach view gets the same presenter and message field as this activity, so panel
        // actions share the send path.
        findViewById<AttachView>(R.id.attach_view).also { attachView ->
            attachView.setPresenter(presenter)
        }
        findViewById<AttachView>(R.id.attach_view).setEditText(findViewById<AppCompatEditText>(R.id.editTextMessage))
    }

    /**
     * The first back press closes an open attach panel; only when tryHidePanel reports nothing to
     * hide does the activity handle back normally.
     */
    override fun onBackPressed() {
        val attachView = findViewById<AttachView>(R.id.attach_view)
        if (attachView.tryHidePanel()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Cancelled or failed results are ignored. SELECT_PICTURE and code 4 both read the same temp
     * image file but send it through sendImage and sendTimeoutImage respectively.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            Request.SELECT_PICTURE -> {
                val uri = CacheFiles.getTempImageFile().toUri()
                presenter.sendImage(uri)
            }

            0 -> {
                // 갤러리에서 선택
                val media = data!!.getSerializableExtra(MediaPickActivity.getSelectedMediaKey()) as MediaEntity
                // GIFs go through sendMedia, any other non-image through sendVideo, and plain
                // images through sendImage with the entity's uri.
                if (media.isGif) {
                    presenter.sendMedia(media)
                } else if (!media.isImage) {
                    presenter.sendVideo(media)
                } else {
                    presenter.sendImage(media.uri!!)
                }
            }

            Request.SELECT_VIDEO -> {
                // With no cached video file the result is dropped without sending anything.
                val file = CacheFiles.getFirstVideoFile() ?: return
                presenter.sendVideo(
                    MediaEntity(
                        null, file.toUri(), null, null, null, null, null, null,
                        MediaEntity.MediaType.VIDEO, file.length(), null, null
                    )
                )
            }

            4 -> {
                val uri = CacheFiles.getTempImageFile().toUri()
                presenter.sendTimeoutImage(uri)
            }

            Request.SELECT_CUSTOM_IMAGE -> {
                // The cropped file's path is measured, and its two dimensions become the last two
                // MediaEntity arguments before sending through sendMedia.
                val result = CropImageContract().parseResult(resultCode, data)
                // 크롭된 이미지 경로
                val croppedImagePath = result.getUriFilePath(this)!!
                val dimensions = MediaSizes.measure(croppedImagePath)

                Uri.parse(croppedImagePath)
                    .let { cropUri ->
                        MediaEntity(
                            null, cropUri, null, null, null, null, null, null,
                            MediaEntity.MediaType.IMAGE, null, dimensions.first, dimensions.second
                        )
                    }
                    .also { mediaEntity ->
                        presenter.sendMedia(mediaEntity)
                    }
            }
        }
    }

    /**
     * Preference key read by both send-by-enter paths; it defaults to false, so Enter does not
     * send unless the user turned it on.
     */
    private object Pref {
        const val SEND_BY_ENTER = "send.by.enter"
    }

    /**
     * Request codes compared in onActivityResult alongside the literal codes 0 and 4.
     */
    private object Request {
        const val SELECT_PICTURE = 2
        const val SELECT_VIDEO = 3
        const val SELECT_CUSTOM_IMAGE = 203
    }

    companion object
}
