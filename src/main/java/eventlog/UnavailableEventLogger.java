package eventlog;

import android.os.Bundle;

import diagnostics.Logger;

/** Drops events while no analytics connector is there. */
public final class UnavailableEventLogger implements EventLogger {
    @Override
    public void logEvent(String name, Bundle params) {
        // The event is dropped; only a debug line records it.
        Logger.getLogger().debug("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
