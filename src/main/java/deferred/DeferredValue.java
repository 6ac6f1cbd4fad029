package deferred;

/** A value that may arrive later; the handler runs once it is there. */
public interface DeferredValue<T> {
    /**
     * The handler gets a provider rather than the value itself.
     */
    void whenAvailable(Handler<T> handler);

    interface Handler<T> {
        void handle(ValueProvider<T> provider);
    }
}
