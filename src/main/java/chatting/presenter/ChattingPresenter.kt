package chatting.presenter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import androidx.core.net.toUri
import app.audio.AudioRecordDialog2
import app.chat.MessageUtils
import app.util.CacheFiles
import app.util.PrefUtils
import chatting.ChatView
import kotlinx.coroutines.launch
import kr.pelvara.common.ChattingActivity.ConnectionStatus
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.fcm.dto.AbstractFcmDto
import kr.pelvara.common.fcm.dto.ConnectFcmDto
import kr.pelvara.common.fcm.dto.TypingFcmDto
import kr.pelvara.common.photo.MediaEntity
import kr.pelvara.common.utils.showToast
import store.MessageStore
import storage.GreetingRepository
import java.io.File
import java.util.Date

/**
 * The chat logic of a ChatView screen: own messages are shown at once and sent through MessageUtils,
 * which redraws them when the send ends; the partner's pushes become rows and screen changes.
 */
class ChattingPresenter(private val view: ChatView) {
    /**
     * The view must be a BaseActivity; any other ChatView fails here with ClassCastException.
     */
    private val activity = view as BaseActivity
    /**
     * This is created once, and every send's callback shares it.
     */
    private val refresher = view.createAdapterRefresher()

    /** An own message, sent now: in progress until its send ends. */
    private fun mine(type: MessageType, media: MediaEntity? = null, content: String? = null, timeout: Long? = null, roomName: String? = null) =
        Message(content, type, media, Date(), true, false, false, timeout, 0L, roomName)

    /** Shows an own message and runs its send. */
    private fun post(message: Message, send: suspend (Message) -> Unit) {
        // The row is shown before the launch, so it appears at once. The send runs in the screen's
        // scope and stops if the screen is destroyed.
        view.onMessageArrived(message)
        activity.launch { send(message) }
    }

    /** Sends the text; a blank text is not sent. */
    fun send(text: String) {
        if (text.isBlank()) return
        view.clearInput()
        post(mine(MessageType.ME_TEXT, content = text)) {
            MessageUtils.sendTextMessage(activity, it, onSuccess = refresher, onFailure = refresher)
        }
    }

    fun sendImage(uri: Uri) = sendMedia(MediaEntity(null, uri, null, null, Date().time, CacheFiles.getExtension(uri.toString()),
        null, null, MediaEntity.MediaType.IMAGE, null, null, null))

    /** Sends a picked or cropped entity: a video as video, anything else as an image. */
    fun sendMedia(media: MediaEntity) {
        if (media.isVideo) return sendVideo(media)
        view.hideAttachPanel()
        post(mine(MessageType.ME_IMAGE, media)) {
            MessageUtils.sendImageMessage(activity, it, onComplete = refresher)
        }
    }

    fun sendVideo(media: MediaEntity) {
        view.hideAttachPanel()
        post(mine(MessageType.ME_VIDEO, media)) {
            MessageUtils.sendVideoMessage(activity, it, refresher)
        }
    }

    /** Sends a camera photo that the partner can view once, for TIMEOUT ms. */
    fun sendTimeoutImage(uri: Uri) {
        view.hideAttachPanel()
        val media = MediaEntity(null, uri, null, null, Date().time, CacheFiles.getExtension(uri.toString()),
            null, null, MediaEntity.MediaType.IMAGE, null, null, null)
        post(mine(MessageType.ME_IMAGE_TIME_OUT, media, timeout = TIMEOUT)) {
            MessageUtils.sendImageMessage(activity, it, true, refresher)
        }
    }

