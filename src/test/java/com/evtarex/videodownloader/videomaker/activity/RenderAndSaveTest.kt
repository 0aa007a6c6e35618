/*
 * Exercises the editor's save path end to end. A template copy is loaded into VideoEditorActivity,
 * and a watermark choice is tapped through the save helper. The render is then probed, and the
 * returned intent drives SaveVideoActivity. setUp resets the settings and the static custom-music
 * and re-encode fields of VideoEditorActivity, because these outlive any one activity and would
 * carry over between tests. Private fields such as watermarkPath and commandArgs are read with the
 * field helper to check which watermark and input mapping the render used.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import com.evtarex.videodownloader.videomaker.config.Settings
import com.evtarex.videodownloader.videomaker.config.SettingsHolder
import com.evtarex.videodownloader.videomaker.field
import com.evtarex.videodownloader.videomaker.idleUntil
import com.evtarex.videodownloader.videomaker.probe
import com.evtarex.videodownloader.videomaker.save
import com.evtarex.videodownloader.videomaker.startHost
import com.evtarex.videodownloader.videomaker.templateCopy
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.ramijemli.percentagechartview.PercentageChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import videomaker.slideshow.editor.photo.editor.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RenderAndSaveTest {

    @Before
    fun setUp() {
        startHost()
        // The settings are non-null but carry an empty JSON object as their second value.
        SettingsHolder.settings = Settings("token", JsonObject())
        VideoEditorActivity.customMusicPath = null
        VideoEditorActivity.needsReencode = false
    }

    /**
     * Each call builds the editor on a fresh template copy. The folder parameter lets a test edit
     * the copy before the editor loads it.
     */
    private fun editor(folder: File = templateCopy("birthday")) = Robolectric.buildActivity(VideoEditorActivity::class.java,
        Intent().putExtra("filepath", folder.path).putExtra("name", "Birthday Wishes")).setup().get()

    @Test
    fun savingWithTheWatermarkRendersTheTemplateAndOpensTheSavedVideo() {
        val editor = editor()
        val saved = save(editor, R.id.withWatermark)
        // The withWatermark choice must select watermark1.png.
        assertTrue(editor.field<String>("watermarkPath").endsWith("watermark1.png"))
        val video = saved.getStringExtra("videourl")!!
        val info = probe(video)
        // The render must have both a video and an audio stream and last 4.0 seconds.
        assertTrue(info, info.contains("codec_type=video") && info.contains("codec_type=audio") && info.contains("duration=4.0"))
        // The hidden progress bar and the chart must both be past 50, so progress is reported
        // while rendering and not only at the start.
        assertTrue(editor.field<ProgressBar>("downloadProgress").progress > 50)
        assertTrue(editor.findViewById<PercentageChartView>(R.id.progress_creating).progress > 50)

        val screen = Robolectric.buildActivity(SaveVideoActivity::class.java, saved).setup().get()
        // idleUntil's result is asserted, so the player must actually start playing within the
        // wait.
        assertTrue(idleUntil { screen.findViewById<PlayerView>(R.id.player).player!!.isPlaying })
        screen.findViewById<View>(R.id.action).performClick()
        // The action button shares through a chooser. The wrapped intent must be typed video/mp4,
        // and its stream URI path must be the rendered file.
        val send = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/mp4", send.type)
        assertEquals(video, send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.path)
    }

    @Test
    fun savingWithoutTheWatermarkMapsCustomMusicAfterTheWatermark() {
        // The custom track is the travel template's music.m4a. hasCustomMusic is set directly
        // because no picker runs in this test.
        VideoEditorActivity.customMusicPath = File(templateCopy("travel"), "music.m4a").path
        val editor = editor()
        editor.hasCustomMusic = true
        val video = save(editor, R.id.watchAd).getStringExtra("videourl")!!
        assertTrue(editor.field<String>("watermarkPath").endsWith("watermark2.png"))
        val args = editor.field<List<String>>("commandArgs")
        // Only the first -map pair is checked. It must be 4:a, the audio of ffmpeg input 4, which
        // the test name places after the watermark input.
        assertEquals(listOf("-map", "4:a"), args.subList(args.indexOf("-map"), args.indexOf("-map") + 2))
        assertTrue(probe(video).contains("codec_type=audio"))
    }

    @Test
    fun aStalePreviewIsRenderedWhenPlayedAndThenSavedAsItIs() {
        val editor = editor()
        VideoEditorActivity.customMusicPath = File(templateCopy("travel"), "music.m4a").path
        editor.findViewById<View>(R.id.select_music).performClick()
        // The picker result carries no data, so only the static customMusicPath set above names
        // the track.
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivity, Activity.RESULT_OK, Intent())
        val player = editor.field<SimpleExoPlayer>("player")
        // Starting playback makes the editor render a preview. The wait uses a longer limit of 60.
        player.playWhenReady = true
        assertTrue(idleUntil(60) { VideoEditorActivity.isVideoPrepared })
        assertEquals(1f, player.volume)
        val preview = editor.outputVideoPath
        assertTrue(File(preview).isFile)
        // Saving must return that preview path unchanged, without a second render.
        assertEquals(preview, save(editor, R.id.watchAd).getStringExtra("videourl"))
    }

    @Test
    fun aNewEditorSavesItsOwnRenderAfterAnEarlierEditorsPreview() {
        // isVideoPrepared is static, so a true value left by an earlier editor must not make this
        // new editor skip its own render. A video stream in the output shows that it rendered.
        VideoEditorActivity.isVideoPrepared = true
        val video = save(editor(), R.id.watchAd).getStringExtra("videourl")!!
        assertTrue(probe(video).contains("codec_type=video"))
    }

    @Test
    fun aFailedRenderSaysSo() {
        val folder = templateCopy("birthday")
        val project = File(folder, "python.json")
        // The filter text is changed from concat=n=2 to concat=n=9 so the render fails. The
        // failure must appear as the "Failed.." toast.
        project.writeText(project.readText().replace("concat=n=2", "concat=n=9"))
        val editor = editor(folder)
        editor.findViewById<View>(R.id.save_video).performClick()
        editor.field<BottomSheetDialog>("watermarkDialog").findViewById<View>(R.id.withWatermark)!!.performClick()
        assertTrue(idleUntil(60) { ShadowToast.getTextOfLatestToast() == "Failed.." })

        // Without python.json no command can be built. The editor must report "Command Empty"
        // within the shorter limit of 10 and must not leave the progress dialog showing.
        File(folder, "python.json").delete()
        val unloaded = editor(folder)
        unloaded.findViewById<View>(R.id.save_video).performClick()
        unloaded.field<BottomSheetDialog>("watermarkDialog").findViewById<View>(R.id.withWatermark)!!.performClick()
        assertTrue(idleUntil(10) { ShadowToast.getTextOfLatestToast() == "Command Empty" })
        assertFalse(unloaded.field<Dialog>("progressDialog").isShowing)
    }
}
