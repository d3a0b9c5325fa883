// Stand-in for mobile-ffmpeg's StatisticsCallback: receives progress of running ffmpeg commands.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
