/*
 * Notice payload with a country code and text. As a chat message it becomes a SYSTEM line, and the
 * base handle never toasts it.
 */
package kr.pelvara.common.fcm.dto

import androidx.annotation.Keep
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import java.util.Date

@Keep
data class NoticeFcmDto(
    val countryCode: String,
    val message: String
) : AbstractFcmDto() {
    override fun getChatMessage() = Message(message, MessageType.SYSTEM, null, Date(), true, false, false, null, 0L, null)
}
