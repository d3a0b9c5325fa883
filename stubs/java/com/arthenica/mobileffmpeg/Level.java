// Stand-in for mobile-ffmpeg's Level: ffmpeg's av_log levels (the ones used here).
package com.arthenica.mobileffmpeg;

public enum Level {
    AV_LOG_QUIET(-8),
    AV_LOG_ERROR(16),
    AV_LOG_INFO(32);

    private final int value;

    Level(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
