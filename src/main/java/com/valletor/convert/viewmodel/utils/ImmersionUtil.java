/*
 * Makes the status bar translucent and adjusts the content view so the layout either sits below
 * the bar or extends under it. immersion pushes the first content child down and keeps a blank
 * spacer as high as the bar at the top of the content view. all removes such a spacer from the
 * content's parent and turns off system-window fitting.
 */
package com.valletor.convert.viewmodel.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

public class ImmersionUtil {

    public static void immersion(Activity activity) {
        Window window = activity.getWindow();
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusBarHeight = StatusBarCompat.getStatusBarHeight(activity);
        View targetView = contentView.getChildAt(0);
        if (targetView != null) {
            // Assumes the content view hands out FrameLayout params. The margin is only added
            // while it is below the bar height, so a second call does not shift twice: with a 72
            // px bar, a margin of 0 becomes 72, and the next call leaves it.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) targetView.getLayoutParams();
            if (lp != null && lp.topMargin < statusBarHeight && lp.height != statusBarHeight) {
                //预留出系统 View 的空间.
                ViewCompat.setFitsSystemWindows(targetView, false);
                lp.topMargin += statusBarHeight;
                targetView.setLayoutParams(lp);
            }
        }
        targetView = contentView.getChildAt(0);
        // A child exactly as high as the bar is taken to be the spacer from an earlier call.
        if (targetView != null && targetView.getLayoutParams() != null && targetView.getLayoutParams().height == statusBarHeight) {
            //避免 recreate 生成多余的布局
            targetView.setBackgroundColor(targetView.getSolidColor());
        } else {
            //在内容布局顶部添加一个和状态栏等高的空白 View.
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setBackgroundColor(statusBarView.getSolidColor());
            contentView.addView(statusBarView, 0, lp);
        }
    }

    public static void all(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        final ViewGroup contentView = activity.findViewById(android.R.id.content);
        ViewGroup decorView = (ViewGroup) contentView.getParent();
        View statusBarView = decorView.getChildAt(0);
        // Only a first child with exactly the bar's height is treated as a spacer and removed.
        if (statusBarView != null && statusBarView.getLayoutParams() != null && statusBarView.getLayoutParams().height == StatusBarCompat.getStatusBarHeight(activity)) {
            //移除假的 View.
            decorView.removeView(statusBarView);
        }
        if (decorView.getChildAt(0) != null) {
            //不预留系统空间.
            ViewCompat.setFitsSystemWindows(decorView.getChildAt(0), false);
        }
        View view = contentView.getChildAt(0);
        if (view != null) {
            //不预留系统空间，这个会让界面整体上移动一个状态栏的高度.
            ViewCompat.setFitsSystemWindows(view, false);
        }
    }
}
