package kr.pelvara.common.room

import java.util.Date
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.entity.RoomMessage

/** A stored room message: text or media of one type, its send time and its read mark. */
data class RoomMessageDto(
    val message: String?,
    val type: Message.MessageType,
    val sendAt: Date?,
    val read: Boolean,
    val twilioRoomName: String?,
    val media: Media?
) {
    data class Media(val path: String, val thumbPath: String?, val width: Int?, val height: Int?)

    val otherMessage: Boolean
        get() = type.otherMessage

    companion object {
        /**
         * The row's read flag replaces the payload's own, since the row's flag can change after
         * storing.
         */
        fun from(message: RoomMessage) = message.payload.copy(read = message.read)
    }
}
