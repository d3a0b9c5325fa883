/*
 * Hosts the three-tab home screen. initView reads the "isShowIndex" extra, tags each radio button
 * with its position and checks the chosen tab. initData then builds the three fragments in tab
 * order and passes them, the radio group and the index to FragmentTabAdapter, then asks the server
 * for the latest Android version and shows an upgrade dialog when that version is newer. The back
 * key runs a two-press exit, guarded by a static flag that a timer clears one second later.
 */
package com.valletor.convert.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.R;
import com.valletor.convert.lib.helper.ApplicationHelper;
import com.valletor.convert.lib.helper.NumberHelper;
import com.valletor.convert.lib.helper.ViewHelper;
import com.valletor.convert.view.base.BaseFragmentActivity;
import com.valletor.convert.view.fragment.MineFragment2;
import com.valletor.convert.view.fragment.TransformationFragment;
import com.valletor.convert.view.fragment.WordFragment;
import com.valletor.convert.viewmodel.adapter.FragmentTabAdapter;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.LogUtils;
import com.valletor.convert.viewmodel.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页，包含底部导航栏
 */
public class MainActivity extends BaseFragmentActivity {
    /**
     * Fragments in tab order: 0 transformation, 1 word, 2 mine, the same order as the radio
     * buttons' position tags.
     */
    private ArrayList<Fragment> list = new ArrayList<>();
    /**
     * Static, so shared by every MainActivity instance; true only between a first back press and
     * the timer reset one second later.
     */
    private static Boolean isExit = false;
    public FragmentTabAdapter fragmentTabAdapter = null;
    private String isShowIndex = "0";
    public RadioGroup mRadioGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtils.setTransparent(this);
        // initView runs first because initData passes mRadioGroup and isShowIndex to the adapter;
        // swapped, the adapter would get a null group and the default index.
        initView();
        initData();
    }

    private void initView() {
        mRadioGroup = findViewById(R.id.rdg_main);
        String isShowIndex = getIntent().getStringExtra("isShowIndex");
        for (int index = 0; index < mRadioGroup.getChildCount(); index++) {
            // Each child is cast to RadioButton, so any other child type throws
            // ClassCastException; the tag is the position as text, e.g. the third button gets "2".
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(index);
            radioButton.setTag(index + "");
        }
        if ("0".equals(isShowIndex)) {
            mRadioGroup.check(R.id.rdb_main_transformation);
            this.isShowIndex = "0";
        } else if ("1".equals(isShowIndex)) {
            mRadioGroup.check(R.id.rdb_main_word);
            this.isShowIndex = "1";
        } else if ("2".equals(isShowIndex)) {
            mRadioGroup.check(R.id.rdb_main_my);
            this.isShowIndex = "2";
        } else {
            mRadioGroup.check(R.id.rdb_main_transformation);
            this.isShowIndex = "0";
        }
    }

    private void initData() {
        TransformationFragment transformationFragment = new TransformationFragment();
        WordFragment wordFragment = new WordFragment();
        MineFragment2 mineFragment = new MineFragment2();
        list.add(transformationFragment);
        list.add(wordFragment);
        list.add(mineFragment);
        fragmentTabAdapter = new FragmentTabAdapter(this, list, R.id.fl_main_tabcontent, mRadioGroup, isShowIndex);
        checkUpdate();
    }

    public void checkUpdate() {
        String version = "1.0.1";
        Client.instance()
                .request("/app/version")
                .thenAccept(result -> {
                    // Reads the "android" object nested under "data" in the response, which must
                    // carry version, url and min_version.
                    JSONObject app = result.getData().getJSONObject("data").getJSONObject("android");
                    LogUtils.e("[test]", app, NumberHelper.parseAppVersion(version), NumberHelper.parseAppVersion(app.getString("version")));
                    // Only a strictly newer server version prompts; "1.0.1" against "1.0.1" parses
                    // to the same value and nothing is shown.
                    if (NumberHelper.parseAppVersion(version) < NumberHelper.parseAppVersion(app.getString("version"))) {
                        // The future's callback may run off the main thread, so the dialog is
                        // built and shown on the UI thread.
                        ApplicationHelper.runOnUiThread(() -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                    .setTitle("发现新的版本" + app.getString("version"))
                                    .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int i) {
                                            di.dismiss();
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString("url")));
                                            startActivity(Intent.createChooser(intent, "Browse with"));
                                        }
                                    })
                                    .setCancelable(false);

                            // The skip button exists only when the built-in version is at least
                            // min_version; below it the non-cancelable dialog offers upgrade
                            // alone.
                            if (NumberHelper.parseAppVersion(version) >= NumberHelper.parseAppVersion(app.getString("min_version"))) {
                                builder.setNegativeButton("跳过", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        di.dismiss();
                                    }
                                });
                            }

                            AlertDialog dialog = builder.create();
                            ViewHelper.addRadius(dialog.getWindow().getDecorView());
                            dialog.show();
                        });
                    }
                });
    }

    /**
     * 返回重写
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, returns false without calling super, so the default Activity
        // key handling never runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * 连续按两次返回退出
     */
    private void exitBy2Click() {
        Timer tExit = null;
        try {
            // Example: presses at 0 ms and 600 ms finish the activity; presses at 0 ms and 1200 ms
            // each show the toast, because the timer has already cleared the flag.
            if ( isExit == false ) {
                // 准备退出
                isExit = true;
                Toast.makeText(this, "连续按两次返回键退出应用", Toast.LENGTH_SHORT).show();
                tExit = new Timer();
                tExit.schedule(new TimerTask() {
                    public void run() {
                        isExit = false;
                    }
                }, 1000); // 1秒后重置退出标记

            } else {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void finish() {
        Log.e("TAG", "退出程序11");
        // Sends the task to the background, then finishes and ends the whole process with
        // System.exit, so any call to finish on this activity, not only the double back press,
        // terminates the app.
        moveTaskToBack(true);
        Log.e("TAG", "退出程序10");
        super.finish();
        Log.e("TAG", "退出程序9");
        System.exit(0);
        Log.e("TAG", "退出程序8");
    }
}
