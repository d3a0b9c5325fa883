/*
 * Shows a converted file, whose path arrives in the "filename" extra, and offers delete, rename
 * and share actions on it. After a rename it stores the new absolute path and runs initView again,
 * so the preview and every button act on the renamed file.
 */
package com.valletor.convert.view.activity.transformation;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.valletor.convert.R;
import com.valletor.convert.lib.helper.FileHelper;
import com.valletor.convert.view.fragment.FilePreviewFragment;
import com.valletor.convert.viewmodel.utils.ImmersionUtil;
import com.valletor.convert.viewmodel.utils.LogUtils;

import java.io.File;

public class TransSuccActivity extends AppCompatActivity {
    FilePreviewFragment filePreviewFragment;

    String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_trans_succ);
        ImmersionUtil.all(this);
        fileName= getIntent().getStringExtra("filename");
        LogUtils.show("filename==>"+fileName);
        initView();
    }

    private void initView(){
        // Looked up by tag, so the layout must declare the fragment with "file_preview_fragment".
        filePreviewFragment= (FilePreviewFragment) getSupportFragmentManager().findFragmentByTag("file_preview_fragment");
        filePreviewFragment.setFilePath(fileName);
        findViewById(R.id.ll_trans_succ_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes only when removal completes normally; if the returned
                // future fails, it stays open.
                FileHelper.remove(TransSuccActivity.this,new File(fileName)).thenAccept(file -> {
                    TransSuccActivity.this.finish();
                });
            }
        });

        findViewById(R.id.ll_trans_succ_rename).setOnClickListener(v -> {
            FileHelper.rename(this,new File(fileName)).thenAccept(file -> {
                // Running initView again rebinds all three listeners; setOnClickListener replaces
                // the earlier ones, so clicks are not handled twice.
                fileName=file.getAbsolutePath();
                initView();
            });
        });

        findViewById(R.id.ll_trans_succ_share).setOnClickListener(v -> {
            FileHelper.share(this,new File(fileName));
        });
    }
}
