/*
 * Folding step for context addition: it adds one element to an accumulated context, replacing any
 * element with the same key and keeping the interceptor last.
 */
package coroutine;

import coroutine.CoroutineContext.Element;
import coroutine.CoroutineContext.Key;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PlusAccumulator extends Lambda<CoroutineContext> implements Function2<CoroutineContext, Element, CoroutineContext> {

    public static final PlusAccumulator INSTANCE = new PlusAccumulator();

    PlusAccumulator() {
        // Arity 2 for the Kotlin Lambda base class, matching Function2.
        super(2);
    }

    @Override
    public final CoroutineContext invoke(CoroutineContext acc, Element element) {
        Intrinsics.checkNotNullParameter(acc, "acc");
        Intrinsics.checkNotNullParameter(element, "element");
        // Dropping the same key first makes the new element replace the old one.
        CoroutineContext left = acc.minusKey(element.getKey());

        EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
        if (left == empty) {
            return element;
        }
        Key<ContinuationInterceptor> key = ContinuationInterceptor.Key;
        ContinuationInterceptor interceptor = left.get(key);

        if (interceptor == null) {
            return new CombinedContext(left, element);
        } else {
            // the interceptor is moved to the end of the combined context
            CoroutineContext rest = left.minusKey(key);
            return rest == empty ? new CombinedContext(element, interceptor) : new CombinedContext(new CombinedContext(rest, element), interceptor);
        }
    }

}
