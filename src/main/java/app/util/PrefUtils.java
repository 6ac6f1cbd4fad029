/*
 * Static wrapper around one private SharedPreferences file and a shared editor. init must run
 * before any other method, or prefs and editor are null. Each write commits straight away.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.CommonApp;

public class PrefUtils {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static void removeKeys(String... strKeys) {
        for (String key : strKeys) {
            // The commit happens once per key, so each removal is written separately.
            editor.remove(key);
            editor.commit();
        }
    }

    public static boolean containsKey(String strKey) {
        return prefs.contains(strKey);
    }

    public static boolean getBoolean(String strKey, boolean bDefVal) {
        return prefs.getBoolean(strKey, bDefVal);
    }

    public static String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public static void init() {
        // Each call replaces both fields with a fresh preferences object and editor.
        prefs = CommonApp.application.getSharedPreferences("com.example.strangerchat", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static void putBoolean(String key, boolean val) {
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static void putString(String key, String val) {
        editor.putString(key, val);
        editor.commit();
    }
}
