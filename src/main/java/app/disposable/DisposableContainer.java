package app.disposable;

/** Holds disposables: add keeps one, remove drops it, delete drops and disposes it. */
public interface DisposableContainer {
    /**
     * The boolean results are not defined here. Each implementation sets their meaning.
     */
    boolean add(Disposable d);

    boolean remove(Disposable d);

    boolean delete(Disposable d);
}
