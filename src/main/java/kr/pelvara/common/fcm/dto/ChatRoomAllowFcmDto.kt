/*
 * Posts RoomAllowedEvent with the push's roomId on RxBus first, then runs the shared
 * AbstractFcmDto handling.
 */
package kr.pelvara.common.fcm.dto

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import bus.RxBus
import event.RoomAllowedEvent

/** The partner allowed the friend room roomId. */
@Keep
class ChatRoomAllowFcmDto : AbstractFcmDto() {
    override fun handle(context: Context, intent: Intent) {
        RxBus.getInstance().post(RoomAllowedEvent(roomId))
        super.handle(context, intent)
    }
}
