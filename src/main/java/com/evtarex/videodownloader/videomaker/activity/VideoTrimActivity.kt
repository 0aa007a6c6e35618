/*
 * Plays the video at EXTRA_VIDEO_PATH through playVideo. On done, it runs FFmpeg asynchronously to
 * keep the first duration seconds in a new cache file. On success it stores that file's path in
 * VideoEditorActivity.lastVideoPath and closes the screen.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.arthenica.mobileffmpeg.FFmpeg
import videomaker.slideshow.editor.photo.editor.R
import java.io.File

/** Shows the picked video; done cuts it to the template's duration and hands it to the editor. */
class VideoTrimActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra("EXTRA_VIDEO_PATH")!!
        val player = playVideo(path)
        val done = findViewById<Button>(R.id.action)
        done.setText(R.string.done)
        done.setOnClickListener {
            // Disabled so a second tap can't start a parallel cut; it is enabled again only when
            // FFmpeg fails.
            done.isEnabled = false
            player.pause()
            val output = File(cacheDir, "trimmed_" + System.currentTimeMillis() + ".mp4").path
            // -t limits the output to the template's duration, so "6" keeps the first six seconds;
            // ultrafast favours encoding speed over file size.
            val args = arrayOf("-i", path, "-t", intent.getStringExtra("duration")!!, "-preset", "ultrafast", output)
            FFmpeg.executeAsync(args) { _, returnCode ->
                runOnUiThread {
                    if (returnCode == 0) {
                        VideoEditorActivity.lastVideoPath = output
                        finish()
                    } else {
                        done.isEnabled = true
                        Toast.makeText(this, "Failed..", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
