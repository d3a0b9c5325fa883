/*
 * Sends user feedback: tapping the commit text posts the content and contact fields to
 * "/index/feeback" through the shared Client with a thank-you success message, and the back image
 * finishes the activity.
 */
package com.valletor.convert.view.activity.mine;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valletor.convert.R;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.ImmersionUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends AppCompatActivity {
    private ImageView ivFeedBack;//返回按钮
    private EditText edtFeedBackContact;//手机号或邮箱
    private EditText edtFeedBackContent;//反馈内容
    private TextView tvCommit;//提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ImmersionUtil.all(this);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        ivFeedBack=findViewById(R.id.img_feed_back);
        ivFeedBack.setOnClickListener(view -> finish());
        edtFeedBackContact=findViewById(R.id.edt_feedback_contact);
        edtFeedBackContent=findViewById(R.id.edt_feedback_content);
        tvCommit=findViewById(R.id.tv_feedback_commit);
        // Both fields are read at tap time and sent as typed, so empty text goes out as empty
        // strings.
        tvCommit.setOnClickListener(view -> {
            String content = edtFeedBackContent.getText().toString();
            String contact=edtFeedBackContact.getText().toString();
            Map<String,String> map=new HashMap<>();
            map.put("content",content);
            map.put("contact",contact);
            // Nothing is chained on the returned future, so the screen stays open after sending
            // and each tap sends again.
            Client.instance()
                    .request("/index/feeback", map, new Client.Option()
                    .setSuccessMessage("我们已经收到，感谢您宝贵的建议"));
        });
    }
}
