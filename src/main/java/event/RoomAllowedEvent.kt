package event

/** The partner allowed the friend room roomId (ROOM_ALLOW push). */
class RoomAllowedEvent(val roomId: Long?)
