/*
 * AlertDialog subclass whose single protected constructor passes the context to AlertDialog.
 */
package com.valletor.convert.view.view;

import android.app.AlertDialog;
import android.content.Context;

public class RenameDialog extends AlertDialog {
    protected RenameDialog(Context context) {
        super(context);
    }
}
