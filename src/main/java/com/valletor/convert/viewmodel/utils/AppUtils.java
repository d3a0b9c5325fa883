/*
 * Static helpers for posting work to the main thread, checking phone numbers, testing strings and
 * collections for null or empty, taking file names and extensions from paths, formatting byte
 * counts, and finding the running Application by reflection.
 */
package com.valletor.convert.viewmodel.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AppUtils {

    public static void runOnUiThread(Runnable runnable){
        // Always posts to the main looper, even when called on the main thread, so the runnable
        // runs later rather than inline.
        new Handler(Looper.getMainLooper()).post(() -> runnable.run());
    }
    public static boolean judgePhoneNums(String phoneNums){
        // The length check runs first, so a null argument reaches str.isEmpty() in isMatchLength
        // and throws NullPointerException before isMobileNO's null check is reached.
        return isMatchLength(phoneNums,11)  && isMobileNO(phoneNums);
    }
    private final static String SERVER = "server";

    public static boolean isServer(String name) {
        return !TextUtils.isEmpty(name) && name.equals(SERVER);
    }
    public static boolean isMatchLength(String str,int length){

        if(str.isEmpty()){
            return false;
        }else{
            if(str.length() == length){
                return true;
            }else {
                return false;
            }
        }
    }
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        // Matches exactly 11 digits: a 1, then one of 3, 5, 7, 8 or 9, then nine more digits. For
        // example "13812345678" matches and "12812345678" does not.
        return mobiles.matches("[1][37589]\\d{9}");
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(String text) {
        // True for null or length 0; a whitespace-only string such as " " counts as not empty.
        return !(text != null && text.length() >= 1);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * The String branch is checked before List, Map and Collection. A null argument matches no
     * instanceof test and falls to the last branch, which returns true. Any other non-null object
     * returns false.
     */
    public static boolean isEmpty(Object object) {
        if (object instanceof String) {
            return isEmpty((String) object);
        } else if (object instanceof List<?>) {
            return object == null || ((List) object).isEmpty();
        } else if (object instanceof Map<?, ?>) {
            return object == null || ((Map) object).isEmpty();
        } else if (object instanceof Collection<?>) {
            return object == null || ((Collection) object).isEmpty();
        } else {
            return object == null;
        }
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }



    public static String getFileName(String filePath){
        String fileName = "";
        // Returns the text after the last '/': "/a/b.txt" gives "b.txt", "/a/" gives "", and a
        // path with no slash gives null.
        int idx = filePath.lastIndexOf("/");

        if(idx != -1){
            fileName = filePath.substring(idx+1,filePath.length());
            return fileName;
        }else{
            return null;
        }
    }

    /**
     * Tries ActivityThread.currentApplication first, then AppGlobals.getInitialApplication. Any
     * exception is swallowed, so the result is null when both fail.
     */
    public static Application getContext() {
        Application application = null;
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentApplication");
            method.setAccessible(true);
            application = (Application) method.invoke(null);
        } catch (Exception ignored) {
        }
        if (application != null) {
            return application;
        }
        try {
            Method method = Class.forName("android.app.AppGlobals").getDeclaredMethod("getInitialApplication");
            method.setAccessible(true);
            application = (Application) method.invoke(null);
        } catch (Exception ignored) {
        }
        return application;
    }

    public static String readableFileSize(long size) {
        // Zero and negative sizes return "0" with no unit.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups is floor(log base 1024 of size). For 1536: 3.186 / 3.010 ≈ 1.06, giving 1,
        // and 1536 / 1024 = 1.5, which prints "1.5 KB". units covers indexes 0 to 4, which means
        // sizes below 1024^5.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static String getFileNameType(String reString) {
        // Returns the last dot-separated piece of the trimmed name: "a.tar.gz" gives "gz". "a."
        // also gives "", because split drops trailing empty strings and leaves one element.
        String[] rep =  reString.trim().split("\\.");
        if (rep.length < 2) {
            return "";
        }
        return rep[rep.length - 1];
    }
}
