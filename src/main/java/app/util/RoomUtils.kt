/*
 * Adds a friend room for a user id behind a loading dialog. It first checks through the default
 * provider whether the user may create another room, and asks for confirmation when not.
 */
package app.util

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.event.FriendAddedEvent
import bus.RxBus
import kr.pelvara.common.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kr.pelvara.common.utils.showToast

object RoomUtils {

    fun addRoom(context: Context, id: Long?) {
        if (id == null) {
            Toast.makeText(context, R.string.userNotFoundMessage, Toast.LENGTH_LONG).show()
        } else {
            CoroutineScope(Dispatchers.Main).launchWithProgress(context, block = {
                val roomCount = getDefaultProvider().getRoomCount().body()
                val canCreate = if (roomCount == null) false else if (roomCount.roomCount < 3L) true else {
                    // Reached only at three or more rooms: a count of 2 creates the room directly,
                    // while 3 depends on premium. A null body from either call counts as not
                    // allowed.
                    val user = getDefaultProvider().getRanchatUser().body()
                    user?.premium ?: false
                }
                if (!canCreate) {
                    // The block runs on Main, so the dialog is built on the UI thread; confirming
                    // still calls addFriend, so this dialog asks rather than blocks.
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(R.string.confirmTitle).setMessage(R.string.dialogMessage)
                        .setPositiveButton(R.string.confirmTitle, {
                            _ , _ -> addFriend(context, id)
                        }).setNegativeButton(R.string.cancelText, null).show()
                } else addFriend(context, id)
            })
        }
    }

    private fun addFriend(context: Context, id: Long) {
        CoroutineScope(Dispatchers.Main).launchWithProgress(context, block = {
            val friendId = getDefaultProvider().createRoom(id).body()
            if (friendId != null) {
                context.showToast(R.string.friendAddedMessage, Toast.LENGTH_LONG)
                // Posted only when createRoom returned a body, carrying the new id to RxBus
                // subscribers.
                RxBus.getInstance().post(FriendAddedEvent(friendId))
            }
        })
    }
}
