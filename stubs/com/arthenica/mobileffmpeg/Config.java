// Stand-in for mobile-ffmpeg, which Maven Central does not serve: runs Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

public class Config {
    static volatile StatisticsCallback statisticsCallback;

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }
}
