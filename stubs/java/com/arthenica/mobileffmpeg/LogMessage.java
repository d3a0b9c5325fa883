// Stand-in for mobile-ffmpeg's LogMessage: one output line of an execution.
package com.arthenica.mobileffmpeg;

public class LogMessage {
    private final long executionId;
    private final Level level;
    private final String text;

    public LogMessage(long executionId, Level level, String text) {
        this.executionId = executionId;
        this.level = level;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
