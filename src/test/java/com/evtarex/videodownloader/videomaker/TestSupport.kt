package com.evtarex.videodownloader.videomaker

import android.content.Intent
import android.os.Looper
import android.view.View
import com.evtarex.videodownloader.videomaker.activity.SaveVideoActivity
import com.evtarex.videodownloader.videomaker.activity.VideoEditorActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import videomaker.slideshow.editor.photo.editor.R
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import templateserver.TemplateServer
import java.io.File
import java.time.Duration

/** Does what Android does before the app starts, with the template-server stand-in up. */
fun startHost() {
    TemplateServer.start("stubs/templateserver", 8089)
    Robolectric.setupContentProvider(PicassoProvider::class.java)
}

/** Runs the main looper in small steps until done() holds or the timeout (real time) runs out. */
fun idleUntil(timeoutSeconds: Long = 30, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutSeconds * 1000
    while (!done()) {
        if (System.currentTimeMillis() > end) return false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
    return true
}

/** A copy of one of the server stand-in's templates, as the app downloads it. */
fun templateCopy(id: String): File {
    val folder = File.createTempFile("template", "", File(System.getProperty("java.io.tmpdir")))
    folder.delete()
    File("stubs/templateserver/files/templates/$id").copyRecursively(folder)
    return folder
}

/** ffprobe's account of a media file: "duration=…" and one "codec_type=…" per stream. */
fun probe(path: String): String = ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
    "format=duration:stream=codec_type,width,height", "-of", "default=nw=1", path).start().inputStream.reader().readText()

/** A private field of the object, as the code under test left it. */
fun <T> Any.field(name: String): T {
    val field = javaClass.getDeclaredField(name)
    field.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    return field.get(this) as T
}

/** Taps the editor's save, then the sheet's choice, and waits for the saved-video screen's intent. */
fun save(editor: VideoEditorActivity, choice: Int): Intent {
    editor.findViewById<View>(R.id.save_video).performClick()
    val sheet = editor.field<BottomSheetDialog>("watermarkDialog")
    assertTrue(sheet.isShowing)
    sheet.findViewById<View>(choice)!!.performClick()
    assertTrue(idleUntil(60) { shadowOf(editor).peekNextStartedActivity() != null })
    val saved = shadowOf(editor).nextStartedActivity
    assertEquals(SaveVideoActivity::class.java.name, saved.component!!.className)
    return saved
}
