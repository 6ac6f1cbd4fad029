/*
 * Takes a named event with its Bundle of parameters for logging.
 */
package eventlog;

import android.os.Bundle;

public interface EventLogger {
    void logEvent(String name, Bundle params);
}
