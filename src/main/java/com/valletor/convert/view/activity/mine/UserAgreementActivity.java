/*
 * Shows either the user agreement or the privacy policy in a WebView. The "tab" extra picks which
 * one, and the page loaded is the URL the agreement endpoint returns under that key.
 */
package com.valletor.convert.view.activity.mine;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.valletor.convert.R;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.ImmersionUtil;
import com.valletor.convert.viewmodel.utils.LogUtils;

public class UserAgreementActivity extends AppCompatActivity {

    private ImageView ivBack;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Here the window feature and immersion setup run before super.onCreate. The feature
        // request only has to come before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ImmersionUtil.all(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initView();
        initData();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_agreeent_back);
        ivBack.setOnClickListener(view -> finish());
        webView = findViewById(R.id.webview_agreement);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    private void initData() {
        // "0" selects the privacy policy, as both callers send it. Any other value, including a
        // missing extra, selects the user agreement.
        String type = "0".equals(getIntent().getStringExtra("tab")) ?  "privacy" : "user";
        Client.instance().request("/member/user/agreement").thenAccept(result -> {
            // loadUrl must run on the UI thread, so reading data.<type> from the response and
            // loading it both happen inside this block.
            runOnUiThread(() -> {
                String url = result.getData().getJSONObject("data").getString(type);
                LogUtils.e("[url]", type, url);
                webView.loadUrl(url);
            });
        });
    }

}
