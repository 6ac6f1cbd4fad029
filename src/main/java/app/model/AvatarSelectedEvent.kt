package app.model

/** Posted when the user picked an avatar; [link] is its picture. */
class AvatarSelectedEvent(val link: String)
