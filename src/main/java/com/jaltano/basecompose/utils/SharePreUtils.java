/*
 * Static wrapper over one private SharedPreferences file named "bn_data", sharing a single Editor.
 * init must run before any other method, because until then both static fields are null. Getters
 * fall back to "", 0 or false for missing keys.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtils {
    private static final String SHAREPER_NAME = "bn_data";
    private static SharedPreferences mSharedPreferences = null;
    private static SharedPreferences.Editor editor;

    /**
     * Only the first call opens the file; later calls with any Context are ignored.
     */
    public static void init(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SHAREPER_NAME, Context.MODE_PRIVATE);
            // The same Editor is reused by every put and remove call.
            editor = mSharedPreferences.edit();
            editor.apply();
        }
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public static void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public static void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public static String getObject(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public static void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * Stores "" instead of removing the key; getString returns "" either way, but the key remains
     * in the file.
     */
    public static void deleteKey(String key) {
        putString(key, "");
    }
}
