/*
 * Covers how VideoEditorActivity opens a project and how it handles picked photos, music and
 * videos. It also checks that the trimmer feeds a clip back to the editor. Pickers are never run:
 * the shadow's queued for-result intent is popped and answered with receiveResult, so each request
 * must be read before replying. setUp clears the settings and the static customMusicPath,
 * lastVideoPath and needsReencode fields, because they are shared across editor instances. NATIVE
 * graphics mode gives real bitmaps, so the cropped image's size can be decoded.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evtarex.videodownloader.videomaker.config.Settings
import com.evtarex.videodownloader.videomaker.config.SettingsHolder
import com.evtarex.videodownloader.videomaker.field
import com.evtarex.videodownloader.videomaker.idleUntil
import com.evtarex.videodownloader.videomaker.probe
import com.evtarex.videodownloader.videomaker.startHost
import com.evtarex.videodownloader.videomaker.templateCopy
import com.evtarex.videodownloader.videomaker.util.StorageUtils
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import videomaker.slideshow.editor.photo.editor.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoEditorActivityTest {

    @Before
    fun setUp() {
        startHost()
        SettingsHolder.settings = null
        VideoEditorActivity.customMusicPath = null
        VideoEditorActivity.lastVideoPath = null
        VideoEditorActivity.needsReencode = false
    }

    /**
     * id names both the template to copy and the name extra shown in the title.
     */
    private fun editor(id: String) = Robolectric.buildActivity(VideoEditorActivity::class.java,
        Intent().putExtra("filepath", templateCopy(id).path).putExtra("name", id)).setup().get()

    private fun slots(editor: Activity) = editor.findViewById<RecyclerView>(R.id.num_img_list)

    @Test
    fun openingAProjectShowsOneSlotPerImageAndLoopsThePreview() {
        // The settings are non-null but have a null second value.
        SettingsHolder.settings = Settings("token", null)
        val travel = editor("travel")
        assertEquals("travel", travel.findViewById<TextView>(R.id.video_name).text.toString())
        // travel has three image slots and the plural label. love below has one slot and the
        // single-image label.
        assertEquals(3, slots(travel).adapter!!.itemCount)
        assertEquals("Images", travel.findViewById<TextView>(R.id.tvLabel).text.toString())
        val player = travel.field<SimpleExoPlayer>("player")
        // The preview repeats everything and must reach STATE_READY.
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        assertTrue(idleUntil { player.playbackState == Player.STATE_READY })

        val love = editor("love")
        assertEquals(1, slots(love).adapter!!.itemCount)
        assertEquals("Select Image", love.findViewById<TextView>(R.id.tvLabel).text.toString())
    }

    @Test
    fun aPickedPhotoIsCroppedToTheProjectsRatioAndReplacesItsSlot() {
        val editor = editor("travel")
        // Waits for all three slot views before tapping index 1.
        idleUntil { slots(editor).childCount == 3 }
        slots(editor).getChildAt(1).performClick()
        val cancelled = shadowOf(editor).nextStartedActivityForResult
        // Tapping a slot starts a picker for result with request code 9162. A cancelled result
        // must start nothing further.
        assertEquals(9162, cancelled.requestCode)
        shadowOf(editor).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(editor).nextStartedActivityForResult)

        slots(editor).getChildAt(1).performClick()
        val photo = File(templateCopy("love"), "image0.jpg")
        // A picked photo must go on to the cropper with request code 203.
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(editor).nextStartedActivityForResult
        assertEquals(203, crop.requestCode)
        // The real CropImageActivity is built from that intent, and its own result is passed back,
        // so the crop actually runs on the photo.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        // Slot 1 now points to a file in the output directory. Decoding only its bounds must give
        // 360 by 202 pixels, and needsReencode must be set.
        val path = editor.field<Array<String>>("imagePaths")[1]
        assertEquals(StorageUtils.getOutputDir(editor), File(path).parentFile)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        assertEquals(360, bounds.outWidth)
        assertEquals(202, bounds.outHeight)
        assertTrue(VideoEditorActivity.needsReencode)
    }

    @Test
    fun customMusicIsPickedCopiedAndCanBeResetToTheDefault() {
        val picker = Robolectric.buildActivity(MusicSelectionActivity::class.java).setup().get()
        val music = File(templateCopy("love"), "music.m4a")
        // MusicSelectionActivity starts its picker for result during setup. An OK reply with the
        // file's URI makes it copy the track into filesDir and finish with RESULT_OK.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(music)))
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertTrue(picker.isFinishing)
        val copy = File(VideoEditorActivity.customMusicPath!!)
        assertEquals(picker.filesDir, copy.parentFile)
        // Equal lengths show that the whole file was copied.
        assertEquals(music.length(), copy.length())

        val editor = editor("travel")
        editor.findViewById<View>(R.id.select_music).performClick()
        val request = shadowOf(editor).nextStartedActivityForResult
        // The music request passes the template's duration as the string "6".
        assertEquals("6", request.intent.getStringExtra("duration"))
        // An OK result with empty data is enough for the editor to turn custom music on.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertTrue(editor.hasCustomMusic)
        val reset = editor.findViewById<View>(R.id.reset_to_default)
        assertEquals(View.VISIBLE, reset.visibility)
        // Reset turns the flag off and confirms with a toast.
        reset.performClick()
        assertFalse(editor.hasCustomMusic)
        assertEquals("Default music reset!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPickedVideoGoesToTheTrimmerOnlyWhenItsFileExists() {
        val editor = editor("travel")
        val video = File(templateCopy("travel"), "output.mp4")
        // A missing file and then an existing one are picked in turn, each through request code
        // 1001. The missing one must cause the cannot-retrieve toast, and the existing one must
        // start VideoTrimActivity with its path and the duration "6".
        for (uri in listOf(Uri.fromFile(File(video.parent, "missing.mp4")), Uri.fromFile(video))) {
            editor.findViewById<View>(R.id.card_video).performClick()
            val pick = shadowOf(editor).nextStartedActivityForResult
            assertEquals(1001, pick.requestCode)
            shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        assertEquals(editor.getString(R.string.toast_cannot_retrieve_selected_video), ShadowToast.getTextOfLatestToast())
        val trim = shadowOf(editor).nextStartedActivity
        assertEquals(VideoTrimActivity::class.java.name, trim.component!!.className)
        assertEquals(video.path, trim.getStringExtra("EXTRA_VIDEO_PATH"))
        assertEquals("6", trim.getStringExtra("duration"))
    }

    @Test
    fun theTrimmerCutsTheVideoToTheTemplatesDurationForTheEditor() {
        val video = File(templateCopy("travel"), "output.mp4")
        val trimmer = Robolectric.buildActivity(VideoTrimActivity::class.java, Intent()
            .putExtra("EXTRA_VIDEO_PATH", video.path).putExtra("duration", "2")).setup().get()
        trimmer.findViewById<View>(R.id.action).performClick()
        assertTrue(idleUntil { trimmer.isFinishing })
        // The trimmed clip's path is left in the static lastVideoPath and must probe to 2.0
        // seconds.
        val info = probe(VideoEditorActivity.lastVideoPath!!)
        assertTrue(info, info.contains("duration=2.0"))

        // A new editor created while lastVideoPath is set shows the video list and hides the image
        // slots.
        val editor = editor("travel")
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.video_list).visibility)
        assertEquals(View.GONE, slots(editor).visibility)
    }
}
