/*
 * Gives views a white rounded background and shows a centered custom toast built from the
 * application context. addRadius is the shared styling step, which the file and permission dialogs
 * also apply to their decor view.
 */
package com.valletor.convert.lib.helper;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ViewHelper {

    public static void toast(String text) {
        Application context = ApplicationHelper.getContext();
        // Building the toast from the application context lets it be shown without an Activity.
        Toast toast = new Toast(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView t = new TextView(context);
        t.setText(text);
        layout.addView(t);
        addPadding(layout);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static void addPadding(View view) {
        addRadius(view);
        // Padding is set after the background because setBackground can replace a view's padding
        // with the drawable's own.
        view.setPadding(50,50,50,50);
    }

    public static View addRadius(View view) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        int frameWidth = 5;
        // The corner radius is 5 × 5 = 25 px, with a 5 px white stroke over a white fill, so the
        // border blends into the fill.
        gradientDrawable.setCornerRadius(5f * frameWidth);
        gradientDrawable.setColor(Color.parseColor("#ffffff"));
        int frameColor = Color.parseColor("#ffffff");
        gradientDrawable.setStroke(frameWidth, frameColor);
        view.setBackground(gradientDrawable);
        return view;
    }

    public static Dialog addRadius(Dialog dialog) {
        // The dialog's window must already exist, so call this after create(), as PermissionHelper
        // does.
        addRadius(dialog.getWindow().getDecorView());
        return dialog;
    }
}
