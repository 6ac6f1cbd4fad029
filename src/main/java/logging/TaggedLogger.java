/*
 * Wraps android.util.Log with a fixed tag and an optional bracketed prefix built from the
 * constructor's extra arguments. The constructor probes once for the lowest level at which the tag
 * is loggable. debug and verbose check that cached level, while info, warn, error and wtf always
 * write.
 */
package logging;

import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import java.util.Locale;

import logtags.LogTag;

public class TaggedLogger {
    private final String prefix;
    private final String tag;

    private final int level;

    public TaggedLogger(@RecentlyNonNull String tag, @RecentlyNonNull String... args) {
        this.prefix = buildMessagePrefix(args);
        this.tag = tag;
        new LogTag(tag);

        int level = Log.VERBOSE;

        // Scans from VERBOSE (2) up to ASSERT (7) and stops at the first loggable level. If none
        // is loggable, the loop leaves 8, so isLoggable is false for every level. For example, a
        // tag set to INFO stores 4 and suppresses debug (3).
        for (;level <= Log.ASSERT; level++) {
            if (Log.isLoggable(this.tag, level)) break;
        }

        this.level = level;
    }

    public void debug(@RecentlyNonNull String msg, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, formatMessage(msg, args));
        }
    }

    public void errorWithCause(@RecentlyNonNull String msg, @RecentlyNonNull Throwable cause, Object... args) {
        Log.e(tag, formatMessage(msg, args), cause);
    }

    public void error(@RecentlyNonNull String msg, Object... args) {
        Log.e(tag, formatMessage(msg, args));
    }

    @RecentlyNonNull
    protected String formatMessage(@RecentlyNonNull String msg, Object... args) {
        // With no arguments the message is used as is, so a literal % in it is not treated as a
        // format specifier.
        String formatMsg = (args == null || args.length <= 0) ? msg : String.format(Locale.US, msg, args);
        return prefix.concat(formatMsg);
    }

    private String buildMessagePrefix(@RecentlyNonNull String[] args) {
        int argc = args.length;
        if (argc == 0) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('[');

            for (int i = 0; i < argc; ++i) {
                String arg = args[i];
                // A length above 1 means something already follows the opening bracket. For
                // example, ("a","b") gives "[a,b] ", but ("","b") gives "[b] " because the empty
                // first entry adds nothing.
                if (builder.length() > 1) {
                    builder.append(",");
                }

                builder.append(arg);
            }

            builder.append("] ");
            return builder.toString();
        }
    }

    public void info(@RecentlyNonNull String msg, Object... args) {
        Log.i(tag, formatMessage(msg, args));
    }

    public boolean isLoggable(int level) {
        return this.level <= level;
    }

    public void verbose(@RecentlyNonNull String msg, Object... args) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(tag, formatMessage(msg, args));
        }
    }

    public void warn(@RecentlyNonNull String msg, Object... args) {
        Log.w(tag, formatMessage(msg, args));
    }

    public void wtfWithCause(@RecentlyNonNull String msg, @RecentlyNonNull Throwable cause, Object... args) {
        Log.wtf(tag, formatMessage(msg, args), cause);
    }

    public void wtf(@RecentlyNonNull Throwable cause) {
        Log.wtf(tag, cause);
    }
}
