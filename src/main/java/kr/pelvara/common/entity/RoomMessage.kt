package kr.pelvara.common.entity

import kr.pelvara.common.room.RoomMessageDto

/** A stored room message: its row id, its room, the message and whether it was read. */
class RoomMessage(val id: Long, val roomId: Long, val payload: RoomMessageDto, var read: Boolean)
