/*
 * register replaces the earlier handler; events arriving while none is set are dropped.
 */
package eventlog;

import android.os.Bundle;

import handlers.EventHandler;
import handlers.HandlerRegistry;

/** Passes every received event to the handler registered last. */
public final class HandlerEventReceiver implements HandlerRegistry, EventReceiver {
    private volatile EventHandler handler;

    @Override
    public void register(EventHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(String name, Bundle params) {
        // One read of the volatile field, so the handler checked is the handler called.
        EventHandler h = handler;
        if (h != null) h.handle(name, params);
    }
}
