/*
 * Starts a coroutine from a block with a receiver: it builds the first continuation through
 * CoroutineHelpers, passes it through intercept, and resumes it with Unit so the block begins
 * running.
 */
package coroutine;

import app.coroutines.CoroutineHelpers;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class CoroutineStartKt {

    public static final <R, T> void startCoroutine(
            Function2<? super R, ? super Continuation<? super T>, ?> block,
            R receiver, Continuation<? super T> completion
    ) {
        Intrinsics.checkNotNullParameter(block, "$this$startCoroutine");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation continuation = CoroutineHelpers.intercept(CoroutineHelpers.startCoroutine(block, receiver, completion));

        Unit unit = Unit.INSTANCE;
        continuation.resumeWith(unit);
    }

}
