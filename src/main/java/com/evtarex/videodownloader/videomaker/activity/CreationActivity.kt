/*
 * Sets the shared list layout once, then rebuilds the grid from the output folder each time the
 * screen resumes, so a video rendered while the screen was in the background shows up on return.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evtarex.videodownloader.videomaker.adapter.GridAdapter
import com.evtarex.videodownloader.videomaker.util.StorageUtils
import videomaker.slideshow.editor.photo.editor.R

/** The user's rendered videos, newest first; a tap opens one on the saved-video screen. */
class CreationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
    }

    /**
     * Listing here rather than in onCreate refreshes the grid on every return; a new GridAdapter
     * replaces the previous one each time.
     */
    override fun onResume() {
        super.onResume()
        // listFiles returns null when the folder can't be read, and orEmpty turns that into an
        // empty list, so the no_videos text shows.
        val videos = StorageUtils.getOutputDir(this).listFiles { f -> f.name.endsWith(".mp4") }.orEmpty()
        GridAdapter(videos.sortedByDescending { it.lastModified() }, { file, _, name -> name.text = file.name }, {
            startActivity(Intent(this, SaveVideoActivity::class.java).putExtra("videourl", it.path))
        }).showIn(findViewById(android.R.id.content), R.string.no_videos)
    }
}
