// Stand-in for mobile-ffmpeg's FFprobe class: runs Debian's /usr/bin/ffprobe synchronously with the given
// arguments; its stdout, then stderr, becomes the last command output.
package com.arthenica.mobileffmpeg;

import java.util.Collections;

public class FFprobe {
    private static final String PROGRAM = "/usr/bin/ffprobe";

    /** Returns ffprobe's exit code; each argument is passed as it is, spaces included. */
    public static int execute(String[] arguments) {
        return Config.run(0, PROGRAM, Collections.emptyList(), arguments, false, null);
    }
}
