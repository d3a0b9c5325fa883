/*
 * Shows a centered, lightly dimmed progress dialog with an animated spinner and an optional
 * message. show builds a separate instance with the Custom_Progress theme and the progress_custom
 * layout, then displays it and returns it. setMessage updates the message on a dialog whose layout
 * is already set. The spinner animation starts when the window's focus changes.
 */
package com.valletor.convert.view.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletor.convert.R;

public class CustomProgress extends Dialog {

    public CustomProgress(Context context) {
        super(context);
    }

    public CustomProgress(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Runs on every focus change, whether focus is gained or lost; the spinner's background has to
     * be an AnimationDrawable, or the cast throws.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageView imageView = findViewById(R.id.img_spinner);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    public void setMessage(CharSequence message) {
        // A null or empty message leaves the text view untouched, so a message that show hid with
        // GONE stays hidden.
        if (message != null && message.length() > 0) {
            findViewById(R.id.txt_message).setVisibility(View.VISIBLE);
            TextView txt = findViewById(R.id.txt_message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    public CustomProgress show(Context context, CharSequence message,
                               boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context, R.style.Custom_Progress);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_custom);
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.txt_message).setVisibility(View.GONE);
        } else {
            TextView txt = dialog.findViewById(R.id.txt_message);
            txt.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dim amount ranges from 0 to 1, so 0.2 keeps the background only slightly darkened
        // behind the dialog.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
        return dialog;
    }
}
