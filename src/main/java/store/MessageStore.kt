package store

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.common.CommonApp
import kr.pelvara.common.chatting.Message
import session.RoomId

/**
 * The chat messages kept on the device (SQLite), each under the friend room it belongs to (no room
 * for the random chat): what the user sent and what the partner sent.
 */
object MessageStore {
    const val TABLE = "message"
    /**
     * Rebuilt whenever CommonApp.application changes instance.
     */
    private var helper: Helper? = null

    /** The database of the running application. */
    val database: SQLiteDatabase
        get() = (helper?.takeIf { it.app === CommonApp.application } ?: Helper(CommonApp.application).also { helper = it }).writableDatabase

    private class Helper(val app: Application) : SQLiteOpenHelper(app, "messages.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, room_id INTEGER, type TEXT NOT NULL, " +
                "message TEXT, send_at INTEGER, read INTEGER NOT NULL, twilio_room_name TEXT, " +
                "media_path TEXT, thumb_path TEXT, width INTEGER, height INTEGER)")
        }

        /**
         * Only version 1. Raising the version needs a migration here.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /** Stores the message under the open room. */
    fun save(message: Message) {
        val media = message.mediaEntity
        database.insert(TABLE, null, ContentValues().apply {
            // RoomId is read at save time, so the row goes to whatever room is open then. Null
            // files it with no room.
            put("room_id", RoomId)
            put("type", message.type.name)
            put("message", message.content)
            // Milliseconds since the epoch, or null when there is no send time.
            put("send_at", message.sentAt?.time)
            // The Boolean is stored as 1 or 0 in the INTEGER column.
            put("read", message.read)
            put("twilio_room_name", message.twilioRoomName)
            put("media_path", media?.uri?.toString())
            // A thumbnail is kept only for videos, and width and height only for media. Anything
            // else stores nulls.
            put("thumb_path", if (media?.isVideo == true) media.thumbnailPath else null)
            put("width", if (media?.isMedia == true) media.width else null)
            put("height", if (media?.isMedia == true) media.height else null)
        })
    }
}
