/*
 * Java-callable entry points into Kotlin's coroutine intrinsics.
 */
package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Static forwards to IntrinsicsKt. Each method only delegates and adds no logic
 * of its own.
 */
public final class CoroutineHelpers {

    /**
     * Despite its name, this only creates the continuation, without interception; the block runs
     * only once the returned continuation is resumed.
     */
    static  public <R, T> Continuation<Unit> startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }

    static public <T> Continuation<T> intercept(Continuation<? super T> continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    /**
     * This is the marker a suspending call returns when it has suspended instead of producing a
     * value.
     */
    static public Object getCoroutineSuspended() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
