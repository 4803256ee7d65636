/*
 * Each call opens the named private SharedPreferences file and reads or writes a single key. The
 * put and get overloads forward to the typed String and int methods. Writes use apply, so a get
 * right after a put already sees the new value, while the disk write happens later.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in the SharedPreferences file named by prefsName.
 */
public class PrefsUtils {

    private static SharedPreferences prefs(Context context, String prefsName) {
        // getSharedPreferences returns the same cached instance for a given name, so opening it on
        // every access costs only a lookup.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        // apply returns before the disk write and reports no failure, unlike commit, which blocks
        // and returns a boolean.
        prefs(context, prefsName).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String prefsName, String key, String defValue) {
        // defValue comes back when the key is missing. A key stored with another type makes
        // getString throw ClassCastException.
        return prefs(context, prefsName).getString(key, defValue);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        prefs(context, prefsName).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String prefsName, String key, int defValue) {
        // getInt likewise throws ClassCastException when the key holds a String, such as one
        // written by putString.
        return prefs(context, prefsName).getInt(key, defValue);
    }

    public static void putLong(Context context, String prefsName, String key, long value) {
        prefs(context, prefsName).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String prefsName, String key, long defValue) {
        return prefs(context, prefsName).getLong(key, defValue);
    }

    /**
     * The overload is chosen by the value's static type: put(ctx, "p", "k", 5) stores an int,
     * while put(ctx, "p", "k", "5") stores a String. The matching get must be used to read it
     * back.
     */
    public static void put(Context context, String prefsName, String key, String value) {
        putString(context, prefsName, key, value);
    }

    public static void put(Context context, String prefsName, String key, int value) {
        putInt(context, prefsName, key, value);
    }

    public static String get(Context context, String prefsName, String key, String defValue) {
        return getString(context, prefsName, key, defValue);
    }

    public static int get(Context context, String prefsName, String key, int defValue) {
        return getInt(context, prefsName, key, defValue);
    }
}
