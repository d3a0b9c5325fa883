// Stand-in for mobile-ffmpeg's LogCallback: receives the output lines of running commands.
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
