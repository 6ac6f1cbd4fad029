package app.util;

import android.text.TextUtils;

public abstract class StringUtils {

    // if strings is null or empty then return empty else return strings as is.
    public static String emptyIfBlank(String strings) {
        return isAnyEmpty(strings) ? "" : strings;
    }
    // if a null or empty string exists return true.
    public static boolean isAnyEmpty(String... strings) {
        for (String str : strings) {
            if (TextUtils.isEmpty(str))
                return true;
        }

        return false;
    }

    /**
     * False for no arguments or if any string is empty. One non-empty string is equal to itself.
     */
    public static boolean allEqual(String... strings) {
        if (strings.length == 0 || isAnyEmpty(strings))
            return false;

        String first = strings[0];

        for (String str : strings) {
            if (!first.equals(str))
                return false;
        }

        return true;
    }
}
