/*
 * Logs a user in by SMS code. A TextWatcher enables the get-code and login buttons only while the
 * phone field holds 11 characters; get-code checks the number, asks "/member/user/sendCode", and
 * on success moves focus to the code field and starts a 60-second countdown on the button. Login
 * checks both fields and the agreement checkbox, asking through a dialog when it is unchecked,
 * then loginByCode stores the returned access token in Client, sets result code 3 and finishes.
 * The two policy texts open UserAgreementActivity with a "tab" extra.
 */
package com.valletor.convert.view.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valletor.convert.R;
import com.valletor.convert.viewmodel.utils.AppUtils;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.ImmersionUtil;
import com.valletor.convert.viewmodel.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView tvGetSmsCode;//获取短信验证码
    private EditText edtPhoneNumber;//手机号
    private EditText edtSmsCode;//短信验证码
    private TextView tvLogin;//登录按钮
    private boolean isSelected=false;
    private ImageView ivBack;//返回按钮
    private TextView tvPrivacyPolicy;//隐私政策
    private TextView tvUserAgreement;//用户协议
    private LinearLayout cb;
    private CheckBox cbLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ImmersionUtil.all(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
    }

    private void initView() {
        edtPhoneNumber=findViewById(R.id.edt_login_phoneNum);
        edtSmsCode=findViewById(R.id.edt_login_sms_code);
        tvGetSmsCode=findViewById(R.id.tv_login_get_code);
        tvLogin=findViewById(R.id.tv_login_commit);
        cb=findViewById(R.id.cb);
        cbLogin=findViewById(R.id.cb_login);
        cbLogin.setOnCheckedChangeListener(this);
        // Focuses the phone field on start so typing can begin at once.
        focusAndInput(edtPhoneNumber);

        tvPrivacyPolicy=findViewById(R.id.txt_privacy_policy);
        tvUserAgreement=findViewById(R.id.txt_user_agreement);
        tvPrivacyPolicy.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        // setOnClickListener also makes a view clickable, so both buttons stay clickable until the
        // first edit of the phone field runs the watcher below; the empty checks in onClick cover
        // that window.
        tvGetSmsCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        ivBack=findViewById(R.id.iv_login_back);
        ivBack.setOnClickListener(this);
        edtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the length is checked here: 11 characters enables both buttons, 10 or 12
                // disables them; whether they form a valid number is decided by
                // AppUtils.judgePhoneNums on tap.
                if (editable.length()==11){
                    tvGetSmsCode.setBackground(LoginActivity.this.getDrawable(R.drawable.tv_get_code_border_1));
                    tvGetSmsCode.setTextColor(getResources().getColor(R.color.white));
                    tvGetSmsCode.setClickable(true);
                    tvLogin.setBackground(LoginActivity.this.getDrawable(R.drawable.tv_get_code_border_1));
                    tvLogin.setTextColor(getResources().getColor(R.color.white));
                    tvLogin.setClickable(true);
                }else {
                    tvGetSmsCode.setBackground(LoginActivity.this.getDrawable(R.drawable.tv_get_code_border));
                    tvGetSmsCode.setTextColor(getResources().getColor(R.color.text_color_9));
                    tvGetSmsCode.setClickable(false);
                    tvLogin.setBackground(LoginActivity.this.getDrawable(R.drawable.tv_get_code_border));
                    tvLogin.setTextColor(getResources().getColor(R.color.text_color_9));
                    tvLogin.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Read on every click, including back and the policy links, since one handler serves all
        // views.
        String phoneNumber = edtPhoneNumber.getText().toString();
        String smsCode = edtSmsCode.getText().toString();
        Intent intent;
        switch (view.getId()){
            case R.id.iv_login_back:
                finish();
                break;
            case R.id.txt_privacy_policy:
                 // Privacy policy opens with tab "0", the user agreement with tab "1".
                 intent=new Intent(this, UserAgreementActivity.class);
                intent.putExtra("tab", "0");
                startActivity(intent);
                break;
            case R.id.txt_user_agreement:
                intent=new Intent(this,UserAgreementActivity.class);
                intent.putExtra("tab", "1");
                startActivity(intent);
                break;
            case R.id.tv_login_get_code:
                // Empty input is caught before the format check, so each case gets its own toast.
                if (phoneNumber.isEmpty()){
                    ToastUtils.showing(this, R.string.please_enter_your_mobile_phone_first);
                }else if (!AppUtils.judgePhoneNums(phoneNumber)){
                    ToastUtils.showing(this,R.string.the_format_of_your_mobile_phone_number_is_incorrect);
                }else {
                    // Runs only when the send request completes normally; the callback is moved to
                    // the UI thread because it touches views.
                    getSmsCode(phoneNumber).thenAccept(result -> {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                focusAndInput(edtSmsCode);
                                // 60000 ms in 1000 ms steps; the first tick comes almost at once
                                // and integer division sets the label, e.g. 59999 ms left shows
                                // 59.
                                MyCountDownTimer timer = new MyCountDownTimer(60000, 1000);
                                timer.start();
                            }
                        });
                    });
                }
                break;
            case R.id.tv_login_commit:
                if (phoneNumber.isEmpty()){
                    ToastUtils.showing(this,R.string.please_enter_your_mobile_phone_first);
                }else if (smsCode.isEmpty()){
                    ToastUtils.showing(this,R.string.sms_code_is_empty);
                }else if (!cbLogin.isChecked()){
                    new AlertDialog.Builder(this)
                            .setTitle("用户协议与隐私政策")
                            .setMessage(R.string.is_agree)
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("同意并登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    cbLogin.setChecked(true);
                                    loginByCode(phoneNumber, smsCode);
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                }else {
                    loginByCode(phoneNumber, smsCode);
                }
                break;
        }
    }
    /**
     * Non-static inner class, so it drives the get-code view of the enclosing activity directly.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Reset to unclickable on every tick, so if editing the phone field re-enables the
            // button mid-countdown, it stays clickable for at most one second.
            tvGetSmsCode.setClickable(false);
            tvGetSmsCode.setText(millisUntilFinished / 1000 + "秒后可重发");
            tvGetSmsCode.setBackground(LoginActivity.this.getDrawable(R.drawable.textview_border3));
        }

        @Override
        public void onFinish() {
            // Restores the label and border and unlocks the button once the 60 seconds run out.
            tvGetSmsCode.setText(R.string.get_code);
            tvGetSmsCode.setBackground(LoginActivity.this.getDrawable(R.drawable.textview_border));
            tvGetSmsCode.setClickable(true);
        }
    }
    /**
     * Returns the Client future so the caller can chain the countdown onto a successful send.
     */
    private CompletableFuture<Client.Result> getSmsCode(String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        return Client.instance().request("/member/user/sendCode", map, new Client.Option().setSuccessMessage("验证码发送成功"));
    }

    private  void loginByCode(String mobile,String code){
        Map<String,String> map=new HashMap<>();
        map.put("mobile",mobile);
        map.put("code",code);
        Client.instance()
                .request("/member/user/loginByCode",map,new Client.Option().setSuccessMessage("登录成功"))
                .thenAccept(result -> {
                    // Expects access_token inside the "data" object of the response; the token is
                    // stored before the result is set and the screen closes.
                    Client.instance().setToken(result.getData().getJSONObject("data").getString("access_token"));
                    // Result code 3 is what this screen reports back to an activity that started
                    // it for a result.
                    setResult(3);
                    finish();
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked){
            isSelected=true;
        }else {
            isSelected=false;
        }
    }

    private void initData() {
    }
    /**
     * Focuses the view and toggles the soft keyboard: shown implicitly if hidden, hidden if it was
     * shown implicitly, so a second call with the keyboard up can close it.
     */
    protected void focusAndInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY
        );
    }
}
