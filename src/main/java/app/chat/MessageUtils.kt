/*
 * Sends chat content and presence signals to the other participant and records the outcome on each
 * Message. The other side's token, client type, session id and user id all come from AppText, and
 * every request goes through getDefaultProvider(). Each send method checks the token first, builds
 * either a multipart upload or a form object, and treats an IOException or a response without a
 * body as a failed send. On failure it sets progress and error on the Message; on success it also
 * stamps sentAt, calls the callback and saves the message to MessageStore. The video and
 * voice-talk senders launch their request in a separate Main-scope coroutine, so they return
 * before the response arrives and report back only through their callbacks.
 */
package app.chat

import android.content.Context
import androidx.appcompat.app.AlertDialog
import kr.pelvara.common.R
import session.AppText
import store.MessageStore
import chatting.presenter.BaseActivity
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.http.ChatForm
import kr.pelvara.common.chatting.http.FaceTalkForm
import kr.pelvara.common.chatting.http.TypingForm
import kr.pelvara.common.chatting.http.VoiceTalkForm
import app.util.CacheFiles
import app.util.getDefaultProvider
import app.util.PhoneNumberKt.orDefault
import app.util.DialogKt.showDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.Date

object MessageUtils {
    /** A dropped connection gives no response (null), and the message fails like an unanswered one. */
    private inline fun <T> orNullIfDropped(call: () -> T): T? = try { call() } catch (e: IOException) { null }

