/*
 * Takes an EventHandler to receive events; implementations may keep or ignore it.
 */
package handlers;

public interface HandlerRegistry {
    void register(EventHandler handler);
}
