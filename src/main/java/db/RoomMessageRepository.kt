/*
 * Reads and updates the rows of MessageStore's table for one room. Each find method runs query,
 * which takes the newest matching rows up to the limit and turns each into a RoomMessage through
 * read; findMessagesBefore pages back from the oldest id a caller already holds.
 */
package db

import android.database.Cursor
import java.util.Date
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.entity.RoomMessage
import kr.pelvara.common.room.RoomMessageDto
import store.MessageStore

/** A friend room's history, read from the messages MessageStore keeps; every page is oldest first. */
object RoomMessageRepository {
    /**
     * read takes the columns by position in this array, so the two must change together.
     */
    private val columns = arrayOf("id", "room_id", "type", "message", "send_at", "read", "twilio_room_name", "media_path", "thumb_path", "width", "height")

    fun update(message: RoomMessage) {
        MessageStore.database.execSQL("UPDATE ${MessageStore.TABLE} SET read = ? WHERE id = ?", arrayOf<Any>(if (message.read) 1 else 0, message.id))
    }

    fun findLastMessage(roomId: Long): RoomMessage? = findLatestMessages(roomId, 1).firstOrNull()

    fun findLatestMessages(roomId: Long, limit: Int) = query("room_id = ?", arrayOf(roomId.toString()), limit)

    fun findMessagesBefore(roomId: Long, id: Long, limit: Int) =
        query("room_id = ? AND id < ?", arrayOf(roomId.toString(), id.toString()), limit)

    /**
     * Ordering by id descending with the limit keeps the newest rows; asReversed then makes the
     * page ascending, so ids 9, 8, 7 with limit 3 come back as 7, 8, 9.
     */
    private fun query(where: String, args: Array<String>, limit: Int): List<RoomMessage> =
        MessageStore.database.query(MessageStore.TABLE, columns, where, args, null, null, "id DESC", limit.toString()).use { c ->
            generateSequence { if (c.moveToNext()) read(c) else null }.toList().asReversed()
        }

    private fun read(c: Cursor): RoomMessage {
        fun int(i: Int) = if (c.isNull(i)) null else c.getInt(i)
        val media = c.getString(7)?.let { RoomMessageDto.Media(it, c.getString(8), int(9), int(10)) }
        val dto = RoomMessageDto(c.getString(3), Message.MessageType.valueOf(c.getString(2)),
            if (c.isNull(4)) null else Date(c.getLong(4)), c.getInt(5) != 0, c.getString(6), media)
        return RoomMessage(c.getLong(0), c.getLong(1), dto, dto.read)
    }
}
