package connector;

import android.os.Bundle;

/** The analytics service: logs events under an origin and reports them to registered listeners. */
public interface AnalyticsConnector {
    /** Null when the origin cannot be registered. */
    Handle registerListener(String origin, Listener listener);

    void logEvent(String origin, String name, Bundle params);

    /**
     * Receives the events the connector reports, each as an int id with a Bundle of extras.
     */
    interface Listener {
        void onMessage(int id, Bundle extras);
    }

    interface Handle {}
}
