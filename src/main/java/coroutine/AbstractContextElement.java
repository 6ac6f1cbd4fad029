/*
 * Base class for a context element that carries its own key. Every CoroutineContext operation
 * null-checks its argument and hands this element to the matching ElementHelper routine, so
 * subclasses only need to pass their key.
 */
package coroutine;

import coroutine.CoroutineContext.Element;
import coroutine.CoroutineContext.Key;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractContextElement implements Element {

    private final Key<?> key;

    public AbstractContextElement(Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // A single element is folded in one step, as operation(initial, this).
        return Element.ElementHelper.fold(this, initial, operation);
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Yields this element when the keys are equal, otherwise null.
        return Element.ElementHelper.get(this, key);
    }

    @Override
    public Key<?> getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Removing its own key leaves the empty context; any other key leaves this element.
        return Element.ElementHelper.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return Element.ElementHelper.plus(this, context);
    }
}
