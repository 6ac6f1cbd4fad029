package app.disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tb.i_2;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created lazily on the first add and set back to null by dispose(), so null means either
     * empty or disposed.
     */
    i_2<Disposable> resources;

    volatile boolean disposed;

    /**
     * The unlocked check is a fast path. The check inside the lock is repeated because another
     * thread may dispose between the two. Removing an entry does not dispose it.
     */
    @Override
    public boolean remove(Disposable disposable) {
        Objects.requireNonNull(disposable, "disposable is null");
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            i_2<Disposable> set = resources;
            if (set == null || !set.e(disposable)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The argument is disposed only if it was found and removed.
     */
    @Override
    public boolean delete(Disposable disposable) {
        if (remove(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    /**
     * Once the container is disposed, an added disposable is disposed at once and false is
     * returned. It is never kept.
     */
    @Override
    public boolean add(Disposable disposable) {
        Objects.requireNonNull(disposable, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    i_2<Disposable> set = resources;
                    if (set == null) {
                        set = new i_2<>();
                        resources = set;
                    }
                    set.a(disposable);
                    return true;
                }
            }
        }
        disposable.dispose();
        return false;
    }

    /**
     * Every entry is disposed even if earlier ones throw. A single failure is rethrown through
     * tb.f_2.f; several are gathered into ib.a_2. Anything that isn't a Disposable, null included,
     * is skipped.
     */
    void disposeAll(i_2<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        for (Object o : set.b()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    ib.b_2.b(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw tb.f_2.f(errors.get(0));
            }
            throw new ib.a_2(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        i_2<Disposable> set;
        // The flag is set and the set detached under the lock. The entries are disposed after the
        // lock is released, so their dispose() calls run without holding it.
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            resources = null;
        }
        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
