/*
 * Produces a device identifier. It reads IMEI slots 0 and 1 through a reflective TelephonyManager
 * call and returns the lexicographically smaller of the two. When the call fails or slot 0 is
 * empty, it uses a random UUID that is generated once and persisted through SpUtils under "imei1".
 */
package com.valletor.convert.viewmodel.utils;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.UUID;

public class DevicesUtils {

    public static String getImei() {
        // This runs before the try, so a null Application from getContext throws out of getImei
        // instead of falling back to getUUID.
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // Looked up reflectively, so a missing method, a permission denial or any other
            // failure lands in the catch and returns the persisted UUID.
            Method method = tm.getClass().getMethod("getImei", int.class);
            String imei1 = (String) method.invoke(tm, 0);
            String imei2 = (String) method.invoke(tm, 1);
            // An empty slot 0 is replaced by the UUID. If slot 1 is then empty too, that
            // replacement value is returned.
            if (imei1 == null || imei1.equals("")) {
                imei1 = getUUID();
            }
            if (imei2 == null || imei2.equals("")) {
                return imei1;
            }
            if (imei1 == null || imei1 == "") {
                return "";
            }
            // With both slots filled, the smaller string wins, so "351" and "352" give "351"
            // whichever slot holds which. This keeps the result independent of slot order.
            return imei1.compareTo(imei2) <= 0 ? imei1 : imei2;
        } catch (Exception e) {
            return getUUID();
        }
    }

    /**
     * The first call saves a random UUID, and later calls return the same value until the stored
     * entry is cleared.
     */
    public static String getUUID() {
        String imei1 = SpUtils.getString(getContext(), "imei1");
        if (imei1 == null || imei1.equals("")) {
            imei1 = UUID.randomUUID().toString();
            SpUtils.putString(getContext(), "imei1", imei1);
        }
        return imei1;
    }

    /**
     * Same two-step reflective lookup as in AppUtils and Client, returning null when both fail.
     */
    public static Application getContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getDeclaredMethod("currentApplication");
            method.setAccessible(true);
            Application application = (Application) method.invoke(null);
            if (application != null) {
                return application;
            }
        } catch (Exception ignored) {
        }
        try {
            Class<?> appGlobals = Class.forName("android.app.AppGlobals");
            Method method = appGlobals.getDeclaredMethod("getInitialApplication");
            method.setAccessible(true);
            Application application = (Application) method.invoke(null);
            if (application != null) {
                return application;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

}
