/*
 * Reads and writes single boolean and string settings, and each call opens the preferences file
 * anew.
 */
package com.valletor.convert.viewmodel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values share the "info" preferences file in private mode.
 */
public class SpUtils {
    /**
     * The value is auto-unboxed, so a null Boolean throws a NullPointerException before anything
     * is stored.
     */
    public static void putBoolean(Context cxt, String key, Boolean value) {
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        editor.commit();
    }

    public static boolean getBoolean(Context cxt, String key) {
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("info", Context.MODE_PRIVATE);
        // Missing keys read as false, so an unset flag and a stored false look the same.
        return sharedPreferences.getBoolean(key, false);
    }

    public static void putString(Context cxt, String key, String value) {
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context cxt, String key) {
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("info", Context.MODE_PRIVATE);
        // A missing key yields the empty default rather than null.
        return sharedPreferences.getString(key, "");
    }
}
