/*
 * Robolectric tests of Client.request against the local server, covering how request URLs are
 * joined and how failures surface. request returns a future, and a failure comes out as an
 * ExecutionException whose cause carries the code and message. Effects on the Application are
 * checked too: an error toast for a failed request, and a started LoginActivity for code 401.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valletor.convert.exception.BusinessException;
import com.valletor.convert.view.activity.mine.LoginActivity;
import com.valletor.convert.viewmodel.utils.Client;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /**
     * server_url is expected to end with a slash, since one test strips it and another appends a
     * path directly.
     */
    private final String server = TestSupport.app().getString(R.string.server_url);

    @Before
    public void start() {
        TestSupport.server();
        // Client is one shared instance, so the base URI and token are reset before every test.
        Client.instance().setBaseUri(server).setToken("");
    }

    /**
     * Reads data.id from the parsed response by its dotted path, waiting at most 20 seconds.
     */
    private static Object converterId(String url) throws Exception {
        return Client.instance().request(url, Collections.singletonMap("id", "video_convert"))
                .get(20, TimeUnit.SECONDS).get("data.id");
    }

    /**
     * Returns the cause of the failed future; a request that succeeds throws AssertionError, which
     * this try block does not catch because it only catches ExecutionException.
     */
    private static BusinessException failure(String url, Map<String, ?> params) throws Exception {
        try {
            Client.instance().request(url, params).get(20, TimeUnit.SECONDS);
            throw new AssertionError("no failure from " + url);
        } catch (ExecutionException e) {
            return (BusinessException) e.getCause();
        }
    }

    @Test
    public void relativeUrlsJoinTheBaseWithOneSlashAndAbsoluteOnesAreKept() throws Exception {
        // A leading slash with a slashed base, no slash with an unslashed base, then an absolute
        // URL while the base points at port 1, which the test does not use, so only the absolute
        // address can answer.
        assertEquals("video_convert", converterId("/convert/getConverter"));
        Client.instance().setBaseUri(server.substring(0, server.length() - 1));
        assertEquals("video_convert", converterId("convert/getConverter"));
        Client.instance().setBaseUri("http://127.0.0.1:1/");
        assertEquals("video_convert", converterId(server + "convert/getConverter"));
    }

    @Test
    public void aCodeOtherThan200FailsWithItsCodeAndMessageAndIsToasted() throws Exception {
        // An unknown converter id gives code 400 with the server's message, which is also toasted,
        // and starts no activity.
        BusinessException e = failure("/convert/getConverter", Collections.singletonMap("id", "nope"));
        assertEquals(400, e.getCode());
        assertEquals("转换器不存在", e.getMessage());
        TestSupport.waitUntil("toast", () -> "转换器不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void aBodyThatIsNotJsonFailsTheRequest() {
        // A page that is not JSON fails with the generic network message rather than a parsing
        // error.
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> Client.instance().request("/pages/user.html").get(20, TimeUnit.SECONDS));
        assertEquals("连接到服务器出错了，请检查网络状态", e.getCause().getMessage());
    }

    @Test
    public void code401AlsoOpensLoginFromTheApplication() throws Exception {
        // A 401 also starts LoginActivity from the Application context, which has no task of its
        // own, so FLAG_ACTIVITY_NEW_TASK has to be set.
        BusinessException e = failure("/convert/check", Collections.singletonMap("id", "video_convert"));
        assertEquals(401, e.getCode());
        assertEquals("请先登录", e.getMessage());
        Intent login = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
