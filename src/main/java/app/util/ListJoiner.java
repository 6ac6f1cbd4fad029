package app.util;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ListJoiner {
    public static final ListJoiner INSTANCE;

    private ListJoiner() {
    }

    /**
     * Every joinToString argument but the separator keeps its default, so there is no prefix,
     * postfix or limit.
     */
    public final String join(java.util.List<String> strings, String delimiter) {
        Intrinsics.checkNotNullParameter(strings, "strings");
        Intrinsics.checkNotNullParameter(delimiter, "delimiter");
        return CollectionsKt.joinToString(strings, delimiter, "", "", -1, "...", null);
    }

    static {
        INSTANCE = new ListJoiner();
    }
}
