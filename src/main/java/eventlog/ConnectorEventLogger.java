package eventlog;

import android.os.Bundle;

import connector.AnalyticsConnector;

/** Logs events to the connector under the Crashlytics origin "clx". */
public final class ConnectorEventLogger implements EventLogger {
    private final AnalyticsConnector connector;

    public ConnectorEventLogger(AnalyticsConnector connector) {
        this.connector = connector;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        // The origin is fixed; callers choose only the event's name and parameters.
        connector.logEvent("clx", name, params);
    }
}
