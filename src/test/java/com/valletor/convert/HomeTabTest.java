/*
 * Drives the main screen's first tab under Robolectric against the test server started in setup,
 * checking the banner, the type list, the converter grid it fills, the file selector that leads to
 * the convert screen, and the dialog shown without storage permission. Each test gets a fresh
 * MainActivity opened with "isShowIndex" set to "0". The helpers search only the fragment tagged
 * "0". converters() turns the grid's JSONObject items into their "id" strings, so a whole grid can
 * be compared as one list. Checks on loaded data go through TestSupport.waitUntil before
 * asserting.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.lib.helper.FileHelper;
import com.valletor.convert.lib.helper.SharedPreferenceHelper;
import com.valletor.convert.view.activity.MainActivity;
import com.valletor.convert.view.activity.transformation.ConvertActivity;
import com.youth.banner.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private MainActivity main;

    @Before
    public void open() {
        TestSupport.server();
        // The index extra is a string, and the home fragment is later found by that same string
        // used as its fragment tag.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isShowIndex", "0")).setup().get();
    }

    /**
     * Searches only the view tree of the fragment tagged "0"; if that fragment or its view does
     * not exist yet, this throws NullPointerException.
     */
    private View view(int id) {
        return main.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(id);
    }

    /**
     * Ids come back in adapter order, so comparing with List.equals checks both which converters
     * are shown and their order; an item that is not a fastjson JSONObject fails the cast.
     */
    private List<String> converters() {
        GridView grid = (GridView) view(R.id.convertGridView);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((JSONObject) grid.getItemAtPosition(i)).getString("id"));
        }
        return ids;
    }

    @Test
    public void fillsBannerAndTypesAndShowsTheChosenTypesConverters() {
        Banner banner = (Banner) view(R.id.transformation_banner);
        TestSupport.waitUntil("banner", () -> banner.getVisibility() == View.VISIBLE && banner.getRealCount() == 3);
        ListView types = (ListView) view(R.id.typeListView);
        // The first type is chosen without a click: four types, the four video converters, and the
        // stored "label" preference set to that type's name.
        TestSupport.waitUntil("first type", () -> types.getCount() == 4
                && converters().equals(List.of("video_convert", "video_compress", "video_to_gif", "video_to_audio")));
        assertEquals("视频", SharedPreferenceHelper.getString("label"));

        // Position 3 with id 3 picks the fourth type; the grid switches to its converters and the
        // label preference follows the choice.
        types.performItemClick(null, 3, 3);
        TestSupport.waitUntil("tools", () -> converters().equals(List.of("video_cut", "video_title", "video_speed", "video_bgm")));
        assertEquals("视频工具", SharedPreferenceHelper.getString("label"));
        // Asks the adapter for a new row with no recycled view, so the test reads exactly what
        // getView binds for position 0.
        View row = ((GridView) view(R.id.convertGridView)).getAdapter().getView(0, null, (GridView) view(R.id.convertGridView));
        assertEquals("视频剪辑", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());

        // open() builds a second MainActivity; the tool converters must still be shown, so the
        // chosen type has to outlive the first activity.
        open();
        TestSupport.waitUntil("remembered", () -> converters().equals(List.of("video_cut", "video_title", "video_speed", "video_bgm")));
    }

    @Test
    public void aConverterOpensTheSelectorAndItsFileOpensConvert() throws Exception {
        // Permission is granted first; without it the same grid click ends in the settings dialog,
        // as the last test shows.
        TestSupport.grantStorage();
        // The lavfi arguments synthesize a 2-second test-pattern video and a 1-second tone, so the
        // folders hold one video and one audio file.
        File clip = TestSupport.media(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"),
                "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10");
        TestSupport.media(new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3"),
                "-f", "lavfi", "-i", "sine=duration=1");
        TestSupport.waitUntil("converters", () -> converters().size() == 4);
        GridView grid = (GridView) view(R.id.convertGridView);
        grid.performItemClick(null, 0, 0);
        // The selector lists one file even though the mp3 exists, because the first converter
        // accepts only the video.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView files = dialog.findViewById(R.id.file_selector_listview);
        TestSupport.waitUntil("files", () -> files.getCount() == 1);
        View row = files.getAdapter().getView(0, null, files);
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals(FileHelper.formatSize(clip), ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        assertEquals(FileHelper.formatTime(clip), ((TextView) row.findViewById(R.id.file_time)).getText().toString());
        // The 2-second clip is shown with a duration of "00:02:0".
        assertEquals("00:02:0", ((TextView) row.findViewById(R.id.duration)).getText().toString());

        // Choosing the file must close the selector and start ConvertActivity with the converter
        // id, the absolute path and that converter's video extensions.
        files.performItemClick(null, 0, 0);
        TestSupport.settle(100);
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConvertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("video_convert", next.getStringExtra("id"));
        assertEquals(clip.getAbsolutePath(), next.getStringExtra("file"));
        assertEquals(List.of("mp4", "avi", "mov", "mkv", "flv", "3gp", "wmv"), Arrays.asList(next.getStringArrayExtra("extensions")));

        // getNextStartedActivity already consumed the earlier intent, so null here means
        // dismissing the selector without choosing a file started nothing new.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.settle(100);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theHomeTabTakesNoEventsOnceDestroyed() {
        // Built with its own controller so the test can destroy it. The home fragment must be
        // registered with the default EventBus while alive and unregistered after destroy, or a
        // dead fragment would keep receiving events.
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isShowIndex", "0")).setup();
        Fragment home = other.get().getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(EventBus.getDefault().isRegistered(home));
        other.destroy();
        assertFalse(EventBus.getDefault().isRegistered(home));
    }

    @Test
    public void withoutStoragePermissionShowsTheSettingsDialogAndOpensNothing() {
        // No grantStorage here. The click must show an alert with the prompt title and start
        // nothing, and assertSame checks that no other dialog, such as the file selector, opened
        // after it.
        TestSupport.waitUntil("converters", () -> converters().size() == 4);
        ((GridView) view(R.id.convertGridView)).performItemClick(null, 0, 0);
        TestSupport.settle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
