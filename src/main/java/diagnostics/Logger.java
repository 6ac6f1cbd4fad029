/*
 * Holds one TaggedLogger, created once and returned by every getLogger call.
 */
package diagnostics;

import logging.TaggedLogger;

/** The shared Crashlytics log. */
public final class Logger {
    private static final TaggedLogger LOGGER = new TaggedLogger("FirebaseCrashlytics");

    public static TaggedLogger getLogger() {
        return LOGGER;
    }
}
