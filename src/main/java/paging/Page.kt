package paging

/** One page of a list: its items, whether it is the last one, and whether another page follows. */
class Page<T>(val contents: List<T>, val isLast: Boolean, @get:JvmName("hasNext") val hasNext: Boolean)
