/*
 * Shows the about screen: it applies ImmersionUtil, inflates the layout, writes a fixed version
 * label and lets the back image close the activity.
 */
package com.valletor.convert.view.activity.mine;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valletor.convert.R;
import com.valletor.convert.viewmodel.utils.ImmersionUtil;

public class AboutUsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested after super.onCreate but still before setContentView, which the window feature
        // needs.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ImmersionUtil.all(this);
        setContentView(R.layout.activity_about_us);
        initView();
    }

    private void initView() {
        ImageView ivBack = findViewById(R.id.img_about_back);
        TextView tvVersion = findViewById(R.id.tv_about_us_version);
        // Same version text as the constant in MainActivity.checkUpdate.
        tvVersion.setText("版本号: 1.0.1");
        ivBack.setOnClickListener(view -> {
            finish();
        });
    }
}
