package event

/** The user's points after a POINT_UPDATE push. */
class PointUpdateEvent(val point: Int)
