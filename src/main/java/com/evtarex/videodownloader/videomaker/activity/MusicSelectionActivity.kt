/*
 * Has no layout of its own: it launches the system audio picker on first creation, copies the
 * chosen stream to a timestamped file under filesDir, stores that path in
 * VideoEditorActivity.customMusicPath and finishes. It returns RESULT_OK only when the copy
 * succeeded.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/** Lets the user pick an audio file, copies it into the app's files and makes it the editor's custom music. */
class MusicSelectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped after recreation, such as a rotation, so a second picker is not launched while
        // the first one's result is still pending.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), PICK_AUDIO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK_AUDIO && resultCode == RESULT_OK && uri != null) {
            try {
                val music = File(filesDir, "custom_music_" + System.currentTimeMillis() + ".m4a")
                contentResolver.openInputStream(uri)!!.use { input -> music.outputStream().use { input.copyTo(it) } }
                VideoEditorActivity.customMusicPath = music.path
                setResult(RESULT_OK)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Finishes on every outcome, including cancel and copy failure; the caller then sees
        // RESULT_CANCELED unless setResult ran.
        finish()
    }

    companion object {
        private const val PICK_AUDIO = 1
    }
}
