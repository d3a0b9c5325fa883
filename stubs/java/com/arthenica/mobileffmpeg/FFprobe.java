// Stand-in for mobile-ffmpeg's FFprobe class: runs the command synchronously with Debian's
// /usr/bin/ffprobe (a command string split on whitespace, or an argument list); its stdout, then stderr, becomes the last command output.
package com.arthenica.mobileffmpeg;

import java.util.Collections;

public class FFprobe {
    private static final String PROGRAM = "/usr/bin/ffprobe";

    /** Returns ffprobe's exit code. */
    public static int execute(String command) {
        return execute(Config.split(command));
    }

    /** Each argument is passed as it is, spaces included. */
    public static int execute(String[] arguments) {
        return Config.run(0, PROGRAM, Collections.emptyList(), arguments, false, null);
    }
}
