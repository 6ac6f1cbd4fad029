package app.util;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ListJoiner {
    public static final ListJoiner INSTANCE;

    private ListJoiner() {
    }

    /**
     * Mask 62 (2+4+8+16+32) keeps defaults for every joinToString argument except the separator,
     * so there is no prefix, postfix or limit.
     */
    public final String join(java.util.List<String> strings, String delimiter) {
        Intrinsics.checkNotNullParameter(strings, "strings");
        Intrinsics.checkNotNullParameter(delimiter, "delimiter");
        return CollectionsKt.joinToString$default(strings, delimiter, null, null, 0, null, null, 62, null);
    }

    static {
        ListJoiner listJoiner = new ListJoiner();
        INSTANCE = listJoiner;
    }
}
