/*
 * Shows short toasts centered on screen, from either a literal message or a string resource id.
 */
package com.valletor.convert.viewmodel.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context ctx, String msg) {
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showing(Context ctx, int res) {
        // res must be a string resource id, which the toast looks up itself.
        Toast toast = Toast.makeText(ctx, res, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
