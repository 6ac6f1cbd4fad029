/*
 * Turns a text push into a partner text message stamped when getChatMessage is called, and uses
 * the same text as the notification.
 */
package kr.pelvara.common.fcm.dto

import androidx.annotation.Keep
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import java.util.Date

/** An incoming text message. */
@Keep
class MessageFcmDto(val message: String) : AbstractFcmDto() {
    override fun getChatMessage() = Message(message, MessageType.OTHER_TEXT, null, Date(), true, false, false, null, 0L, null)

    override fun getNotificationMessage() = message
}
