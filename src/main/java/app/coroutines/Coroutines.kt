@file:JvmName("UndispatchedKt")
package app.coroutines

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs this block with [receiver] in the current thread, with the thread context of [completion]
 * installed while it runs, and resumes the continuation with the result unless the block suspended.
 * An exception thrown by the block resumes the continuation exceptionally instead of propagating.
 */
@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend (R) -> T).startCoroutineCancellable(receiver: R, completion: Continuation<T>) {
    val result = try {
        val context = completion.context
        // Each thread context element of the context is installed, and its old value kept for the restore.
        val oldValues = context.fold(emptyList<Pair<ThreadContextElement<Any?>, Any?>>()) { installed, element ->
            if (element !is ThreadContextElement<*>) installed
            else installed + ((element as ThreadContextElement<Any?>) to element.updateThreadContext(context))
        }
        try {
            (this as Function2<R, Continuation<T>, Any?>)(receiver, completion)
        } finally {
            // Restores the previous thread context in finally, so it is undone whether the block
            // returns, suspends or throws.
            oldValues.asReversed().forEach { (element, value) -> element.restoreThreadContext(context, value) }
        }
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    // A suspended block resumes the continuation itself later; resuming here as well would
    // complete it twice.
    if (result !== COROUTINE_SUSPENDED) completion.resume(result as T)
}

/**
 * Runs the [block] _immediately_ in the current thread until the first suspension point and
 * completes this coroutine with its outcome; returns the suspension marker while it is not done.
 * This function accepts the "receiver" argument and is designed to be used from the inside of [block].
 */
@OptIn(InternalCoroutinesApi::class)
@Suppress("UNCHECKED_CAST")
fun <T, R> AbstractCoroutine<in T>.runUndispatched(receiver: R, block: suspend (R) -> T): Any? {
    val result: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>)(receiver, this)
    } catch (e: Throwable) {
        // A throw is turned into a failed state, so it completes this coroutine the same way an
        // exceptional result would.
        FailedState(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    resumeWith(if (result is FailedState) Result.failure(result.cause) else Result.success(result as T))
    // The coroutine still waits on children, so the caller sees a suspension instead of a value.
    if (!isCompleted) return COROUTINE_SUSPENDED
    val cause = getCompletionExceptionOrNull()
    // The cause is rethrown to the caller rather than returned.
    if (cause != null) throw cause
    return result
}

private class FailedState(val cause: Throwable)
