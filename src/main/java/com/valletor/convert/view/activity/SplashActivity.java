package com.valletor.convert.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valletor.convert.lib.helper.SharedPreferenceHelper;
import com.valletor.convert.lib.helper.ViewHelper;

import java9.util.concurrent.CompletableFuture;

/**
 * Shows the consent dialog until the user agrees, then opens MainActivity on tab 0.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Set by the first requestAgree on this screen.
     */
    private boolean asked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestAgree()
                .thenAccept(o -> {
                    runOnUiThread(() -> {
                        Intent intent = new Intent();
                        intent.setClass(this, MainActivity.class);
                        intent.putExtra("isShowIndex", "0");
                        startActivity(intent);
                    });
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and on every return to the foreground; requestAgree has
        // already asked in onCreate, so neither the check nor the launch repeats.
        requestAgree()
                .thenAccept(o -> {
                    runOnUiThread(() -> {
                        Intent intent = new Intent();
                        intent.setClass(this, MainActivity.class);
                        intent.putExtra("isShowIndex", "0");
                        startActivity(intent);
                    });
                });
    }

    /**
     * Completes with 1 at once if "agree" is already stored, otherwise only when Agree is tapped.
     * Declining ends the process, so the future never completes in that case. A screen asks only
     * once: every later call gets a future that never completes.
     */
    protected CompletableFuture<Object> requestAgree() {
        CompletableFuture<Object> result = new CompletableFuture<>();
        if (asked) {
            return result;
        }
        asked = true;
        if (SharedPreferenceHelper.getBoolean("agree")) {
            result.complete(1);
        } else {
            // The text contains anchor tags. Links only respond to taps because of the movement
            // method set below.
            Spanned spanned = Html.fromHtml("感谢你使用格式全能王App，在您使用本软件过程中，我们可能会对您的部分个人信息进行手机，使用和共享。请您仔细阅读 <a href='http://www.app-vendor.example/xieyi.html'>《用户协议》</a> 与 <a href='http://www.app-vendor.example/policy.html'>《隐私政策》</a> ，并确定完全了解我们对您个人信息的处理规则。如您同意《用户协议》 与 《隐私政策》与隐私政策，请点击同意，开始使用格式全能王app，我们会尽全力保护您的个人信息安全。");
            TextView textView = new TextView(this);
            textView.setText(spanned);
            textView.setPadding(50, 50, 50, 50);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("格式全能王App用户协议与隐私政策")
                    .setView(textView)
                    .setCancelable(false)
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            // Stored before completing, so later launches skip the dialog.
                            SharedPreferenceHelper.setBoolean("agree", true);
                            result.complete(1);
                        }
                    })
                    .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            System.exit(0);
                        }
                    })
                    .create();

            ViewHelper.addRadius(dialog);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            dialog.show();
        }
        return result;
    }
}
