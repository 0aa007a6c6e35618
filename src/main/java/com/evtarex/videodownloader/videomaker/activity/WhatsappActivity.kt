/*
 * Gathers files from two status-folder locations under external storage, keeps images and mp4
 * videos, and shows them newest first in the shared grid. A tap copies the file into StorageUtils'
 * output folder.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.evtarex.videodownloader.videomaker.adapter.GridAdapter
import com.evtarex.videodownloader.videomaker.util.StorageUtils
import videomaker.slideshow.editor.photo.editor.R
import java.io.File

/** The status images and videos in WhatsApp's status folders; a tap saves a copy to the app's folder. */
class WhatsappActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val root = Environment.getExternalStorageDirectory()
        // Both folder layouts are read; a folder that is missing or unreadable gives null from
        // listFiles and adds nothing to the list.
        val statuses = listOf("WhatsApp/Media/.Statuses", "Android/media/com.whatsapp/WhatsApp/Media/.Statuses")
            .flatMap { File(root, it).listFiles()?.toList().orEmpty() }
            .filter { it.extension.lowercase() in listOf("jpg", "jpeg", "png", "mp4") }
            .sortedByDescending { it.lastModified() }
        GridAdapter(statuses, { file, thumb, name ->
            name.text = file.name
            // Only non-mp4 files are decoded into the thumbnail; video tiles show just their name.
            if (file.extension != "mp4") thumb.setImageURI(Uri.fromFile(file))
        }, {
            // overwrite = true replaces an earlier saved copy of the same name instead of
            // throwing.
            it.copyTo(File(StorageUtils.getOutputDir(this), it.name), overwrite = true)
            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show()
        }).showIn(findViewById(android.R.id.content), R.string.no_statuses)
    }
}
