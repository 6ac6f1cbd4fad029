/*
 * Provides a null-aware comparison and one shared natural-order comparator.
 */
package compare

fun <T : Comparable<*>> compareNullable(one: T?, another: T?): Int {
    return when {
        // Identity is checked first, so two nulls give 0; otherwise null sorts before any value.
        one === another -> 0
        one == null -> -1
        another == null -> 1
        else -> (one as Comparable<T>).compareTo(another)
    }
}

/**
 * Every call returns the same singleton under an unchecked cast.
 */
fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>

private object NaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)
}
