/*
 * Lenient string-to-number conversions plus an app version encoder, each returning 0 when the
 * input is rejected.
 */
package com.valletor.convert.lib.helper;

public class NumberHelper {

    public static float toFloat(String str) {
        // isNumeric only checks that every character is a digit or a dot, so a sign, as in -1, or
        // an exponent gives 0.
        if (str == null || !isNumeric(str)) {
            return 0;
        }

        // isNumeric also passes an empty string and several dots, which Float rejects.
        try {
            return Float.valueOf(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(String str) {
        // Truncates toward zero, so "3.9" gives 3.
        return (int) toFloat(str);
    }

    public static long parseAppVersion(String version) {
        String[] versions = version.split("\\.");
        // Anything but three plain numbers, as in 1.0 or 1.0.1-beta, gives 0.
        if (!version.matches("\\d+\\.\\d+\\.\\d+")) {
            return 0;
        }

        long major = Long.valueOf(versions[0]);
        long minor = Long.valueOf(versions[1]);
        long patch = Long.valueOf(versions[2]);

        // Packs three fields into one comparable number: 1.2.3 gives 1000000 + 2000 + 3 = 1002003.
        // The ordering holds only while minor and patch stay below 1000.
        return major * 1000l * 1000l + minor * 1000l + patch;
    }


    public static boolean isNumeric(CharSequence str) {
        final int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isDigit(str.charAt(i)) && (str.charAt(i) != '.')) {
                return false;
            }
        }
        return true;
    }
}
