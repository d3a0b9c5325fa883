/*
 * Robolectric tests for TransSuccActivity, run against a real one-second clip that ffmpeg writes
 * into the app's output folder before each test. Each test opens the activity with that clip's
 * path in the "filename" extra. The tests then drive its delete, rename and share buttons and
 * check the results: the file on disk, the shown file name, the video path and the started intent.
 * One test only checks that FilePreviewFragment can be added to a plain activity's content view.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.valletor.convert.view.activity.transformation.TransSuccActivity;
import com.valletor.convert.view.fragment.FilePreviewFragment;
import com.valletor.convert.viewmodel.utils.Constants;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransSuccTest {
    private File result;
    private TransSuccActivity succ;

    @Before
    public void open() throws Exception {
        // External storage is pointed at the parent of Constants.path, so the app's folder lies
        // inside Robolectric's external storage; the clip must exist before the activity is built,
        // since the activity gets only its path.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.path).getParentFile().toPath());
        result = TestSupport.media(new File(Constants.path, "clip_0.mp4"), "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10");
        succ = Robolectric.buildActivity(TransSuccActivity.class, new Intent().putExtra("filename", result.getPath())).setup().get();
    }

    private String shownName() {
        ListView attrs = succ.findViewById(R.id.file_attr);
        // Idling the main looper for 100 ms runs posted work that fills the attributes list, so
        // row 0, whose value the tests expect to be the file name, is current when read.
        TestSupport.settle(100);
        return ((TextView) attrs.getAdapter().getView(0, null, attrs).findViewById(R.id.value)).getText().toString();
    }

    private String playing() {
        // The player view's first child is the platform VideoView, whose shadow records the path
        // last handed to it.
        return shadowOf((VideoView) ((ViewGroup) succ.findViewById(R.id.demoQSVideoView)).getChildAt(0)).getVideoPath();
    }

    private AlertDialog tap(int id) {
        succ.findViewById(id).performClick();
        // The dialog that the click opened is read back as the most recently shown AlertDialog, so
        // this works only for buttons that open one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // settle(0) still idles the looper once, which runs any work the button click posted.
        TestSupport.settle(0);
    }

    @Test
    public void deleteAfterConfirmRemovesTheFileAndCloses() {
        assertEquals("clip_0.mp4", shownName());
        assertEquals(result.getPath(), playing());
        press(tap(R.id.ll_trans_succ_delete), DialogInterface.BUTTON_POSITIVE);
        assertFalse(result.exists());
        assertTrue(succ.isFinishing());
    }

    @Test
    public void renameRefusesANameWithoutExtensionAndThePreviewFollowsAGoodOne() {
        AlertDialog rename = tap(R.id.ll_trans_succ_rename);
        ((EditText) shadowOf(rename).getView()).setText("movie");
        // The negative button is the one that applies the new name in this dialog, as the second
        // half of the test shows by the file moving.
        press(rename, DialogInterface.BUTTON_NEGATIVE);
        // The app's own message text is compared exactly, so changing its wording breaks this
        // assertion; the original file must still exist.
        assertEquals("确认文件后缀", ShadowToast.getTextOfLatestToast());
        assertTrue(result.exists());

        rename = tap(R.id.ll_trans_succ_rename);
        ((EditText) shadowOf(rename).getView()).setText("movie.mp4");
        press(rename, DialogInterface.BUTTON_NEGATIVE);
        File renamed = new File(Constants.path, "movie.mp4");
        assertFalse(result.exists());
        assertTrue(renamed.exists());
        assertEquals("movie.mp4", shownName());
        assertEquals(renamed.getPath(), playing());
    }

    @Test
    public void thePreviewCanBeAddedToAContainer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FilePreviewFragment preview = new FilePreviewFragment();
        // commitNow attaches the fragment synchronously, so its view exists by the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview).commitNow();
        assertSame(activity.findViewById(android.R.id.content), preview.getView().getParent());
    }

    @Test
    public void shareOffersAChooserWithTheFilesContentUri() {
        succ.findViewById(R.id.ll_trans_succ_share).performClick();
        Intent chooser = shadowOf(succ).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority must equal the one the app's FileProvider declares, or sharing would fail
        // to build the URI.
        assertEquals("com.valletor.convert.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/clip_0.mp4"));
    }
}
