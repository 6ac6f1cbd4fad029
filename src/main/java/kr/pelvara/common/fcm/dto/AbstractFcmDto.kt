package kr.pelvara.common.fcm.dto

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import core.AppText
import core.Common
import fb.b_2
import gb.d_2
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.common.RanchatApplication
import res.R
import rxbus.RxBus
import java.io.Serializable
import java.util.Date

/**
 * Kept because subclasses are built from JSON by field name and passed as a Serializable extra.
 */
@Keep
open class AbstractFcmDto : Serializable {
    var fromToken: String? = null
        private set
    var roomId: Long? = null
        private set

    open fun getChatMessage() = Message(type = MessageType.UNKNOWN, date = Date())

    protected open fun getNotificationMessage(): String? = null

    /**
     * Every event reaches the bus; only notices, room-allow events and events with a sender token
     * are broadcast.
     */
    open fun handle(context: Context, intent: Intent) {
        RxBus.getInstance().post(this)

        val isNotice = this is NoticeFcmDto
        if (isNotice || this is ChatRoomAllowFcmDto || AppText.isNotEmpty(fromToken)) {
            intent.putExtra("fcmDto", this)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

            // Typing, read receipts and notices update the screen but never raise a toast.
            if (this is TypingFcmDto || this is ReadMessageFcmDto || isNotice) return

            getNotificationMessage()?.let {
                val app = context.applicationContext as RanchatApplication
                // The toast is shown only while the app is in the background, so a foreground chat
                // stays quiet.
                if (app.isInBackground())
                    d_2.E(it).H(b_2.c())
                        .Q { message ->
                            Toast.makeText(
                                Common.application,
                                Common.getString(R.string.new_message) + ": $message",
                                Toast.LENGTH_LONG
                            ).show()
                        }
            }
        }
    }
}
