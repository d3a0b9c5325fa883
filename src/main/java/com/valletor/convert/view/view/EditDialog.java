/*
 * Action dialog for one file, built from the dialog_edit layout and closed by a touch outside it.
 * Callers register callbacks through the setter methods, either before or after the dialog is
 * shown. onCreate inflates the layout, and initView then forwards taps on the delete and rename
 * rows to whichever callbacks are set at tap time. The file passed in is kept on the instance
 * alongside the context.
 */
package com.valletor.convert.view.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.valletor.convert.R;

import java.io.File;

public class EditDialog extends AlertDialog {

    private RelativeLayout rlWordDelete;
    private RelativeLayout rlWordRename;
    private Context mContext;
    private onDeleteOnclickListener onDeleteOnclickListener;
    private onShareOnclickListener onShareOnclickListener;
    private onSquareOnclickListener onSquareOnclickListener;
    private onLookOnclickListener onLookOnclickListener;
    private onRenameOnclickListener onRenameOnclickListener;
    private File file;

    public EditDialog(Context context, int themeResId, File file) {
        super(context, themeResId);
        mContext = context;
        this.file = file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        setCanceledOnTouchOutside(true);

        // initView must run after setContentView, because findViewById returns the rows only once
        // the layout has been inflated.
        initView();
        initData();
    }


    /**
     * 初始化view
     */
    private void initView() {
        rlWordDelete = this.findViewById(R.id.rl_word_delete);
        // The listener field is read when the row is tapped, not when it is wired, so a listener
        // set after the dialog is shown still takes effect; while it is null, a tap does nothing.
        rlWordDelete.setOnClickListener(v -> {
            if (onDeleteOnclickListener != null) {
                onDeleteOnclickListener.onDeleteClick();
            }
        });

        rlWordRename = this.findViewById(R.id.rl_word_rename);
        rlWordRename.setOnClickListener(v -> {
            if (onRenameOnclickListener != null) {
                onRenameOnclickListener.onRenameClick();
            }
        });
    }

    public interface onSquareOnclickListener {
        void onSquareClick();
    }

    public void setOnSquareOnclickListener(onSquareOnclickListener onSquareOnclickListener) {
        this.onSquareOnclickListener = onSquareOnclickListener;
    }

    public interface onDeleteOnclickListener {
        void onDeleteClick();
    }

    /**
     * Replaces any earlier delete listener; passing null turns later delete taps into no-ops.
     */
    public void setOnDeleteOnclickListener(onDeleteOnclickListener onDeleteOnclickListener) {
        this.onDeleteOnclickListener = onDeleteOnclickListener;
    }

    public interface onLookOnclickListener {
        void onLookClick();
    }

    public void setOnLookOnclickListener(onLookOnclickListener onLookOnclickListener) {
        this.onLookOnclickListener = onLookOnclickListener;
    }

    public interface onRenameOnclickListener {
        void onRenameClick();
    }

    /**
     * Replaces any earlier rename listener; passing null turns later rename taps into no-ops.
     */
    public void setOnRenameOnclickListener(onRenameOnclickListener onRenameOnclickListener) {
        this.onRenameOnclickListener = onRenameOnclickListener;
    }

    public interface onShareOnclickListener {
        void onShareClick();
    }

    public void setOnShareOnclickListener(onShareOnclickListener onShareOnclickListener) {
        this.onShareOnclickListener = onShareOnclickListener;
    }


    /**
     * 数据相关
     */
    private void initData() {

    }

}
