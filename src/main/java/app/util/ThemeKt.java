/*
 * Sets the app-wide AppCompat night mode from a ThemeMode passed in or, when none is given, from
 * the mode name stored under theme.mode, with LIGHT as the default.
 */
package app.util;

import androidx.appcompat.app.AppCompatDelegate;

import kotlin.jvm.internal.Intrinsics;

import kr.pelvara.common.utils.ThemeMode;

public final class ThemeKt {

    /**
     * Default-argument bridge; bit 1 of mask means the mode was omitted and is read from preferences.
     */
    public static void applyTheme$default(ThemeMode themeMode, int mask, Object marker) {
        if ((mask & 1) != 0) {
            themeMode = null;
        }
        applyTheme(themeMode);
    }
    public static final void applyTheme(ThemeMode mode) {
        ThemeMode themeMode;
        if (mode == null) {
            String stored = PrefUtils.getString("theme.mode", ThemeMode.LIGHT.name());
            Intrinsics.checkNotNullExpressionValue(stored, "getString(SrPreference.T…E_MODE, Theme.LIGHT.name)");
            // valueOf throws IllegalArgumentException if the stored text is not a constant name.
            themeMode = ThemeMode.valueOf(stored);
        } else {
            themeMode = mode;
        }
        // DEFAULT is handled like LIGHT and turns night mode off; any other constant leaves the
        // current mode unchanged.
        switch (themeMode) {
            case DEFAULT:
            case LIGHT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                return;
            case DARK:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                return;
            default:
                return;
        }
    }
}
