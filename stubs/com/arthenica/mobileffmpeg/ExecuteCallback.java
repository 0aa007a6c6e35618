// Stand-in for mobile-ffmpeg, which Maven Central does not serve: runs Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
