/*
 * Resolves the app's output folder on shared external storage, making it on each call, and derives
 * timestamped video paths inside it.
 */
package com.evtarex.videodownloader.videomaker.util

import android.content.Context
import android.os.Environment
import java.io.File

object StorageUtils {

    /** The app's folder on external storage, made if missing. */
    @JvmStatic
    fun getOutputDir(ctx: Context): File =
        File(Environment.getExternalStorageDirectory(), "UV Video Status Maker").apply { mkdirs() }

    /**
     * Returns a builder holding a path such as .../UV Video Status Maker/Video_<millis>.mp4, so
     * calls made at different milliseconds get different names.
     */
    @JvmStatic
    fun newOutputPath(ctx: Context): StringBuilder =
        StringBuilder(getOutputDir(ctx).path).append("/Video_").append(System.currentTimeMillis()).append(".mp4")
}
