package com.evtarex.videodownloader.videomaker.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evtarex.videodownloader.videomaker.adapter.GridAdapter
import org.json.JSONArray
import org.json.JSONObject
import videomaker.slideshow.editor.photo.editor.R
import java.io.File

/**
 * Make your own video: the user picks how many photos, and a project folder is made whose slots
 * all start as the blank image, with a python.json of the templates' form, opened in the editor.
 */
class CreateTemplateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        GridAdapter((1..MAX_PHOTOS).toList(), { count, _, name -> name.text = getString(R.string.photos, count) }, {
            val folder = createProject(it)
            startActivity(Intent(this, VideoEditorActivity::class.java)
                .putExtra("filepath", folder.path).putExtra("name", getString(R.string.photos, it)))
        }).showIn(findViewById(android.R.id.content), R.string.no_data)
    }

    /** Each photo shows for SECONDS_PER_PHOTO s with a fade in; the watermark is the input after them. */
    private fun createProject(count: Int): File {
        val folder = File(filesDir, "custom/" + System.currentTimeMillis())
        folder.mkdirs()
        val images = JSONArray()
        val graph = StringBuilder()
        for (i in 0 until count) {
            File(cacheDir, "blankimage.jpg").copyTo(File(folder, "image$i.jpg"))
            images.put(JSONObject().put("name", "image$i.jpg")
                .put("prefix", JSONArray(listOf("-loop", "1", "-t", "$SECONDS_PER_PHOTO", "-i"))))
            graph.append("[$i:v]scale=$WIDTH:$HEIGHT,setsar=1,{pythonf}=t=in:d=0.5[v$i];")
        }
        for (i in 0 until count) graph.append("[v$i]")
        graph.append("concat=n=$count:v=1:a=0[s];[s][$count:v]{pythono}=W-w-10:H-h-10")
        val duration = "${count * SECONDS_PER_PHOTO}"
        val project = JSONObject()
            .put("images", images)
            .put("static_inputs", JSONArray())
            .put("video", JSONObject().put("w", "$WIDTH").put("h", "$HEIGHT").put("duration", duration))
            .put("m", JSONArray(listOf("-{pythoncomplex}", graph.toString())))
            .put("r", JSONArray(listOf("-r", "25")))
            .put("d", JSONArray(listOf("-t", duration, "-pix_fmt", "yuv420p")))
        File(folder, "python.json").writeText(project.toString())
        return folder
    }

    companion object {
        private const val MAX_PHOTOS = 6
        private const val SECONDS_PER_PHOTO = 2
        private const val WIDTH = 360
        private const val HEIGHT = 640
    }
}