    /** Opens the recorder; a confirmed recording is sent as an audio message. */
    fun showSendAudioDialog() {
        view.hideAttachPanel()
        val dialog = AudioRecordDialog2 { file: File ->
            val media = MediaEntity(null, file.toUri(), null, null, Date().time, CacheFiles.getExtension(file.name),
                null, null, null, file.length(), null, null)
            post(mine(MessageType.ME_AUDIO, media)) {
                MessageUtils.sendAudioMessage(activity, it, refresher, refresher)
            }
        }
        // commit() runs the add later on the main thread. It throws IllegalStateException if the
        // activity has already saved its state.
        activity.supportFragmentManager.beginTransaction().add(dialog, "AudioRecordDialog").commit()
    }

    fun sendFaceTalk(roomName: String) = post(mine(MessageType.ME_FACE_TALK, roomName = roomName)) {
        MessageUtils.sendFaceTalkMessage(activity, it, refresher, refresher)
    }

    fun sendVoiceTalk(roomName: String) = post(mine(MessageType.ME_VOICE_TALK, roomName = roomName)) {
        MessageUtils.sendVoiceTalkMessage(activity, it, refresher, refresher)
    }

    /** Saves a picture of the screen in the app's pictures folder. */
    fun captureScreen() {
        val root = activity.window.decorView
        // ARGB_8888 uses 4 bytes per pixel, so a 1080×2340 window takes 10,108,800 bytes. A zero
        // width or height, as before layout, makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        // 90 is the JPEG quality, and the millisecond timestamp keeps file names apart.
        CacheFiles.saveBitmap(bitmap, File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "capture-${System.currentTimeMillis()}.jpg"), 90)
        activity.showToast(R.string.capture_saved)
    }

    /** A push broadcast (action = FcmType name or "UNKNOWN") for this screen's chat. */
    fun onReceive(action: String, intent: Intent) {
        // A missing extra becomes a plain AbstractFcmDto, which still has to pass the room check.
        val dto = intent.getSerializableExtra("fcmDto") as AbstractFcmDto? ?: AbstractFcmDto()
        // Every push, CONNECT included, is dropped unless it is for the room on screen.
        if (!view.isCurrentRoomId(dto.roomId)) return
        when (action) {
            // The cast assumes TYPING always carries a TypingFcmDto; any other dto throws
            // ClassCastException.
            FcmType.TYPING.name -> view.showTyping((dto as TypingFcmDto).message)
            FcmType.READ_MESSAGE.name -> view.markAllRead()
            // ROOM_ALLOW is matched here so that it does not fall into the UNKNOWN branch.
            FcmType.ROOM_ALLOW.name -> {}
            FcmType.CONNECT.name -> {
                view.onConnectFcm(dto as ConnectFcmDto)
                view.onConversationOpened()
                view.onConnectionStatusChanged(ConnectionStatus.CONNECTED)
                // The chat row is added before the notice row, so they show in that order.
                view.onMessageArrived(dto.getChatMessage())
                view.onMessageArrived(dto.getNoticeMessage())
                // With auto greeting on, one of the user's greetings goes to the partner first.
                if (PrefUtils.getBoolean("auto.greeting.message", false)) GreetingRepository.getAll().randomOrNull()?.let { send(it.text) }
            }
            FcmType.DISCONNECT.name -> {
                view.hideTypingIndicator()
                view.onConversationClosed()
                view.onConnectionStatusChanged(ConnectionStatus.DISCONNECTED)
                view.onMessageArrived(dto.getChatMessage())
                // A local DISCONNECT row, dated now, follows the partner's message.
                view.onMessageArrived(Message(null, MessageType.DISCONNECT, null, Date(), true, false, false, null, 0L, null))
            }
            else -> {
                // "UNKNOWN" has no dto: the base dto gives the UNKNOWN row.
                view.hideTypingIndicator()
                val message = dto.getChatMessage()
                view.onMessageArrived(message)
                // Only this branch saves to MessageStore; CONNECT and DISCONNECT rows are shown
                // but not stored.
                MessageStore.save(message)
            }
        }
    }

    companion object {
        /** How long a timed photo shows once opened, in ms. */
        const val TIMEOUT = 5000L
    }
}