    /**
     * Returns false and shows a not-connected dialog when the other token is null or empty.
     * Android only allows a dialog to be shown on the main thread, so callers must reach this on
     * Main. Every sender marks the message as failed when this returns false.
     */
    private fun checkToken(context: Context) : Boolean {
        if (AppText.getOtherToken().isNullOrEmpty()) {
            AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.notConnectedTitle))
                .setMessage(context.getString(R.string.notConnectedMessage))
                .setPositiveButton(context.getString(R.string.confirm), null)
                .show()
            return false
        }

        return true
    }

    /**
     * Sends only when the other token is non-null, so an empty token still sends here even though
     * checkToken would reject it. This call is not wrapped in orNullIfDropped, so an IOException
     * reaches the caller instead of being swallowed.
     */
    suspend fun infoTyping(
        info: String
    ) {
        if (AppText.getOtherToken() != null) {
            getDefaultProvider().sendTyping(TypingForm(
                AppText.getOtherToken(),
                AppText.getOtherClientType(),
                AppText.getOtherSessionId(),
                AppText.getOtherUserId().toLong(),
                info
            ))
        }
    }

    /**
     * Reports the conversation as read using the other user's id and session id. It does no token
     * check and catches nothing.
     */
    suspend fun sendExit() {
        getDefaultProvider().readMessage(AppText.getOtherUserId().toLong(), AppText.getOtherSessionId())
    }

    suspend fun sendAudioMessage(
        context: Context, message: Message, onSuccess: () -> Unit, onFailure: () -> Unit
    ) {
        // Fails before any file or request is touched, so a message with no media still fails
        // cleanly here.
        if (!checkToken(context)) {
            message.progress = false
            message.error = true
            onFailure()
            return
        }

        // A message sent as audio must carry a mediaEntity, or this throws NullPointerException.
        val file = message.mediaEntity!!.file
        val mediaType = "multipart/form-data".toMediaType()
        val stringMediaType = "text/plain".toMediaType()
        val audioRequestFile = file.asRequestBody(mediaType)

        // Because orNullIfDropped is inline, the suspending provider call can run inside its
        // lambda.
        val result = orNullIfDropped {
            getDefaultProvider().sendAudioMessage(
                AppText.getOtherToken().toRequestBody(stringMediaType),
                MultipartBody.Part.createFormData(
                    "audio", CacheFiles.newFileName(file), audioRequestFile
                ),
                AppText.getOtherClientType().toRequestBody(stringMediaType),
                AppText.getOtherSessionId(),
            )
        }

        // A missing response body, or no response (a dropped connection), is treated as a failed
        // send. The message keeps its content and is marked with error so it can be shown as failed.
        if (result?.body() == null) {
            message.progress = false
            message.error = true
            onFailure()
        } else {
            message.progress = false
            message.error = false
            // sentAt is the device time when the response arrived, not a server timestamp.
            message.sentAt = Date()
            onSuccess()
            // The callback runs before the store write, so the caller sees the success before the
            // message is saved.
            MessageStore.save(message)
        }
    }

    suspend fun sendVideoMessage(
        context: Context, message: Message, onComplete: () -> Unit
    ) {
        if (!checkToken(context)) {
            message.progress = false
            message.error = true
            onComplete()
            return
        }

        // Video messages need a mediaEntity with both a video file and a thumbnail file.
        val mediaEntity = message.mediaEntity!!

        val mediaType = "multipart/form-data".toMediaType()
        val videoRequestFile = mediaEntity.file.asRequestBody(mediaType)
        val thumbImageRequestFile = mediaEntity.thumbnailFile.asRequestBody(mediaType)

        // Both files must exist. If either one is missing, nothing is uploaded.
        if (!mediaEntity.file.exists() || !mediaEntity.thumbnailFile.exists()) {
            // context must be a BaseActivity here, or the cast throws ClassCastException.
            showDialog(
                context as BaseActivity, null, context.getString(R.string.fileNotFound), null, null, null
            )
            message.progress = false
            message.error = true
            onComplete()
            return
        }
        // This scope is separate from the caller's. The function returns right after launching,
        // and cancelling the caller does not cancel the upload, whose result arrives only through
        // onComplete.
        CoroutineScope(Dispatchers.Main).launch {
            val stringMediaType = "text/plain".toMediaType()
            val response = orNullIfDropped {
                getDefaultProvider().sendVideoMessage(
                    AppText.getOtherToken().toRequestBody(stringMediaType),
                    MultipartBody.Part.createFormData(
                        "video", CacheFiles.newFileName(mediaEntity.file), videoRequestFile
                    ),
                    MultipartBody.Part.createFormData(
                        "thumbImage",
                        CacheFiles.newFileName(mediaEntity.thumbnailFile),
                        thumbImageRequestFile
                    ),
                    mediaEntity.width,
                    mediaEntity.height,
                    AppText.getOtherClientType().toRequestBody(stringMediaType),
                    AppText.getOtherSessionId()
                )
            }

            if (response?.body() != null) {
                message.progress = false
                message.error = false
                message.sentAt = Date()
                onComplete()
                MessageStore.save(message)
            } else {
                message.progress = false
                message.error = true
                onComplete()
            }
        }
    }

    suspend fun sendImageMessage(
        context: Context,
        message: Message,
        withTimeout: Boolean = false,
        onComplete: () -> Unit
    ) {
        // Image messages need a mediaEntity, or this throws NullPointerException.
        val mediaEntity = message.mediaEntity!!

        // Non-GIF images are resized on the IO dispatcher before the existence check, so the check
        // sees the file as it is after resizing. GIFs are uploaded unchanged.
        if (!mediaEntity.isGif) {
            withContext(Dispatchers.IO) {
                mediaEntity.resize()
            }
        }

        if (!mediaEntity.file.exists()) {
            showDialog(
                context as BaseActivity, null, context.getString(R.string.fileNotFound), null, null, null
            )
            message.progress = false
            message.error = true
            onComplete()
            return
        }

        if (!checkToken(context)) {
            message.progress = false
            message.error = true
            onComplete()
            return
        }

        // On the upload path, onComplete is called twice: once here while progress is still set,
        // and again after the response. Each early-return path calls it only once.
        onComplete()

        val stringMediaType = "text/plain".toMediaType()
        val mediaType = "multipart/form-data".toMediaType()
        val imageRequestFile = mediaEntity.file.asRequestBody(mediaType)

        val response = orNullIfDropped {
            // withTimeout requires message.timeout to be set. If it is null, the
            // NullPointerException is not an IOException, so it escapes orNullIfDropped and the
            // send method.
            if (withTimeout) {
                getDefaultProvider().sendImageTimeoutMessage(
                    AppText.getOtherToken().toRequestBody(stringMediaType),
                    MultipartBody.Part.createFormData(
                        "image", CacheFiles.newFileName(mediaEntity.file), imageRequestFile
                    ),
                    message.timeout!!,
                    mediaEntity.width,
                    mediaEntity.height,
                    AppText.getOtherClientType().toRequestBody(stringMediaType),
                    AppText.getOtherSessionId(),
                )
            } else {
                getDefaultProvider().sendImageMessage(
                    AppText.getOtherToken().toRequestBody(stringMediaType),
                    MultipartBody.Part.createFormData(
                        "image", CacheFiles.newFileName(mediaEntity.file), imageRequestFile
                    ),
                    mediaEntity.width,
                    mediaEntity.height,
                    AppText.getOtherClientType().toRequestBody(stringMediaType),
                    AppText.getOtherSessionId(),
                )
            }
        }

        if (response?.body() != null) {
            // The state changes and the callback run on Main, so the callback can update views
            // directly.
            withContext(Dispatchers.Main) {
                message.progress = false
                message.error = false
                message.sentAt = Date()
                onComplete()
            }
            // The store write runs after switching back from Main, on the caller's own dispatcher.
            MessageStore.save(message)
        } else {
            withContext(Dispatchers.Main) {
                message.progress = false
                message.error = true
                onComplete()
            }
        }
    }

    suspend fun sendTextMessage(
        context: Context,
        message: Message,
        otherToken: String? = null,
        otherClientType: String? = null,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // A rejected token calls onFailure without sending anything. message.content must be
        // non-null later, or the request build throws.
        if (!checkToken(context)) {
            message.progress = false
            message.error = true
            onFailure()
            return
        }

        // The session id is only sent, and the message only stored, when no explicit token is given
        val result = orNullIfDropped {
            getDefaultProvider().sendTextMessage(
                ChatForm(
                    orDefault(otherToken, AppText.getOtherToken()),
                    message.content!!,
                    orDefault(otherClientType, AppText.getOtherClientType()),
                    if (otherToken.isNullOrBlank()) {
                        AppText.getOtherSessionId()
                    } else {
                        null
                    }
                )
            )
        }

        if (result?.body() != null) {
            message.progress = false
            message.error = false
            message.sentAt = Date()
            onSuccess()
            // A blank but non-null otherToken, such as " ", still counts as absent. In that case
            // the session id is sent and the message is stored, just as when it is null.
            if (otherToken.isNullOrBlank()) {
                MessageStore.save(message)
            }
        } else {
            message.progress = false
            message.error = true
            onFailure()
        }
    }

    suspend fun sendFaceTalkMessage(
        context: Context, message: Message, onSuccess: () -> Unit, onFailure: () -> Unit
    ) {
        if (!checkToken(context)) {
            message.progress = false
            message.error = true
            onFailure()
            return
        }

        // Face-talk messages must carry twilioRoomName, or the form build throws before any
        // request is sent.
        val result = orNullIfDropped {
            getDefaultProvider().sendFaceTalkMessage(
                FaceTalkForm(
                    AppText.getOtherToken(),
                    message.twilioRoomName!!,
                    AppText.getOtherClientType(),
                    AppText.getOtherSessionId()
                )
            )
        }

        if (result?.body() == null) {
            message.progress = false
            message.error = true
            onFailure()
        } else {
            message.progress = false
            message.error = false
            message.sentAt = Date()
            onSuccess()
            MessageStore.save(message)
        }
    }

    suspend fun sendVoiceTalkMessage(
        context: Context, message: Message, onSuccess: () -> Unit, onFailure: () -> Unit
    ) {
        if (!checkToken(context)) {
            message.progress = false
            message.error = true
            onFailure()
            return
        }

        // The form is built before the launch. A null twilioRoomName therefore throws in the
        // caller, and the AppText values are read at call time rather than when the request runs.
        val form = VoiceTalkForm(
            AppText.getOtherToken(),
            message.twilioRoomName!!,
            AppText.getOtherClientType(),
            AppText.getOtherSessionId()
        )
        // Like the video sender, this launches in its own Main scope. The function returns at
        // once, and the result is reported only through onSuccess or onFailure.
        CoroutineScope(Dispatchers.Main).launch {
            val result = orNullIfDropped {
                getDefaultProvider().sendVoiceTalkMessage(form)
            }

            if (result?.body() != null) {
                message.progress = false
                message.error = false
                message.sentAt = Date()
                onSuccess()
                MessageStore.save(message)
            } else {
                message.progress = false
                message.error = true
                onFailure()
            }
        }
    }
}
