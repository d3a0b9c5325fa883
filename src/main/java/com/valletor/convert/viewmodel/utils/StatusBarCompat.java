/*
 * Finds the platform's status bar height by looking up the dimension's name at run time and
 * returns it in pixels.
 */
package com.valletor.convert.viewmodel.utils;

import android.content.Context;

/**
 * 状态栏高度
 */
public class StatusBarCompat {

    /**
     * 读取系统的 status_bar_height 尺寸，没有时为0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
