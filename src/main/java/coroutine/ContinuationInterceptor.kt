/*
 * Defines an interceptor as a context element under the companion Key. get and minusKey are
 * overridden so that polymorphic AbstractContextKey keys can also match it.
 */
package coroutine

import coroutine.CoroutineContext.Element
import coroutine.EmptyCoroutineContext.INSTANCE as EmptyCoroutineContext

/**
 * Interface that allows to intercept continuation of all coroutines.
 */
public interface ContinuationInterceptor : Element {
    /**
     * The [ContinuationInterceptor] companion object.
     */
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    public fun dispatch(continuation: Continuation<*>)

    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    public override operator fun <E : Element?> get(key: CoroutineContext.Key<E>): E? {
        @Suppress("UNCHECKED_CAST")
        if (key is AbstractContextKey<*, *>) {
            // A polymorphic key matches only when it reports this interceptor's key as a sub key
            // and tryCast accepts this; otherwise the result is null.
            return if (key.isSubKey(this.key))
                key.tryCast(this) as? E // subclass of this interceptor key
            else
                null
        }
        @Suppress("UNCHECKED_CAST")
        return if (ContinuationInterceptor === key) this as E else null
    }

    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = when {
        key is AbstractContextKey<*, *> -> when {
            // Removal through a polymorphic key needs the same two checks, and a failed cast keeps
            // this.
            key.isSubKey(this.key) && key.tryCast(this) != null -> EmptyCoroutineContext
            else -> this
        }
        ContinuationInterceptor === key -> EmptyCoroutineContext
        else -> this
    }
}
