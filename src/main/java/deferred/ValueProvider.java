/*
 * Supplies a value on demand, as DeferredValue handlers receive it.
 */
package deferred;

public interface ValueProvider<T> {
    T get();
}
