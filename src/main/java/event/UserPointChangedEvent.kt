package event

/** The user's point total, as the payment screen last read it. */
class UserPointChangedEvent(val point: Int)
