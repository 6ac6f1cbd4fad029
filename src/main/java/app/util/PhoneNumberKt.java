package app.util;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class PhoneNumberKt {
    private static Pattern phonePattern;

    /**
     * find() with ^ and $ anchors requires the whole string to match. For example, "01012345678"
     * matches: 010 followed by 8 digits.
     */
    public static final boolean isPhoneNumber(String $this$isPhoneNumber) {
        Intrinsics.checkNotNullParameter($this$isPhoneNumber, "<this>");
        return phonePattern.matcher($this$isPhoneNumber).find();
    }

    /**
     * Returns the default only for null; an empty string is returned unchanged.
     */
    public static final String orDefault(String $this$orDefault, String str) {
        Intrinsics.checkNotNullParameter(str, "defaultStr");
        return $this$orDefault == null ? str : $this$orDefault;
    }

    static {
        Pattern compile = Pattern.compile("^01(?:0|1|[6-9])(\\d{7}|\\d{8})$");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(REG)");
        phonePattern = compile;
    }
}
