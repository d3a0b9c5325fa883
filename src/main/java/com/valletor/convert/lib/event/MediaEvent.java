/*
 * Event object whose fields are set only in its constructors. The two-argument form passes a
 * duration of 0, so getDuration returns 0 for events created without a length.
 */
package com.valletor.convert.lib.event;

import java.io.File;

/**
 * 预览文件变化时发出：type 为 "changed" 或 "time"，duration 为媒体时长（毫秒）
 */
public class MediaEvent {
    private String type;
    private File file;
    private long duration;

    public MediaEvent(String type, File file) {
        this(type, file, 0);
    }

    public MediaEvent(String type, File file, long duration) {
        this.type = type;
        this.file = file;
        this.duration = duration;
    }

    public File getFile() {
        return file;
    }

    public long getDuration() {
        return duration;
    }
}
