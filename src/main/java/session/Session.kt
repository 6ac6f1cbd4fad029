@file:JvmName("Session")

package session

// The chat partner of the open chat (random chat or friend room); null when there is none.
var OtherGcmToken: String? = null
var OtherClientType: String? = null
var OtherUserId: Long? = null
var OtherNickname: String? = null
var OtherAvatarLink: String? = null
var OtherGender: String? = null
/**
 * MessageStore files new rows under this value, and null means the random chat.
 */
var RoomId: Long? = null

/** The partner's picture is the avatar link. */
val OtherProfileImageUrl: String? get() = OtherAvatarLink
