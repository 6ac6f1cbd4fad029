package app.util;

import app.util.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import za.LifecycleActivity;

public final class FlowableKt {
    /**
     * Flowable counterpart of subscribeOnIoBind, with the same IO-to-main threading and lifecycle
     * binding. Apply it before subscribe.
     */
    public static final <T> Flowable<T> subscribeOnIoBindFlowable(Flowable<T> $this$subscribeOnIoBindFlowable, LifecycleActivity activity) {
        Intrinsics.checkNotNullParameter($this$subscribeOnIoBindFlowable, "<this>");
        Intrinsics.checkNotNullParameter(activity, "activity");

        Flowable<T> bound = $this$subscribeOnIoBindFlowable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(activity.bindToLifecycle());

        Intrinsics.checkNotNullExpressionValue(bound, "this.subscribeOn(Schedul…tivity.bindToLifecycle())");
        return bound;
    }
}
