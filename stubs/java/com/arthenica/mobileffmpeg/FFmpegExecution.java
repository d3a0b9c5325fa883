// Stand-in for mobile-ffmpeg's FFmpegExecution: a running FFmpeg.executeAsync command (also holds its process for cancel).
package com.arthenica.mobileffmpeg;

import java.util.Date;

public class FFmpegExecution {
    private final long executionId;
    private final Date startTime = new Date();
    private final String command;
    private Process process;
    private boolean cancelled;

    FFmpegExecution(long executionId, String command) {
        this.executionId = executionId;
        this.command = command;
    }

    public long getExecutionId() {
        return executionId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getCommand() {
        return command;
    }

    /** Starts the process unless cancelled already; returns null when cancelled. */
    synchronized Process start(ProcessBuilder builder) throws java.io.IOException {
        if (!cancelled) {
            process = builder.start();
        }
        return process;
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }

    synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.destroyForcibly();
        }
    }
}
