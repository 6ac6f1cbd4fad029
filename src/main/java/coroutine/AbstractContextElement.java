package coroutine;

import coroutine.CoroutineContext.Element2;
import coroutine.CoroutineContext.Key;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

/**
 * One element is a context with a single entry. Each operation defers to ElementHelper, so get and
 * minusKey match only this element's own key.
 */
public abstract class AbstractContextElement implements Element2 {

    /**
     * Fixed at construction and never null. It is the key that get and minusKey compare against.
     */
    private final Key<?> key;

    public AbstractContextElement(Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element2, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return Element2.ElementHelper.fold2(this, initial, operation);
    }

    @Override
    public <E extends Element2> E get(Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return Element2.ElementHelper.get2(this, key);
    }

    @Override
    public Key<?> getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return Element2.ElementHelper.minusKey2(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return Element2.ElementHelper.plus3(this, context);
    }
}
