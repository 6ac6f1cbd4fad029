/*
 * Gives an Observable the standard Android threading: subscription work runs on the IO scheduler,
 * emissions are delivered on the main thread, and the activity lifecycle binding ends the stream
 * at the matching lifecycle event.
 */
package app.util;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

public final class ObservableKt {
    public static final <T> Observable<T> subscribeOnIoBind(Observable<T> observable, RxAppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(observable, "<this>");
        Intrinsics.checkNotNullParameter(activity, "activity");

        Observable<T> bound = observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(activity.bindToLifecycle());

        Intrinsics.checkNotNullExpressionValue(bound, "this.subscribeOn(Schedul…tivity.bindToLifecycle())");
        return bound;
    }
}
