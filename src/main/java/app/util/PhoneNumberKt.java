/*
 * Checks mobile numbers against one precompiled pattern and offers a null-to-default string
 * helper.
 */
package app.util;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class PhoneNumberKt {
    private static Pattern phonePattern;

    public static final boolean isPhoneNumber(String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        return phonePattern.matcher(text).find();
    }

    public static final String orDefault(String value, String defaultStr) {
        Intrinsics.checkNotNullParameter(defaultStr, "defaultStr");
        return value == null ? defaultStr : value;
    }

    static {
        // Digits only: 01, then 0, 1 or 6-9, then 7 or 8 digits; the anchors make find() a full
        // match, so "01012345678" passes but dashes fail.
        Pattern pattern = Pattern.compile("^01(?:0|1|[6-9])(\\d{7}|\\d{8})$");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(REG)");
        phonePattern = pattern;
    }
}
