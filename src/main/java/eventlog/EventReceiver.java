/*
 * Receives named events with their Bundle, as TimedEventLogger and HandlerEventReceiver do.
 */
package eventlog;

import android.os.Bundle;

public interface EventReceiver {
    void onEvent(String name, Bundle params);
}
