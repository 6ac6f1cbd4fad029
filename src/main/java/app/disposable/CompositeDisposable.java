/*
 * Holds a set of disposables that are disposed together, and disposes any later addition at once.
 * A volatile disposed flag is read without the lock as a fast path and read again inside
 * synchronized(this) before any change to resources. dispose() moves the set out under the lock,
 * then disposes its members outside it.
 */
package app.disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created lazily on the first successful add; it is null before then and always null after
     * dispose().
     */
    OpenHashSet<Disposable> resources;

    volatile boolean disposed;

    @Override
    public boolean remove(Disposable disposable) {
        Objects.requireNonNull(disposable, "disposable is null");
        // This unlocked check only skips the lock; the check inside the lock decides the result,
        // since dispose() may have run in between.
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = resources;
            if (set == null || !set.remove(disposable)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The disposable is disposed only if it was actually in the set; otherwise nothing is disposed
     * and false is returned.
     */
    @Override
    public boolean delete(Disposable disposable) {
        if (remove(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable disposable) {
        Objects.requireNonNull(disposable, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = resources;
                    if (set == null) {
                        set = new OpenHashSet<>();
                        resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached only when the container is already disposed, so the incoming disposable is
        // disposed here instead of being stored.
        disposable.dispose();
        return false;
    }

    /**
     * Every entry is disposed even if earlier ones throw. A single failure is rethrown through
     * ExceptionHelper.wrapOrThrow; several are gathered into a CompositeException. Anything that
     * isn't a Disposable, null included, is skipped.
     */
    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        // The keys array can hold empty null slots, which the instanceof check skips.
        for (Object o : set.keys()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    // Fatal errors are rethrown at once, which leaves the remaining entries
                    // undisposed.
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        // Clearing resources inside the lock means a concurrent add sees disposed and never writes
        // to the set being torn down.
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            resources = null;
        }
        // Members are disposed outside the monitor, so their dispose code never runs while this
        // lock is held.
        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
