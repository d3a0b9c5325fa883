// Stand-in for mobile-ffmpeg's FFmpegExecution: a running FFmpeg.executeAsync command (also holds its process for cancel).
package com.arthenica.mobileffmpeg;

public class FFmpegExecution {
    private final long executionId;
    private Process process;
    private boolean cancelled;

    FFmpegExecution(long executionId) {
        this.executionId = executionId;
    }

    public long getExecutionId() {
        return executionId;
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
