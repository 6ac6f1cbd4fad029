/*
 * Handles a named event with its Bundle; HandlerEventReceiver forwards events here.
 */
package handlers;

import android.os.Bundle;

public interface EventHandler {
    void handle(String name, Bundle params);
}
