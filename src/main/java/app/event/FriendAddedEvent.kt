package app.event

/** Posted when a room with a user was created; [friendId] is the new room's id. */
class FriendAddedEvent(val friendId: Int)
