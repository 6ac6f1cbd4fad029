package event

/** Posted when the chat partner leaves (DISCONNECT push). */
class DisconnectEvent
