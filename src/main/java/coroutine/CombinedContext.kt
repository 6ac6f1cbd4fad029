/*
 * Holds a coroutine context as a chain in which each node pairs one element with everything added
 * before it on the left. Lookups walk from the newest element toward the leftmost one, which is a
 * bare Element. Equality compares sizes and then checks that every element of one chain is found
 * by key in the other.
 */
package coroutine

import coroutine.CoroutineContext.Element
import coroutine.EmptyCoroutineContext.INSTANCE as EmptyCoroutineContext
import java.io.Serializable

/**
 * A left-balanced tree of [Element] instances.
 */
internal class CombinedContext(
        private val left: CoroutineContext, 
        private val element: Element) : CoroutineContext, Serializable {

    private fun containsElement(candidate: Element): Boolean = this[candidate.key] == candidate

    /**
     * This relies on the chain ending in an Element, not an empty context, at its leftmost left.
     */
    private fun containsAllOf(context: CombinedContext): Boolean {
        var current = context
        while (true) {
            if (!containsElement(current.element)) return false
            val parentContext = current.left
            if (parentContext !is CombinedContext) return containsElement(parentContext as Element)
            current = parentContext
        }
    }
    
    /**
     * Counts the number of the elements that comprise this context.
     */
    private fun size(): Int {
        var current = this
        // The count starts at 2 for this node's element and the leftmost element, and each nested
        // node adds one, so ((a, b), c) counts 3.
        var size = 2
        while (true) {
            val parentContext = current.left
            if (parentContext !is CombinedContext) break
            current = parentContext
            ++size
        }
        return size
    }
    private object ElementNameJoiner : (String, Element) -> String {
        override fun invoke(acc: String, element: Element): String = 
            if (acc.isEmpty()) element.toString() else "$acc, $element"
    }

    override fun equals(other: Any?): Boolean =
            this === other || other is CombinedContext && other.size() == size() && other.containsAllOf(this)

    override operator fun <E : Element?> get(key: CoroutineContext.Key<E>): E? {
        var current = this
        while (true) {
            val found = (current.element).get(key)
            if (found != null) return found
            val parentContext = current.left
            if (parentContext !is CombinedContext) return parentContext[key]
            current = parentContext
        }
    }
    
    /**
     * It sums the element hashes, so the result does not depend on how the chain is arranged.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * The left side folds first, so elements reach operation oldest first, and toString yields [a,
     * b, c].
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(left.fold(initial, operation), element)

    override fun plus(context: CoroutineContext): CoroutineContext = CoroutineContext.ContextPlus.plus(this, context)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // Once this element matches, left is returned as it is, without searching it further.
        element[key]?.let { return left }
        val newParent = left.minusKey(key)
        return when {
            // It returns this when nothing was removed, and a bare element when the left side
            // became empty.
            newParent === left -> this
            newParent === EmptyCoroutineContext -> element
            else -> CombinedContext(newParent, element)
        }
    }

    override fun toString(): String =
            "[" + fold("", ElementNameJoiner) + "]"
}
