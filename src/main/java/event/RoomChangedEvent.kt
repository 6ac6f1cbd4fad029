package event

/** Posted when a friend room was allowed or left, so the room list reloads. */
class RoomChangedEvent
