// Stand-in for mobile-ffmpeg, which Maven Central does not serve: runs Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** How far the output has got, in milliseconds. */
    public int getTime() {
        return time;
    }
}
