package handlers;

/** Accepts handlers and never calls them. */
public final class NoOpHandlerRegistry implements HandlerRegistry {
    /**
     * Nothing is kept, so registering here has no effect.
     */
    @Override
    public void register(EventHandler handler) {}
}
