package kr.pelvara.common.utils;

/**
 * Three theme choices; DEFAULT is a separate value from LIGHT and DARK, not an alias for either.
 */
public enum ThemeMode {
    /**
     * Light theme.
     */
    LIGHT,

    /**
     * Dark theme.
     */
    DARK,

    /**
     * Default theme.
     */
    DEFAULT;
}
