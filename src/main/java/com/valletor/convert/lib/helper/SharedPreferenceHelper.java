/*
 * Reads and writes single values in the app-private preferences file named "info". It uses the
 * context from ApplicationHelper, so callers never pass a Context. Every setter commits
 * synchronously, and every getter falls back to a fixed default (false, 0 or an empty string) when
 * the key is missing.
 */
package com.valletor.convert.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {


    public static void setBoolean(String key, Boolean value) {
        SharedPreferences sharedPreferences= getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,value);
        // commit writes to disk before returning, so a getter called right after sees the new
        // value; commit's success flag is ignored.
        editor.commit();
    }

    public static boolean getBoolean(String key) {
        SharedPreferences sharedPreferences= getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // here; the same applies to getInt and getString.
        return sharedPreferences.getBoolean(key,false);
    }

    public static void setInt(String key, int value) {
        SharedPreferences sharedPreferences= getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public static int getInt(String key) {
        SharedPreferences sharedPreferences= getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key,0);
    }

    public static void setString(String key, String value) {
        SharedPreferences sharedPreferences= getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public static String getString(String key) {
        SharedPreferences sharedPreferences= getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,"");
    }

    /**
     * Every method in this class depends on ApplicationHelper.getContext returning a usable
     * context.
     */
    private static Context getContext(){
        return ApplicationHelper.getContext();
    }
}
