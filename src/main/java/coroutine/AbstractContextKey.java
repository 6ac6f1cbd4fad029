package coroutine;

import coroutine.CoroutineContext.Element;
import coroutine.CoroutineContext.Key;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractContextKey<B extends Element, E extends B> implements Key<E> {

    private final Function1<Element, E> safeCast;
    private final Key<?> baseKey;

    /**
     * Creates a context key with the specified [baseKey] and the [safeCast] function
     * that casts an element to `E`.
     */
    public AbstractContextKey(
            Key<B> baseKey,
            Function1<? super Element, ? extends E> safeCast
    ) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        // Widens the function's type without checking it. tryCast returns whatever safeCast
        // returns.
        this.safeCast = (Function1<Element, E>) (Function1) safeCast;
        // Base keys collapse to the root. If baseKey is itself an AbstractContextKey, its stored
        // base is kept instead, so a chain of derived keys all share one root.
        this.baseKey = (baseKey instanceof AbstractContextKey) ? ((AbstractContextKey<?, ?>) baseKey).baseKey : baseKey;
    }

    /**
     * Returns `true` if [key] is this key or its base key.
     */
    public final boolean isSubKey(Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");

        // Compares by reference, not equals. It matches this key or the collapsed root key, not
        // intermediate keys in a chain.
        return key == this || baseKey == key;
    }

    /**
     * Tries to cast the specified [element] to this element type.
     */
    public final E tryCast(Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return safeCast.invoke(element);
    }
}
