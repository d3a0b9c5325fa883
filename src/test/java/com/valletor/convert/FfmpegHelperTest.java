/*
 * Checks FfmpegHelper against real ffmpeg runs: probing a generated clip, a command that succeeds,
 * one that fails with a return code, and one cancelled through cancelAll. Failures reach callers
 * as a BusinessException inside the future.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valletor.convert.exception.BusinessException;
import com.valletor.convert.lib.helper.FfmpegHelper;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FfmpegHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Waits up to a minute and returns the message of the BusinessException the future failed
     * with. A normal completion counts as an error.
     */
    private static String failure(CompletableFuture<String> run) throws Exception {
        try {
            run.get(60, TimeUnit.SECONDS);
            throw new AssertionError("no failure");
        } catch (ExecutionException e) {
            return ((BusinessException) e.getCause()).getMessage();
        }
    }

    @Test
    public void mediaInformationIsReadFromFfprobe() throws Exception {
        File video = TestSupport.media(tmp.newFile("my video.mp4"), "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=10");
        // Probing waits until no ffmpeg execution remains, including one running at start-up.
        TestSupport.waitUntil("the start-up command", () -> FfmpegHelper.getFfmpegExecutions().isEmpty());
        FfmpegHelper.MediaInformation info = FfmpegHelper.getMediaInformation(video);
        assertEquals(2000, info.getDuration());
        assertEquals(320, info.getWidth());
        assertEquals(240, info.getHeight());
        assertTrue(info.getBitrate() > 0);
    }

    @Test
    public void commandsSucceedWithTheirOutputFailWithAReturnCodeAndCancel() throws Exception {
        File out = new File(tmp.getRoot(), "out.wav");
        // A leading ffmpeg word is accepted, while the next command has none.
        FfmpegHelper.executeFfmpeg("ffmpeg -y -f lavfi -i sine=duration=1 " + out).get(60, TimeUnit.SECONDS);
        assertTrue(out.length() > 0);

        // A missing input makes ffmpeg end with return code 1, and the failure message names it.
        String failed = failure(FfmpegHelper.executeFfmpeg("-y -i " + new File(tmp.getRoot(), "missing.mp4") + " " + out));
        assertTrue(failed, failed.contains("returnCode=1"));

        // -re reads the 30-second tone in real time, so the command is still running when
        // cancelAll is called. It then fails with the cancel message instead of finishing.
        CompletableFuture<String> running = FfmpegHelper.executeFfmpeg("-re -f lavfi -i sine=duration=30 -f null -");
        FfmpegHelper.cancelAll();
        assertEquals("用户取消", failure(running));
    }
}
