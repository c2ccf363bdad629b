/*
 * Small static helpers: three plain string builders and putInt, which writes one int to AppPrefs'
 * SharedPreferences with apply, so the in-memory value changes at once while the disk write
 * happens asynchronously.
 */
package app.util;

import android.content.SharedPreferences;

import app.billing.AppPrefs;

/**
 * String joining helpers and an int writer for the "UserInfo" preferences.
 */
public class KeyValueStore {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatPair(String a, String b) {
        return a + b;
    }
}
