/*
 * Opens the home screen with the config server unreachable and checks the fallback. A config saved
 * in SharedPreferences is shown with no failure toast. With none saved, the failure toast appears
 * and the category list stays empty.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.lib.helper.SharedPreferenceHelper;
import com.valletor.convert.view.activity.MainActivity;
import com.valletor.convert.viewmodel.utils.Client;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeOfflineTest {
    private View home;

    @Before
    public void serverDown() {
        // Port 1 on loopback refuses connections, so every config request fails.
        Client.instance().setBaseUri("http://127.0.0.1:1/");
    }

    private void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isShowIndex", "0")).setup().get();
        // isShowIndex 0 selects the home tab, whose fragment is found under tag 0.
        home = main.getSupportFragmentManager().findFragmentByTag("0").getView();
    }

    @Test
    public void showsTheLastSavedConfig() {
        // One category holding one video_cut converter, in the shape the home screen reads.
        SharedPreferenceHelper.setString("config", "{\"data\":[{\"label\":\"离线\",\"converters\":"
                + "[{\"id\":\"video_cut\",\"label\":\"视频剪辑\",\"summary\":\"\",\"extensions\":[\"mp4\"]}]}]}");
        open();
        // Gives the failed request time to finish, so a failure toast would have shown by the
        // check below.
        TestSupport.settle(1000);
        assertEquals(1, ((ListView) home.findViewById(R.id.typeListView)).getCount());
        GridView grid = home.findViewById(R.id.convertGridView);
        assertEquals("video_cut", ((JSONObject) grid.getItemAtPosition(0)).getString("id"));
        // The banner stays hidden when the saved config is used.
        assertEquals(View.GONE, home.findViewById(R.id.transformation_banner).getVisibility());
        assertFalse(ShadowToast.showedToast("获取服务器配置失败"));
    }

    @Test
    public void withNothingSavedSaysTheConfigFailed() {
        open();
        TestSupport.waitUntil("toast", () -> ShadowToast.showedToast("获取服务器配置失败"));
        assertEquals(0, ((ListView) home.findViewById(R.id.typeListView)).getCount());
    }
}
