/*
 * Tests the files tab, MainActivity opened with "isShowIndex" set to "1" and holding a
 * WordFragment, against real files under Constants.path. files() points external storage at that
 * folder's parent, empties the folder and writes a 1-second video, a tone and a text file, so each
 * test starts from the same three files. showVideos() grants storage, opens the activity and waits
 * until the video type lists only the clip. tapVideo() opens the clip's action dialog, checks its
 * header, clicks one action and returns the latest alert dialog. The tests then cover the list
 * rows, the missing-permission dialog, rename, delete, share and view.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletor.convert.lib.helper.FileHelper;
import com.valletor.convert.view.activity.MainActivity;
import com.valletor.convert.view.activity.transformation.TransSuccActivity;
import com.valletor.convert.view.fragment.WordFragment;
import com.valletor.convert.viewmodel.utils.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyFilesTest {
    private File video;
    private MainActivity main;
    private WordFragment word;

    @Before
    public void files() throws Exception {
        TestSupport.server();
        File dir = new File(Constants.path);
        // External storage is set to the parent of the app's folder, so the app finds its folder
        // under the directory Environment reports.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        // The exists() guard avoids listing a folder that has not been created; File.delete
        // removes only files and empty folders.
        for (File old : dir.exists() ? dir.listFiles() : new File[0]) {
            old.delete();
        }
        video = TestSupport.media(new File(Constants.path, "clip.mp4"), "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10");
        TestSupport.media(new File(Constants.path, "tone.mp3"), "-f", "lavfi", "-i", "sine=frequency=440:duration=1");
        // A text file fits neither the video nor the audio type, so the single-item lists prove
        // that filtering works.
        Files.writeString(new File(Constants.path, "notes.txt").toPath(), "my notes");
    }

    private void open() {
        Intent intent = new Intent(TestSupport.app(), MainActivity.class).putExtra("isShowIndex", "1");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        word = (WordFragment) main.getSupportFragmentManager().findFragmentByTag("1");
    }

    private ListView list(int id) {
        return word.getView().findViewById(id);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(R.id.fileListView).getCount(); i++) {
            names.add(((File) list(R.id.fileListView).getItemAtPosition(i)).getName());
        }
        return names;
    }

    private void showVideos() {
        TestSupport.grantStorage();
        open();
        // Four types and a video list of exactly the clip: the tone and the text file must be
        // filtered out.
        TestSupport.waitUntil("video list", () -> list(R.id.typeListView).getCount() == 4 && names().equals(List.of("clip.mp4")));
    }

    private AlertDialog tapVideo(int action) {
        list(R.id.fileListView).performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("clip.mp4", ((TextView) dialog.findViewById(R.id.file_name)).getText().toString());
        assertEquals(FileHelper.formatSize(video), ((TextView) dialog.findViewById(R.id.file_size)).getText().toString());
        assertEquals("mp4", ((TextView) dialog.findViewById(R.id.file_type)).getText().toString());
        // Every action must close the file dialog first. Rename and delete then show an alert,
        // which is returned; for share and view the caller ignores the return value.
        dialog.findViewById(action).performClick();
        assertFalse(dialog.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsTheChosenTypesFilesWithNameSizeDateAndIcon() {
        showVideos();
        ListView files = list(R.id.fileListView);
        View row = files.getAdapter().getView(0, null, files);
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals(FileHelper.formatSize(video), ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        assertEquals(FileHelper.formatTime(video), ((TextView) row.findViewById(R.id.file_time)).getText().toString());

        // Type position 1 switches the list to audio files.
        list(R.id.typeListView).performItemClick(null, 1, 1);
        TestSupport.waitUntil("audio list", () -> names().equals(List.of("tone.mp3")));
        // A fresh row is bound on each poll, and settle inside the predicate lets pending icon
        // loading run. The icon must end up as something other than the generic icon_file.
        TestSupport.waitUntil("audio icon", () -> {
            ImageView icon = files.getAdapter().getView(0, null, files).findViewById(R.id.file_icon);
            TestSupport.settle(200);
            return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.icon_file;
        });
    }

    @Test
    public void withoutStoragePermissionShowsTheSettingsDialogAndListsNothing() {
        // Without grantStorage the types still load, but a settings alert appears with its
        // positive button leading to settings, and no file is listed.
        open();
        TestSupport.waitUntil("types", () -> list(R.id.typeListView).getCount() == 4);
        TestSupport.settle(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("去设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(0, list(R.id.fileListView).getCount());
    }

    @Test
    public void renameRefusesANameWithoutExtensionOrOfAnotherFileAndRenamesToAGoodOne() {
        showVideos();
        // The rename alert's view is the EditText, and this dialog confirms through its negative
        // button. A name without an extension must be refused and leave the file in place.
        AlertDialog rename = tapVideo(R.id.rename);
        ((EditText) shadowOf(rename).getView()).setText("movie");
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil("refused", () -> "确认文件后缀".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(video.exists());

        // The tone's length is recorded so the test can show that renaming onto an existing name
        // leaves that file untouched.
        long toneLength = new File(Constants.path, "tone.mp3").length();
        rename = tapVideo(R.id.rename);
        ((EditText) shadowOf(rename).getView()).setText("tone.mp3");
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil("taken", () -> "文件已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(video.exists());
        assertEquals(toneLength, new File(Constants.path, "tone.mp3").length());

        // A name with an extension renames the file on disk, and the list refreshes to the new
        // name.
        rename = tapVideo(R.id.rename);
        ((EditText) shadowOf(rename).getView()).setText("movie.mp4");
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil("renamed", () -> names().equals(List.of("movie.mp4")));
        assertFalse(video.exists());
        assertTrue(new File(Constants.path, "movie.mp4").exists());
    }

    @Test
    public void deleteKeepsTheFileOnCancelAndRemovesItOnConfirm() {
        showVideos();
        // In the delete alert the negative button cancels. A lack of change cannot be waited for,
        // so settle runs pending work before the file and the list are checked.
        tapVideo(R.id.delete).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle(300);
        assertTrue(video.exists());
        assertEquals(List.of("clip.mp4"), names());

        // The positive button deletes the file from disk and empties the list.
        tapVideo(R.id.delete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("deleted", () -> names().isEmpty());
        assertFalse(video.exists());
    }

    @Test
    public void shareOffersAChooserWithTheFilesContentUri() {
        showVideos();
        tapVideo(R.id.share);
        // Share must start a chooser that wraps ACTION_SEND, with a content URI from the app's
        // FileProvider authority whose path ends in the file name.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.valletor.convert.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/clip.mp4"));
    }

    @Test
    public void viewOpensTransSuccOnTheFile() {
        showVideos();
        tapVideo(R.id.view);
        // The "filename" extra must equal video.getPath(), the path exactly as the test built it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TransSuccActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), next.getStringExtra("filename"));
    }
}
