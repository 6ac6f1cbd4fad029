package ad

import hc.b_2
import ic.e_2
import ic.h_2
import kotlinx.coroutines.internal.t_2
import kotlinx.coroutines.internal.u_2
import kotlinx.coroutines.internal.z_2
import app.coroutine.m0_2
import app.coroutine.s1_2
import app.coroutine.x_2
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
    // Wraps the completion so the resume calls below go through the cancellable continuation, not
    // straight to the completion.
    val cancellable = h_2.a(completion)
    val result = try {
        val context = completion.context
        val oldValue = z_2.c(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>)(receiver, cancellable)
        } finally {
            // Restores the previous thread context in finally, so it is undone whether the block
            // returns, suspends or throws.
            z_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        cancellable.resumeWithException(e)
        return
    }
    // A suspended block resumes the continuation itself later; resuming here as well would
    // complete it twice.
    if (result !== b_2.c()) cancellable.resume(result as T)
}

/**
 * Runs the [block] _immediately_ in the current thread until the first suspension point and
 * completes this coroutine with its outcome; returns the suspension marker while it is not done.
 * This function accepts the "receiver" argument and is designed to be used from the inside of [block].
 */
fun <T, R> t_2<in T>.runUndispatched(receiver: R, block: suspend (R) -> T): Any? {
    val result: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>)(receiver, this)
    } catch (e: Throwable) {
        // A throw is turned into a failed state, so it completes this coroutine the same way an
        // exceptional result would.
        x_2(e)
    }
    if (result === b_2.c()) return b_2.c()
    val state = this.X(result)
    // The coroutine still waits on children, so the caller sees a suspension instead of a value.
    if (state === s1_2.b) return b_2.c()
    if (state is x_2) {
        val cause = state.a
        val continuation = r
        // The cause is rethrown to the caller rather than returned, possibly wrapped with the
        // continuation.
        throw if (m0_2.d() && continuation is e_2) u_2.a(
            cause,
            continuation
        ) else cause
    }
    return s1_2.h(state)
}
