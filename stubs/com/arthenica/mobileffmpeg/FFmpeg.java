// Stand-in for mobile-ffmpeg, which Maven Central does not serve: runs Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong(3000);
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    /**
     * Runs ffmpeg with these arguments on a background thread, with no standard input. Each
     * progress line's time= goes to Config's statistics callback in milliseconds, and the exit
     * code to the callback at the end (1 when ffmpeg can't be started).
     */
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long id = executionIds.incrementAndGet();
        new Thread(() -> callback.apply(id, run(arguments)), "ffmpeg-" + id).start();
        return id;
    }

    private static int run(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectInput(new File("/dev/null")).start();
            process.getInputStream().close();
            Reader err = new InputStreamReader(process.getErrorStream());
            StringBuilder line = new StringBuilder();
            for (int c = err.read(); c != -1; c = err.read()) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                Matcher m = TIME.matcher(line);
                StatisticsCallback statistics = Config.statisticsCallback;
                if (m.find() && statistics != null) {
                    String cs = (m.group(4) + "00").substring(0, 3);
                    int ms = ((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 60
                            + Integer.parseInt(m.group(3))) * 1000 + Integer.parseInt(cs);
                    statistics.apply(new Statistics(ms));
                }
                line.setLength(0);
            }
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
}
