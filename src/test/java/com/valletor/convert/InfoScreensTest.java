/*
 * Checks screens reached from the mine tab, opened as MainActivity with "isShowIndex" set to "2":
 * feedback, about, contact, login and the two web pages. click() taps a view and asserts that the
 * next started intent targets the expected class. open() then builds that activity from the very
 * same intent, so each screen starts with the extras the app gave it. page() does this for
 * UserAgreementActivity and returns the URL its WebView last loaded.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.view.activity.MainActivity;
import com.valletor.convert.view.activity.mine.AboutUsActivity;
import com.valletor.convert.view.activity.mine.ContactUsActivity;
import com.valletor.convert.view.activity.mine.FeedBackActivity;
import com.valletor.convert.view.activity.mine.LoginActivity;
import com.valletor.convert.view.activity.mine.UserAgreementActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private MainActivity main;

    @Before
    public void openMine() {
        TestSupport.server();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isShowIndex", "2")).setup().get();
    }

    private static Intent click(Activity activity, int id, Class<?> expected) {
        // getNextStartedActivity consumes the recorded intent; if the click started nothing, next
        // is null and the following line throws.
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        return Robolectric.buildActivity(expected, click(from, id, expected)).setup().get();
    }

    @Test
    public void feedbackSendsTheContentAndContactAndThanks() {
        FeedBackActivity feedback = open(main, R.id.rl_feedback, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.edt_feedback_content)).setText("希望支持更多格式");
        ((EditText) feedback.findViewById(R.id.edt_feedback_contact)).setText("me@example.com");
        // Only the newest entry in the server's feedback list is checked, so earlier posts in that
        // list do not affect the result.
        feedback.findViewById(R.id.tv_feedback_commit).performClick();
        TestSupport.waitUntil("thanks", () -> "我们已经收到，感谢您宝贵的建议".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> sent = TestSupport.server().feedback();
        assertEquals("希望支持更多格式", sent.get(sent.size() - 1).getString("content"));
        assertEquals("me@example.com", sent.get(sent.size() - 1).getString("contact"));
    }

    @Test
    public void aboutShowsTheVersionAndContactUsOpensFromTheMineTab() {
        AboutUsActivity about = open(main, R.id.rl_about_us, AboutUsActivity.class);
        assertEquals("版本号: 1.0.1", ((TextView) about.findViewById(R.id.tv_about_us_version)).getText().toString());
        // The main activity is still usable after the about screen opens, because Robolectric only
        // records the launch.
        open(main, R.id.rl_contact_us, ContactUsActivity.class);
    }

    private static String page(Activity from, int id) {
        WebView web = open(from, id, UserAgreementActivity.class).findViewById(R.id.webview_agreement);
        // The WebView may load after setup, so the URL is polled until one has been recorded.
        TestSupport.waitUntil("page", () -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void privacyPolicyAndUserAgreementOpenTheirOwnPagesFromMineAndLogin() {
        // Expected URLs are built from the app's server_url resource plus a page path, so the test
        // holds whatever server the resource names.
        String server = TestSupport.app().getString(R.string.server_url);
        assertEquals(server + "pages/privacy.html", page(main, R.id.rl_privacy_policy));
        assertEquals(server + "pages/user.html", page(main, R.id.rl_user_agreement));
        // The login screen is reached by tapping the name on the mine tab. Its own links must open
        // the same two pages as the mine tab.
        LoginActivity login = open(main, R.id.tv_mine_name, LoginActivity.class);
        assertEquals(server + "pages/privacy.html", page(login, R.id.txt_privacy_policy));
        assertEquals(server + "pages/user.html", page(login, R.id.txt_user_agreement));
    }
}
