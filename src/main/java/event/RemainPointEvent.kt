package event

/** The points left after a match with the preferred gender. */
class RemainPointEvent(val remainPoint: Int)
