/*
 * Shows the contact screen layout with the same immersive, title-less setup as the other screens
 * here; initView is empty, so no view is wired up.
 */
package com.valletor.convert.view.activity.mine;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.valletor.convert.R;
import com.valletor.convert.viewmodel.utils.ImmersionUtil;

public class ContactUsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ImmersionUtil.all(this);
        setContentView(R.layout.activity_contact_us);
        initView();
    }

    private void initView() {

    }
}
