/*
 * Base type for push payloads: it carries the sender token and room id and defines the default
 * handling. handle posts the object on RxBus. For notices, room-allow payloads or any payload with
 * a non-empty sender token, it then attaches itself as the "fcmDto" extra and broadcasts the
 * caller's intent locally. Typing, read and notice payloads stop there. For the others, any
 * non-null notification text is shown as a long toast while the app is in the background.
 */
package kr.pelvara.common.fcm.dto

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import session.AppText
import app.common.CommonApp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.common.RanchatApplication
import kr.pelvara.common.R
import bus.RxBus
import java.io.Serializable
import java.util.Date

@Keep
open class AbstractFcmDto : Serializable {
    var fromToken: String? = null
        private set
    var roomId: Long? = null
        private set

    /**
     * Subclasses override this. The default gives an UNKNOWN message with no text, stamped with
     * the current time.
     */
    open fun getChatMessage() = Message(null, MessageType.UNKNOWN, null, Date(), true, false, false, null, 0L, null)

    protected open fun getNotificationMessage(): String? = null

    open fun handle(context: Context, intent: Intent) {
        RxBus.getInstance().post(this)

        val isNotice = this is NoticeFcmDto
        if (isNotice || this is ChatRoomAllowFcmDto || AppText.isNotEmpty(fromToken)) {
            intent.putExtra("fcmDto", this)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

            if (this is TypingFcmDto || this is ReadMessageFcmDto || isNotice) return

            getNotificationMessage()?.let {
                val app = context.applicationContext as RanchatApplication
                if (app.isInBackground())
                    // A Toast must be shown on the main thread, so the text is moved there through
                    // Observable.observeOn.
                    Observable.just(it).observeOn(AndroidSchedulers.mainThread())
                        .subscribe { message ->
                            Toast.makeText(
                                CommonApp.application,
                                CommonApp.getString(R.string.new_message) + ": $message",
                                Toast.LENGTH_LONG
                            ).show()
                        }
            }
        }
    }
}
