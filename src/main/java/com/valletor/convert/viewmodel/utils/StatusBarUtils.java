/*
 * Makes an activity's status bar transparent by dropping the translucent flag and letting the
 * window paint the bar itself in a transparent colour.
 */
package com.valletor.convert.viewmodel.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏样式
 */
public class StatusBarUtils {

    /**
     * 状态栏透明，内容保持在状态栏之下
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only takes effect when this flag is set and FLAG_TRANSLUCENT_STATUS is
        // cleared, which is why the steps run in this order.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
