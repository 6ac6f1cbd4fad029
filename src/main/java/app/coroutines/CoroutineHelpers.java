package app.coroutines;

import dc.u_2;

import oc.p_2;

/**
 * Static forwards to CoroutineImpl and CoroutineBase. Each method only delegates and adds no logic
 * of its own.
 */
public final class CoroutineHelpers extends CoroutineBase {

    static  public <R, T> gc.d_2<u_2> startCoroutine(p_2<? super R, ? super gc.d_2<? super T>, ? extends Object> block, R receiver, gc.d_2<? super T> completion) {
        return CoroutineImpl.startCoroutine(block, receiver, completion);
    }

    static public <T> gc.d_2<T> intercept(gc.d_2<? super T> continuation) {
        return CoroutineImpl.intercept(continuation);
    }

    static public Object getCoroutineSuspended() {
        return CoroutineBase.getCoroutineSuspended();
    }
}
