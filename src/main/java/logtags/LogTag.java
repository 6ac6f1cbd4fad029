package logtags;

/** A log tag, checked against Android's 23-character limit. */
public final class LogTag {
    public LogTag(String tag) {
        // Checked when built, so an overlong tag fails at once rather than when logging.
        if (tag.length() > 23) throw new IllegalArgumentException("tag \"" + tag + "\" is longer than the 23 character maximum");
    }
}
