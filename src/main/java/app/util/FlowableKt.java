/*
 * Applies the usual Android threading to a Flowable: upstream work subscribes on the IO scheduler,
 * items arrive on the main thread, and the stream is bound to the activity lifecycle so it ends at
 * the matching lifecycle event.
 */
package app.util;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

public final class FlowableKt {
    public static final <T> Flowable<T> subscribeOnIoBindFlowable(Flowable<T> flowable, RxAppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(flowable, "<this>");
        Intrinsics.checkNotNullParameter(activity, "activity");

        Flowable<T> bound = flowable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(activity.bindToLifecycle());

        Intrinsics.checkNotNullExpressionValue(bound, "this.subscribeOn(Schedul…tivity.bindToLifecycle())");
        return bound;
    }
}
