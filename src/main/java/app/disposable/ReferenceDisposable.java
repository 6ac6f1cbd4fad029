package app.disposable;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Abstract base class for disposables that hold references to values.
 * <p>
 * This class extends AtomicReference and implements Disposable, and is used to manage the disposal
 * and unreferencing of values.
 * </p>
 *
 * @param <T> The type of value being manipulated by this disposable
 */
abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

    /**
     * Constructs a ReferenceDisposable with the given initial value.
     *
     * @param value The initial value to be stored in the disposable
     * @throws NullPointerException If the value is null
     */
    ReferenceDisposable(T value) {
        // Null is rejected because a null reference is what marks this as disposed.
        super(Objects.requireNonNull(value, "value is null"));
    }

    /**
     * Disposes of the given value.
     * This method must be implemented by subclasses to provide custom disposal logic.
     *
     * @param value The value to be disposed
     */
    protected abstract void disposeValue(T value);

    /**
     * {@inheritDoc}
     * <p>
     * This method disposes of the value and sets the internal reference to null.
     */
    @Override
    public final void dispose() {
        // The get() check skips the write when already disposed. getAndSet lets only one thread
        // see the old value, so disposeValue runs at most once.
        if (get() != null) {
            T value = getAndSet(null);
            if (value != null) {
                disposeValue(value);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }
}
