@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package ad

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.CompletedExceptionally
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
    // Lets an installed debug agent wrap the completion; without one the completion itself comes
    // back.
    val cancellable = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>)(receiver, cancellable)
        } finally {
            // Restores the previous thread context in finally, so it is undone whether the block
            // returns, suspends or throws.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        cancellable.resumeWithException(e)
        return
    }
    // A suspended block resumes the continuation itself later; resuming here as well would
    // complete it twice.
    if (result !== COROUTINE_SUSPENDED) cancellable.resume(result as T)
}

/**
 * Runs the [block] _immediately_ in the current thread until the first suspension point and
 * completes this coroutine with its outcome; returns the suspension marker while it is not done.
 * This function accepts the "receiver" argument and is designed to be used from the inside of [block].
 */
internal fun <T, R> ScopeCoroutine<in T>.runUndispatched(receiver: R, block: suspend (R) -> T): Any? {
    val result: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>)(receiver, this)
    } catch (e: Throwable) {
        // A throw is turned into a failed state, so it completes this coroutine the same way an
        // exceptional result would.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = this.makeCompletingOnce(result)
    // The coroutine still waits on children, so the caller sees a suspension instead of a value.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        val continuation = uCont
        // The cause is rethrown to the caller rather than returned, possibly wrapped with the
        // continuation.
        throw if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame) recoverStackTrace(
            cause,
            continuation
        ) else cause
    }
    return state.unboxState()
}
