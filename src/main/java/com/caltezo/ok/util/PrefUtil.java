/*
 * Keeps settings in the app's private SharedPreferences files. Every call looks its file up
 * through the application context. Writes go through one typed put that removes the key on null
 * and saves with apply, and reads come back either typed or as the raw stored object. Keys written
 * without a file name go to the default file, so the file-taking overloads only see them when
 * given that same name.
 */
package com.caltezo.ok.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltezo.ok.base.BaseApplication2;

/**
 * Key-value settings in SharedPreferences: the default file, or a named one.
 */
public final class PrefUtil {

    private static final String DEFAULT_FILE = "app";

    /**
     * The file is looked up again on every call and is not cached here.
     */
    private static SharedPreferences prefs(String file) {
        return BaseApplication2.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        put(key, value, DEFAULT_FILE);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under its own type; null removes the key.
     */
    public static void put(String key, Object value, String file) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as a Double or Short, is kept as its toString text and reads
            // back as a String; 2.5d is stored as "2.5".
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after this in the same process already sees the value.
        editor.apply();
    }

    /**
     * The stored value, or defaultValue when the key is missing.
     */
    public static Object get(String key, Object defaultValue) {
        // getAll keeps each value's stored type, so callers cast the result. A key holding a
        // String returns that String even when defaultValue is a Boolean.
        Object value = prefs(DEFAULT_FILE).getAll().get(key);
        return value == null ? defaultValue : value;
    }

    public static String getString(String key) {
        return getString(key, DEFAULT_FILE);
    }

    public static String getString(String key, String file) {
        // Returns null when the key is missing.
        return prefs(file).getString(key, null);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, DEFAULT_FILE);
    }

    public static boolean getBoolean(String key, boolean defaultValue, String file) {
        return prefs(file).getBoolean(key, defaultValue);
    }

    public static void remove(String key, String file) {
        prefs(file).edit().remove(key).apply();
    }
}
