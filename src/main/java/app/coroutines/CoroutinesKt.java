/*
 * Starts coroutines in cancellable mode. When starting throws, the failure is reported to the
 * supplied continuation and then propagated. Both start methods share one catch path through
 * resumeWithException, which resumes the continuation with a failure result and rethrows the same
 * throwable unchecked.
 */
package app.coroutines;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutinesKt {
    public static final void resumeWithException(Continuation<?> continuation, Throwable exception) {
        resumeWithExceptionInternal(continuation, exception);
    }

    private static final void resumeWithExceptionInternal(Continuation<?> continuation, Throwable exception) {
        try {
            continuation.resumeWith(ResultKt.createFailure(exception));
            // The exception is rethrown after the continuation has been resumed with it, so the
            // caller of a start method also sees the failure. The catch below only lets it escape
            // without a checked declaration.
            throw exception;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void startCoroutineCancellable(Continuation<? super Unit> coroutine, Continuation<?> continuation) {
        try {
            Continuation intercepted = CoroutineHelpers.intercept(coroutine);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
        } catch (Throwable exception) {
            resumeWithException(continuation, exception);
        }
    }

    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> continuation, Function1<? super Throwable, Unit> onCancellation) {
        try {
            Continuation coroutine = CoroutineHelpers.startCoroutine(block, receiver, continuation);
            Continuation intercepted = CoroutineHelpers.intercept(coroutine);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
        } catch (Throwable exception) {
            resumeWithException(continuation, exception);
        }
    }

    public static void startCoroutineWithDefault(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // The bit with value 4 in mask marks onCancellation as omitted. For example, mask 4 passes
        // null and mask 0 passes the given function.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutine(block, receiver, completion, onCancellation);
    }

    // checked 예외를 throws 선언 없이 그대로 다시 던진다
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
