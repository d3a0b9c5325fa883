// Stand-in for mobile-ffmpeg's FFmpeg class: runs each command with Debian's /usr/bin/ffmpeg on a
// background thread (arguments split on whitespace), with progress read from -progress pipe:1.
package com.arthenica.mobileffmpeg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final String PROGRAM = "/usr/bin/ffmpeg";
    private static final List<String> LEADING = Arrays.asList("-nostdin", "-progress", "pipe:1", "-nostats");
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final Map<Long, FFmpegExecution> RUNNING = new ConcurrentSkipListMap<>();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ffmpeg-execution");
        thread.setDaemon(true);
        return thread;
    });

    /** Starts the command and returns its execution id at once; callback gets the return code. */
    public static long executeAsync(String command, ExecuteCallback callback) {
        long id = NEXT_ID.getAndIncrement();
        FFmpegExecution execution = new FFmpegExecution(id);
        RUNNING.put(id, execution);
        EXECUTOR.execute(() -> {
            int code = Config.run(id, PROGRAM, LEADING, Config.split(command), true, execution);
            RUNNING.remove(id);
            if (callback != null) {
                callback.apply(id, code);
            }
        });
        return id;
    }

    /** Kills the execution's process; its callback gets RETURN_CODE_CANCEL. Unknown ids are ignored. */
    public static void cancel(long executionId) {
        FFmpegExecution execution = RUNNING.get(executionId);
        if (execution != null) {
            execution.cancel();
        }
    }

    public static List<FFmpegExecution> listExecutions() {
        return new ArrayList<>(RUNNING.values());
    }
}
