/*
 * Drives the conversion screen under Robolectric. Each test opens ConvertActivity with a converter
 * id and a source file, waits for its parameter rows to load, and works the rows' widgets. It then
 * checks what the screen shows, which activities it starts and which files end up in
 * Constants.path. Setup makes a short generated clip before every test. The conversion tests log
 * in an account and give it one card through Grants.setPoint before pressing the convert button.
 * Loading, conversion and refusals finish on later main-thread turns, so most checks wait with
 * TestSupport.waitUntil instead of asserting at once.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.jaygoo.widget.RangeSeekBar;
import com.valletor.convert.lib.helper.FfmpegHelper;
import com.valletor.convert.lib.helper.FileHelper;
import com.valletor.convert.view.activity.mine.LoginActivity;
import com.valletor.convert.view.activity.mine.VipCenterActivity;
import com.valletor.convert.view.activity.transformation.ConvertActivity;
import com.valletor.convert.view.activity.transformation.TransSuccActivity;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import appserver.Grants;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    /**
     * Two-second 160x120 clip with a sine audio track, made again before each test in the app's
     * external files directory.
     */
    private File clip;
    /**
     * Activity of the most recent open call. Each open replaces it and the controller, so the
     * helpers below always act on the newest screen.
     */
    private ConvertActivity convert;
    private ActivityController<ConvertActivity> controller;

    @Before
    public void media() throws Exception {
        TestSupport.server();
        // Output directory for converted files. The conversion tests expect results directly
        // inside it, so it must exist before any screen opens.
        new File(Constants.path).mkdirs();
        // The lavfi inputs are ffmpeg's generated test picture and tone. -shortest ends the file
        // with the shorter input, two seconds.
        clip = TestSupport.media(new File(TestSupport.app().getExternalFilesDir(null), "clip.mp4"),
                "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10", "-f", "lavfi", "-i", "sine=duration=2", "-shortest");
    }

    private void open(String id, File file) {
        // The extras tell the screen which converter to show (id), which source file to use and
        // which extensions it accepts.
        Intent intent = new Intent(TestSupport.app(), ConvertActivity.class).putExtra("id", id).putExtra("file", file.getPath())
                .putExtra("extensions", new String[]{"mp4"});
        // setup() takes the activity through create, start and resume, so its parameter loading
        // begins here.
        controller = Robolectric.buildActivity(ConvertActivity.class, intent).setup();
        convert = controller.get();
        // Parameter rows are filled in after setup returns, so reading param(i) any earlier would
        // find no child view.
        TestSupport.waitUntil("params", () -> params().getChildCount() > 0);
    }

    private ListView params() {
        return convert.findViewById(R.id.param_list_view);
    }

    /**
     * Index i is a child position, so it matches the adapter position only while the list is
     * scrolled to its top.
     */
    private View param(int i) {
        return params().getChildAt(i);
    }

    private List<String> attrs() {
        ListView list = convert.findViewById(R.id.file_attr);
        List<String> attrs = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built straight from the adapter with no recycled view, so every attribute
            // is read even if the list has not laid it out. Label and value are joined with
            // nothing between them, so each expected string carries whatever separator the label
            // text holds.
            View row = list.getAdapter().getView(i, null, list);
            attrs.add(((TextView) row.findViewById(R.id.label)).getText() + "" + ((TextView) row.findViewById(R.id.value)).getText());
        }
        return attrs;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent started(Class<?> type) {
        // Only the head of the started-activity queue is compared. Once it names the wanted class,
        // the intent is taken off the queue, so a later call looks at the next start.
        TestSupport.waitUntil(type.getSimpleName(), () -> {
            Intent next = shadowOf(convert).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        return shadowOf(convert).getNextStartedActivity();
    }

    @Test
    public void showsLabelPreviewAndTimeAndRangeBarsOfVideoCut() {
        open("video_cut", clip);
        assertEquals("视频剪辑", text(convert.getWindow().getDecorView(), R.id.label));
        TestSupport.waitUntil("attrs", () -> attrs().size() == 5);
        // The fifth attribute, the bitrate, varies with the encoder, so it is compared with itself
        // here and checked by pattern below. Durations use minutes, seconds and unpadded
        // milliseconds, so 2000 ms reads 00:02:0.
        assertEquals(List.of("文件名:clip.mp4", "文件大小:" + FileHelper.formatSize(clip), "时长:00:02:0", "分辨率:160*120", attrs().get(4)), attrs());
        assertTrue(attrs().get(4).matches("比特率:\\d+k"));
        // The preview container's first child is the VideoView, which must be playing the source
        // file's path.
        VideoView video = (VideoView) ((ViewGroup) convert.findViewById(R.id.demoQSVideoView)).getChildAt(0);
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());

        ((RangeSeekBar) param(0).findViewById(R.id.convert_param_type_media_time_range_seek_bar)).setProgress(99999);
        // A progress far past the clip's length ends at its end: the time text reads 00:02:0 and
        // the player sits at 2000 ms.
        TestSupport.waitUntil("end", () -> text(param(0), R.id.convert_param_type_media_time_text).equals("00:02:0"));
        assertEquals(2000, video.getCurrentPosition());
        ((RangeSeekBar) param(0).findViewById(R.id.convert_param_type_media_time_range_seek_bar)).setProgress(500);
        TestSupport.waitUntil("seek", () -> video.getCurrentPosition() == 500);
        // The row's JSON item keeps the chosen time as text, so 500 ms is stored as 00:00:500.
        assertEquals("00:00:500", ((JSONObject) params().getItemAtPosition(0)).getString("value"));
        // Takes the screen through a full stop and restart. The next seek must then start playback
        // again from the new point.
        controller.pause().stop().restart().start().resume();
        ((RangeSeekBar) param(0).findViewById(R.id.convert_param_type_media_time_range_seek_bar)).setProgress(1000);
        TestSupport.waitUntil("plays again", () -> video.isPlaying() && video.getCurrentPosition() == 1000);

        ((RangeSeekBar) param(1).findViewById(R.id.convert_param_type_range_seek_bar)).setProgress(5.5f);
        // A progress of 5.5 ends as 5, not 6, in both the item's value and the row text.
        TestSupport.waitUntil("range", () -> "5".equals(((JSONObject) params().getItemAtPosition(1)).getString("value")));
        assertEquals("5", text(param(1), R.id.convert_param_type_range_text));
    }

    @Test
    public void inputAndSelectParamsTakeTheUsersValue() {
        open("video_title", clip);
        ((EditText) param(0).findViewById(R.id.convert_param_type_input)).setText("假期");
        // The item's value follows the EditText at once, so no wait is needed before this check.
        assertEquals("假期", ((JSONObject) params().getItemAtPosition(0)).getString("value"));

        open("video_convert", clip);
        // A click on a select row opens an AlertDialog listing its choices. The video_convert row
        // offers five.
        params().performItemClick(param(0), 0, 0);
        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, select.getListView().getCount());
        // Choice 3 is expected to be mkv, and the row's text changes to it after the click.
        shadowOf(select).clickOnItem(3);
        TestSupport.waitUntil("chosen", () -> text(param(0), R.id.convert_param_type_select).equals("mkv"));
    }

    @Test
    public void mediaFileParamIsChosenThroughTheSelector() throws Exception {
        TestSupport.grantStorage();
        // The tone is written to shared external storage, unlike the clip. The selector must end
        // up listing exactly this one file.
        File tone = TestSupport.media(new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3"), "-f", "lavfi", "-i", "sine=duration=1");
        open("video_bgm", clip);
        params().performItemClick(param(0), 0, 0);
        // The media-file row opens a plain Dialog holding the file list, not an AlertDialog, so it
        // is fetched as the latest Dialog.
        Dialog selector = ShadowDialog.getLatestDialog();
        ListView files = selector.findViewById(R.id.file_selector_listview);
        TestSupport.waitUntil("files", () -> files.getCount() == 1);
        // A null view is enough for the click. Choosing position 0 must put the tone's absolute
        // path in the row.
        files.performItemClick(null, 0, 0);
        TestSupport.waitUntil("chosen", () -> text(param(0), R.id.convert_param_type_media_file).equals(tone.getAbsolutePath()));
    }

    @Test
    public void previewOfAnImageShowsItsResolutionAndTheImage() throws Exception {
        // One red 64x48 frame saved as PNG.
        File red = TestSupport.media(new File(TestSupport.app().getExternalFilesDir(null), "red.png"),
                "-f", "lavfi", "-i", "color=c=red:size=64x48", "-frames:v", "1");
        open("image_convert", red);
        // An image source gets three attributes instead of a video's five, and the third holds its
        // resolution.
        TestSupport.waitUntil("attrs", () -> attrs().size() == 3);
        assertEquals("分辨率:64*48", attrs().get(2));
        ImageView image = convert.findViewById(R.id.image);
        // The picture may arrive after the attributes, so the drawable is awaited on its own.
        TestSupport.waitUntil("image", () -> image.getDrawable() != null);
    }

    /** Converts a minute of video at the phone for a new account with a card, until progress shows. */
    private void convertLongVideo(String mobile, String name) throws Exception {
        // Gives the freshly logged-in account one card, enough for one conversion.
        Grants.setPoint(TestSupport.server(), TestSupport.login(mobile), 1);
        // A minute of 25 fps video takes long enough to convert that progress above zero can be
        // seen before it ends.
        File longer = TestSupport.media(new File(TestSupport.app().getExternalFilesDir(null), name),
                "-f", "lavfi", "-i", "testsrc=duration=60:size=320x240:rate=25", "-c:v", "mpeg4");
        open("video_convert", longer);
        convert.findViewById(R.id.convert_button).performClick();
        AtomicInteger progress = new AtomicInteger();
        // The highest progress seen is kept, so one positive reading is enough even if a later
        // poll finds no ProgressDialog as the latest dialog.
        TestSupport.waitUntil("progress", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof ProgressDialog) {
                progress.set(Math.max(progress.get(), ((ProgressDialog) latest).getProgress()));
            }
            return progress.get() > 0;
        });
    }

    @Test
    public void clientConversionRunsTheServersCommandWithProgressAndOpensTheResult() throws Exception {
        convertLongVideo("13800000001", "long.mkv");
        Intent succ = started(TransSuccActivity.class);
        assertEquals("转换成功", ShadowToast.getTextOfLatestToast());
        File out = new File(succ.getStringExtra("filename"));
        assertEquals(new File(Constants.path), out.getParentFile());
        // The result keeps the source's base name, adds an underscore and digits, and takes the
        // mp4 extension even though the source is mkv.
        assertTrue(out.getName().matches("long_\\d+\\.mp4"));
        // A duration within 100 ms of a minute shows that the whole source was converted.
        assertEquals(60000, FfmpegHelper.getMediaInformation(out).getDuration(), 100);
    }

    @Test
    public void closingTheScreenDuringAConversionClosesItsDialogAndStopsFfmpeg() throws Exception {
        convertLongVideo("13800000006", "closing.mkv");
        // Taken while the conversion still runs, right after progress was seen.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Destroying the screen mid-conversion must dismiss the progress dialog at once. Shortly
        // after, no ffmpeg execution may remain.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        TestSupport.waitUntil("ffmpeg stopped", () -> FfmpegHelper.getFfmpegExecutions().isEmpty());
    }

    @Test
    public void aFailedCommandLeavesNoOutputAndShowsItsMessage() throws Exception {
        Grants.setPoint(TestSupport.server(), TestSupport.login("13800000002"), 1);
        // A 161x121 ffv1 source. Converting it is expected to end with ffmpeg return code 1, and
        // that message appears as the toast text.
        File odd = TestSupport.media(new File(TestSupport.app().getExternalFilesDir(null), "odd.mkv"),
                "-f", "lavfi", "-i", "testsrc=duration=1:size=161x121:rate=10", "-pix_fmt", "yuv420p", "-c:v", "ffv1");
        open("video_convert", odd);
        convert.findViewById(R.id.convert_button).performClick();
        TestSupport.waitUntil("message", () -> "Async command execution failed with returnCode=1.".equals(ShadowToast.getTextOfLatestToast()));
        // No partial result may remain: no file in the output directory may start with odd_.
        assertEquals(0, new File(Constants.path).list((dir, name) -> name.startsWith("odd_")).length);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusalAnsweredBeforeTheMainThreadRunsLeavesNoProgressDialogOpen() throws Exception {
        Grants.setPoint(TestSupport.server(), TestSupport.login("13800000005"), 1);
        // A copy of the clip whose name holds a space. The expected answer for it is a refusal
        // toast, not a conversion.
        File spaced = Files.copy(clip.toPath(), new File(clip.getParentFile(), "my clip.mp4").toPath()).toFile();
        open("video_convert", spaced);
        // Lets pending main-thread work drain, so the queue size taken next holds only what was
        // already waiting.
        TestSupport.settle(500);
        int queued = ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize();
        convert.findViewById(R.id.convert_button).performClick();
        long end = System.currentTimeMillis() + 20000; // the dialog's creation and the refusal's answer, both posted
        // Polls the queue size with Thread.sleep instead of running the looper. Both posted
        // messages therefore stay pending until the main thread runs, and by then the refusal has
        // already been answered.
        while (((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize() < queued + 2) {
            assertTrue("timed out waiting for the refusal", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        TestSupport.waitUntil("message", () -> "源文件路径无效".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog was still created, yet after the refusal it must end up closed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverConversionUploadsConvertsAndDownloadsTheResult() throws Exception {
        Grants.setPoint(TestSupport.server(), TestSupport.login("13800000003"), 1);
        open("video_compress", clip);
        convert.findViewById(R.id.convert_button).performClick();
        File out = new File(started(TransSuccActivity.class).getStringExtra("filename"));
        // The server path downloads its result as clip_0.mp4 in the output directory, while the
        // client path uses a digit suffix.
        assertEquals(new File(Constants.path, "clip_0.mp4"), out);
        assertEquals(2000, FfmpegHelper.getMediaInformation(out).getDuration(), 100);
    }

    @Test
    public void refusalsLeadToLoginVipAndPointScreens() throws Exception {
        // An empty token means nobody is logged in, so the first press must lead to LoginActivity.
        Client.instance().setToken("");
        open("video_convert", clip);
        convert.findViewById(R.id.convert_button).performClick();
        TestSupport.waitUntil("login", () -> {
            // The login screen is looked for on the application's shadow, not the activity's, so
            // it is found when started through the application context.
            Intent next = shadowOf(TestSupport.app()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });

        TestSupport.login("13800000004"); // a new account holds no cards
        convert.findViewById(R.id.convert_button).performClick();
        // With no cards left, the refusal's button opens VipCenterActivity with type point.
        assertEquals("point", refusal("转换卡已用完", "购买转换卡").getStringExtra("type"));

        // The video_bgm converter gives a different refusal, and its button opens the same screen
        // with type vip.
        open("video_bgm", clip);
        convert.findViewById(R.id.convert_button).performClick();
        assertEquals("vip", refusal("该功能仅限VIP会员使用", "升级成为VIP或购买转换卡").getStringExtra("type"));
    }

    private Intent refusal(String message, String button) {
        // Only a showing dialog counts, so the dismissed dialog of an earlier refusal cannot
        // satisfy the wait.
        TestSupport.waitUntil("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing the positive button starts VipCenterActivity, and its intent is returned so the
        // caller can check the type extra.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return started(VipCenterActivity.class);
    }
}
