/*
 * Defines a keyed collection of elements in which each element is itself a one-entry context.
 * ElementHelper supplies that single-element behavior. ContextPlus merges two contexts by folding
 * the right-hand side's elements into the left one through PlusAccumulator.
 */
package coroutine;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public interface CoroutineContext {

    /**
     * Marker type only; elements are matched against it by equality.
     */
    public static interface Key<E extends Element> {}

    public static interface Element extends CoroutineContext {
        @Override
        <E extends Element> E get(Key<E> key);

        Key<?> getKey();

        final class ElementHelper {

            public static <R> R fold(Element element, R initial, Function2<? super R, ? super Element, ? extends R> operation) {
                Intrinsics.checkNotNullParameter(operation, "operation");
                return operation.invoke(initial, element);
            }

            public static <E extends Element> E get(Element element, Key<E> key) {
                Intrinsics.checkNotNullParameter(key, "key");
                // areEqual compares null-safely with equals, so a key class with its own equals
                // can match here.
                if (Intrinsics.areEqual(element.getKey(), key)) {
                    return (E)element;
                } else {
                    return null;
                }
            }

            public static CoroutineContext minusKey(Element element, Key<?> key) {
                Intrinsics.checkNotNullParameter(key, "key");
                if (Intrinsics.areEqual(element.getKey(), key)) {
                    return EmptyCoroutineContext.INSTANCE;
                } else {
                    return element;
                }
            }

            public static CoroutineContext plus(Element element, CoroutineContext context) {
                Intrinsics.checkNotNullParameter(context, "context");
                return ContextPlus.plus(element, context);
            }

        }
    }

    static final class ContextPlus {

        public static CoroutineContext plus(CoroutineContext left, CoroutineContext context) {
            Intrinsics.checkNotNullParameter(context, "context");
            boolean isEmpty = context == EmptyCoroutineContext.INSTANCE;
            // Adding the empty singleton returns left as it is. Otherwise each element of context
            // is folded into left, so for a single element e the result is PlusAccumulator(left,
            // e).
            return isEmpty ? left : context.fold(left, PlusAccumulator.INSTANCE);
        }

    }

    <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation);

    <E extends Element> E get(Key<E> key);

    /**
     * Returns a context holding everything except the element under key.
     */
    CoroutineContext minusKey(Key<?> key);

    CoroutineContext plus(CoroutineContext context);
}
