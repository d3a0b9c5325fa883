/*
 * Formats tagged log messages, but the two-argument show has an empty body, so nothing is printed.
 */
package com.valletor.convert.viewmodel.utils;

import com.alibaba.fastjson.JSON;

public class LogUtils {

    public static final String TAG = "PDF___>";

    public static void show(String msg) {
        show(TAG, msg);
    }

    public static void show(String tag, String msg) {
    }

    public static void e(String fun, Object ...args) {
        // A name without ] gets wrapped in brackets, and each argument is then JSON-serialized
        // into its own message.
        if (fun.indexOf("]") == -1) {
            fun = "[" + fun + "]";
        }
        for (Object o : args) {
            show("[LOG]" + fun + ":" + JSON.toJSONString(o));
        }
    }

}
