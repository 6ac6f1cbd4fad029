/*
 * The same object must also receive the echoed events, or each logEvent waits the full timeout;
 * after the timeout it returns as if the echo had come.
 */
package eventlog;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Logs an event, then waits up to the timeout for the app-exception event "_ae" to come back. */
public final class TimedEventLogger implements EventLogger, EventReceiver {
    private final EventLogger logger;
    private final int timeout;
    private final TimeUnit unit;
    private volatile CountDownLatch echo;

    public TimedEventLogger(EventLogger logger, int timeout, TimeUnit unit) {
        this.logger = logger;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public synchronized void logEvent(String name, Bundle params) {
        // A fresh latch per call; synchronized keeps calls from overlapping, so one latch waits at
        // a time.
        echo = new CountDownLatch(1);
        logger.logEvent(name, params);
        try {
            echo.await(timeout, unit);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it.
            Thread.currentThread().interrupt();
        }
        echo = null;
    }

    @Override
    public void onEvent(String name, Bundle params) {
        CountDownLatch latch = echo;
        if (latch != null && "_ae".equals(name)) latch.countDown();
    }
}
