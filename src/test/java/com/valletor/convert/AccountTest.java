/*
 * Robolectric tests of start-up consent, the update prompt, the mine tab, and login and logout,
 * run against a local HTTP server. Each test begins logged out. Tests drive real activities and
 * use TestSupport.waitUntil to wait for asynchronous requests to update the views. They then check
 * views, toasts, dialogs and the intents that were started. A second helper, Grants, changes an
 * account on the server directly so that VIP screens can be reached.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.view.activity.MainActivity;
import com.valletor.convert.view.activity.SplashActivity;
import com.valletor.convert.view.activity.mine.LoginActivity;
import com.valletor.convert.view.activity.mine.VipCenterActivity;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.Grants;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private MainActivity main;
    private View mine;

    @Before
    public void loggedOut() {
        // Starts or reuses the server, then clears the shared Client token so no login carries
        // over from an earlier test.
        TestSupport.server();
        Client.instance().setToken("");
    }

    private TextView mineText(int id) {
        return mine.findViewById(id);
    }

    private void openMine(String name) {
        // isShowIndex "2" makes MainActivity's FragmentTabAdapter show the third tab first, added
        // under tag "2", which the next line looks up.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isShowIndex", "2")).setup().get();
        mine = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        // Waits until the name shows the expected value and the logout entry matches it: hidden
        // for the "点击登录" placeholder, visible for a logged-in number.
        TestSupport.waitUntil("mine tab", () -> name.equals(mineText(R.id.tv_mine_name).getText().toString())
                && mineText(R.id.tv_mine_logout).getVisibility() == (name.equals("点击登录") ? View.GONE : View.VISIBLE));
    }

    /**
     * Clicks the view and returns the class name of the activity it started;
     * getNextStartedActivity also consumes that intent, and if nothing was started the chained
     * call throws NullPointerException.
     */
    private String opened(Activity from, int id) {
        from.findViewById(id).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void agreeingIsRememberedSoSplashThenOpensMainWhoseFirstBackOnlyHints() {
        // On the first splash start, consent is asked in a dialog, and accepting it is expected to
        // be stored.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(0);

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.settle(100);
        // assertSame proves the second splash start created no new consent dialog and went
        // straight on to MainActivity.
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A single back press only shows the hint toast and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("连续按两次返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /**
     * Writes version and min_version into the server's app.android data before MainActivity
     * starts, and returns the dialog that was latest beforehand so callers can detect a new one.
     */
    private AlertDialog startMain(String version, String minVersion) {
        JSONObject android = TestSupport.server().data().getJSONObject("app").getJSONObject("android");
        android.put("version", version);
        android.put("min_version", minVersion);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return before;
    }

    private AlertDialog updateDialog(String version, String minVersion) {
        AlertDialog before = startMain(version, minVersion);
        // Waits until some dialog other than the one recorded before start has appeared.
        TestSupport.waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerServerVersionOffersTheUpgradeAndSkipOnlyFromMinVersion() {
        // Three cases together: a higher server version prompts, skip is offered while the app
        // still meets min_version (1.0.1 here), skip is hidden once min_version rises to 1.0.2,
        // and server version 1.0.1 prompts nothing.
        AlertDialog dialog = updateDialog("1.0.2", "1.0.1");
        assertEquals("发现新的版本1.0.2", shadowOf(dialog).getTitle().toString());
        assertEquals("跳过", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(0);
        // Upgrading opens a chooser that wraps an ACTION_VIEW of the download page on the local
        // server.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18473/pages/download.html", view.getDataString());

        dialog = updateDialog("1.1.0", "1.0.2");
        assertEquals("发现新的版本1.1.0", shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // With no newer version, the latest dialog after waiting is still the forced-update one
        // from the previous case.
        startMain("1.0.1", "1.0.0");
        TestSupport.settle(500);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutALoginTheMineTabOffersLoginEverywhere() {
        openMine("点击登录");
        assertEquals("剩余转换卡:0", mineText(R.id.tv_mime_point_no_vip).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_mine_is_vip).getVisibility());
        // Each click is checked on its own, because getNextStartedActivity removes the intent it
        // returns.
        for (int id : new int[]{R.id.self_header_icon, R.id.tv_mine_name, R.id.tv_mine_active_vip_now}) {
            mine.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aVipAccountSeesItsDateAndCardsAndIsLedToTheVipCenter() throws Exception {
        // Logs in first, then grants VIP status, a date and 7 cards on the server before the tab
        // loads, so the tab's request already sees them.
        TestSupport.login("13800000001");
        Grants.setVip(TestSupport.server(), "13800000001", true, "2099-12-31");
        Grants.setPoint(TestSupport.server(), "13800000001", 7);
        openMine("13800000001");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_mine_is_vip).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_mine_no_vip).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_vip_icon).getVisibility());
        assertEquals("有效期至:2099-12-31", mineText(R.id.tv_mine_vip_time).getText().toString());
        assertEquals("剩余转换卡:7", mineText(R.id.tv_mime_point_vip).getText().toString());
        // For a VIP, the header icon and the activate button open VipCenterActivity, while the
        // name still opens LoginActivity.
        assertEquals(VipCenterActivity.class.getName(), opened(main, R.id.self_header_icon));
        assertEquals(VipCenterActivity.class.getName(), opened(main, R.id.tv_mine_active_vip_now));
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.tv_mine_name));
    }

    @Test
    public void loginRefusesAnEmptyNumberAWrongNumberAndAnEmptyCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checks run in order: no number at all, then "12345678901", which is rejected as a bad
        // format even though it has 11 digits, then a commit with no code.
        login.findViewById(R.id.tv_login_get_code).performClick();
        assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edt_login_phoneNum)).setText("12345678901");
        login.findViewById(R.id.tv_login_get_code).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tv_login_commit).performClick();
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeStartsTheCountdownAgreeingLogsInAndLogoutClearsTheToken() {
        String mobile = "13800000002";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView getCode = login.findViewById(R.id.tv_login_get_code);
        ((EditText) login.findViewById(R.id.edt_login_phoneNum)).setText(mobile);
        getCode.performClick();
        // Accepts 60 or 59 because a countdown tick may pass before the check runs.
        TestSupport.waitUntil("countdown", () -> getCode.getText().toString().matches("(59|60)秒后可重发"));
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edt_login_sms_code)).setText(TestSupport.server().codeFor(mobile));
        // The code typed in is the one the server issued for this number, read back through
        // codeFor.
        login.findViewById(R.id.tv_login_commit).performClick();
        // Committing with the agreement box unchecked asks first; in this dialog the negative
        // button is the one that agrees, which ticks the box and logs in.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户协议与隐私政策", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil("login", login::isFinishing);
        assertTrue(((CheckBox) login.findViewById(R.id.cb_login)).isChecked());
        // Result code 3 is what a successful login hands back to its caller.
        assertEquals(3, shadowOf(login).getResultCode());
        String token = Client.instance().getToken();
        assertNotEquals("", token);
        // The token is held by Client and also saved under the key "token", so both copies are
        // checked.
        assertEquals(token, SpUtils.getString(login, "token"));

        openMine(mobile);
        assertEquals("剩余转换卡:0", mineText(R.id.tv_mime_point_no_vip).getText().toString());
        // Logout empties both copies of the token and restarts MainActivity on tab "0".
        mine.findViewById(R.id.tv_mine_logout).performClick();
        assertEquals("", Client.instance().getToken());
        assertEquals("", SpUtils.getString(main, "token"));
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("0", back.getStringExtra("isShowIndex"));
    }
}
