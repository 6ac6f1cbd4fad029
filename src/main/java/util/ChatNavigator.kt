package util

import android.app.Activity
import app.util.RoomUtils

/** Starts a chat with a user: a friend room with them, under the room rules of [RoomUtils.addRoom]. */
object ChatNavigator {
    /**
     * Only delegates. Every room rule lives in RoomUtils.addRoom.
     */
    fun openChat(activity: Activity, userId: Long) = RoomUtils.addRoom(activity, userId)
}
