// Stand-in for mobile-ffmpeg's Config: return codes, log level, log/statistics callbacks and the last
// command's output; also runs the Debian ffmpeg/ffprobe processes for FFmpeg and FFprobe.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Unlike mobile-ffmpeg, which runs ffmpeg inside the app's process through its native library,
 * this stub starts a separate process per command; a missing binary gives return code 1 and the
 * exception message as output.
 */
public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    // Keys ffmpeg writes for -progress; each block ends with progress=continue|end.
    private static final Pattern PROGRESS_LINE = Pattern.compile(
            "^(frame|fps|stream_\\d+_\\d+_q|bitrate|total_size|out_time_us|out_time_ms|out_time"
                    + "|dup_frames|drop_frames|speed|progress)=.*");

    private static volatile Level logLevel = Level.AV_LOG_INFO;
    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;
    private static volatile String lastCommandOutput = "";

    public static void setLogLevel(Level level) {
        logLevel = level;
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** stdout then stderr of the last command that finished. */
    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    /** A command string's arguments: the text split on whitespace. */
    static String[] split(String command) {
        String trimmed = command == null ? "" : command.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }

    /**
     * Runs program with the arguments, after the given leading ones. With progress, stdout lines
     * of ffmpeg's -progress blocks become Statistics instead of output. Returns the exit code, or
     * RETURN_CODE_CANCEL when the execution was cancelled.
     */
    static int run(long id, String program, List<String> leading, String[] arguments, boolean progress,
                   FFmpegExecution execution) {
        List<String> args = new ArrayList<>();
        args.add(program);
        args.addAll(leading);
        args.addAll(Arrays.asList(arguments));
        StringBuilder out = new StringBuilder();
        StringBuilder err = new StringBuilder();
        int code;
        try {
            ProcessBuilder builder = new ProcessBuilder(args);
            Process process = execution != null ? execution.start(builder) : builder.start();
            if (process == null) {
                code = RETURN_CODE_CANCEL;
            } else {
                process.getOutputStream().close();
                Thread errReader = new Thread(() -> read(id, process.getErrorStream(), err, false));
                errReader.setDaemon(true);
                errReader.start();
                read(id, process.getInputStream(), out, progress);
                code = process.waitFor();
                errReader.join();
                if (execution != null && execution.isCancelled()) {
                    code = RETURN_CODE_CANCEL;
                }
            }
        } catch (IOException e) {
            err.append(e.getMessage()).append('\n');
            log(Level.AV_LOG_ERROR, e.getMessage());
            code = 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            code = RETURN_CODE_CANCEL;
        }
        lastCommandOutput = out.append(err).toString();
        return code;
    }

    private static void read(long id, InputStream stream, StringBuilder sink, boolean progress) {
        long timeUs = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (progress && PROGRESS_LINE.matcher(line).matches()) {
                    String value = line.substring(line.indexOf('=') + 1);
                    if (line.startsWith("out_time_us=") && value.matches("\\d+")) {
                        timeUs = Long.parseLong(value);
                    } else if (line.startsWith("progress=")) {
                        StatisticsCallback callback = statisticsCallback;
                        if (callback != null) {
                            callback.apply(new Statistics(id, (int) (timeUs / 1000)));
                        }
                    }
                    continue;
                }
                sink.append(line).append('\n');
                log(Level.AV_LOG_INFO, line);
            }
        } catch (IOException ignored) {
            // stream closed by a killed process
        }
    }

    private static void log(Level level, String text) {
        LogCallback callback = logCallback;
        // Output lines reach this callback at AV_LOG_INFO whatever ffmpeg's own level was, so the
        // log level only filters this callback; in mobile-ffmpeg each LogMessage carries the level
        // ffmpeg gave it.
        if (callback != null && level.getValue() <= logLevel.getValue()) {
            callback.apply(new LogMessage(text));
        }
    }
}
