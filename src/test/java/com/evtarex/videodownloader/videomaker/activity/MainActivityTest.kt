/*
 * Drives the home screen under Robolectric and checks where each control leads: drawer items, the
 * search bar, the blank-project flow through the editor and renderer, the saved-videos list, the
 * statuses list and the exit dialog. setUp calls startHost and then builds a fresh MainActivity.
 * Each test clicks views and reads the intents the activity queued through its shadow. next()
 * removes one queued intent per call, so assertions must read intents in the order they were
 * started. Screens reached by an intent are built from that same intent, and gridOf waits for full
 * layout before names reads the labels.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.evtarex.videodownloader.videomaker.field
import com.evtarex.videodownloader.videomaker.idleUntil
import com.evtarex.videodownloader.videomaker.probe
import com.evtarex.videodownloader.videomaker.save
import com.evtarex.videodownloader.videomaker.startHost
import com.evtarex.videodownloader.videomaker.util.StorageUtils
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import videomaker.slideshow.editor.photo.editor.R
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Rebuilt in setUp before every test, so no activity instance is shared between tests.
     */
    private lateinit var home: MainActivity

    @Before
    fun setUp() {
        startHost()
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Pops the oldest started intent from the shadow's queue, so two calls return two different
     * intents. The declared non-null return type makes an empty queue throw here rather than
     * later.
     */
    private fun next(): Intent = shadowOf(home).nextStartedActivity

    /**
     * Callers index children with getChildAt, so every adapter item must have a laid-out child
     * view first.
     */
    private fun gridOf(activity: Activity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // adapter!! assumes an adapter is already set when this is called; the wait itself ends
        // once the child count matches the item count.
        idleUntil { list.childCount == list.adapter!!.itemCount }
        return list
    }

    /**
     * Reads the R.id.name label of each attached child in display order. It sees only laid-out
     * children, which is why callers go through gridOf first.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }

    @Test
    fun theDrawerOpensAtTheEndAndEachItemDoesItsJob() {
        val drawer = home.findViewById<NavigationView>(R.id.navigationView)
        home.findViewById<View>(R.id.home).performClick()
        // The drawer at END is opening: the animation itself doesn't run under Robolectric.
        assertEquals(GravityCompat.END, (drawer.layoutParams as DrawerLayout.LayoutParams).gravity)
        // openState is not public on DrawerLayout.LayoutParams, so it is read by reflection. Any
        // nonzero value passes, rather than one specific state.
        assertTrue(drawer.layoutParams.field<Int>("openState") != 0)
        val menu = drawer.menu

        // performIdentifierAction runs the item's handler as if it were tapped, and each item is
        // then checked by the one intent it starts.
        menu.performIdentifierAction(R.id.album, 0)
        assertEquals(CreationActivity::class.java.name, next().component!!.className)

        menu.performIdentifierAction(R.id.rateUs, 0)
        assertEquals("market://details?id=" + home.packageName, next().dataString)
        // Tapping rate also records isAppRated in app_preferences; SplashActivityTest seeds this
        // same flag.
        assertTrue(home.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getBoolean("isAppRated", false))

        menu.performIdentifierAction(R.id.privacy, 0)
        val privacy = next().dataString!!
        // The privacy link is fetched for real with URL.readText. The page must be reachable from
        // the test JVM, and any network or HTTP error fails the test.
        assertTrue(URL(privacy).readText().contains("Privacy policy"))

        menu.performIdentifierAction(R.id.share, 0)
        // Share goes through a chooser: the started intent wraps the send intent in EXTRA_INTENT,
        // whose text is the share string followed by the package name.
        val share = next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(home.getString(R.string.share) + home.packageName, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theSearchBarAsksForAWordThenSearchesTemplatesByTag() {
        val icon = home.findViewById<View>(R.id.search_icon)
        val bar = home.findViewById<EditText>(R.id.search_bar_edit_text)
        // The first tap reveals and focuses the bar. A second tap while the bar is still empty
        // only shows the enter_keyword toast.
        icon.performClick()
        assertEquals(View.VISIBLE, bar.visibility)
        assertTrue(bar.hasFocus())
        icon.performClick()
        assertEquals(home.getString(R.string.enter_keyword), ShadowToast.getTextOfLatestToast())

        bar.setText("party")
        // The keyboard's search action starts a search, passing the typed word as tag_search.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("party", next().getStringExtra("tag_search"))
        // A tap with text present starts SearchActivity with the same tag, and the icon is left
        // disabled afterwards.
        icon.performClick()
        val search = next()
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertEquals("party", search.getStringExtra("tag_search"))
        assertFalse(icon.isEnabled)
    }

    @Test
    fun createYourOwnMakesABlankProjectThatRenders() {
        home.findViewById<View>(R.id.createCustomTemplateBtn).performClick()
        // CreateTemplateActivity is built from the create button's intent. Tapping its third grid
        // entry starts the editor on a new project folder.
        val create = Robolectric.buildActivity(CreateTemplateActivity::class.java, next()).setup().get()
        gridOf(create).getChildAt(2).performClick()
        val editorIntent = shadowOf(create).nextStartedActivity
        val folder = File(editorIntent.getStringExtra("filepath")!!)
        val blank = File(home.cacheDir, "blankimage.jpg").readBytes()
        // Each of image0.jpg to image2.jpg must be byte-for-byte equal to blankimage.jpg in the
        // cache directory.
        assertTrue((0 until 3).all { File(folder, "image$it.jpg").readBytes().contentEquals(blank) })

        val editor = Robolectric.buildActivity(VideoEditorActivity::class.java, editorIntent).setup().get()
        // The editor must show one slot per blank image, three in all.
        assertEquals(3, editor.findViewById<RecyclerView>(R.id.num_img_list).adapter!!.itemCount)
        // save renders with the watermark and returns the intent carrying videourl. The probe text
        // is passed as the assertion message, so a failure prints it.
        val info = probe(save(editor, R.id.withWatermark).getStringExtra("videourl")!!)
        assertTrue(info, info.contains("duration=6.0") && info.contains("width=360"))
    }

    @Test
    fun myVideosListsTheSavedVideosNewestFirst() {
        home.findViewById<View>(R.id.fab).performClick()
        val intent = next()
        // Built before any video exists, so the empty view must be showing.
        val empty = Robolectric.buildActivity(CreationActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.empty).visibility)

        val dir = StorageUtils.getOutputDir(home)
        // Modification times are set explicitly to 1,000,000 and 2,000,000 ms, so the order
        // depends on them and not on write order: new.mp4 is newer and must be listed first.
        File(dir, "old.mp4").apply { writeText("old") }.setLastModified(1_000_000)
        File(dir, "new.mp4").apply { writeText("new") }.setLastModified(2_000_000)
        // A new activity is built after the files exist; the test does not rely on the first one
        // noticing them.
        val creations = Robolectric.buildActivity(CreationActivity::class.java, intent).setup().get()
        val list = gridOf(creations)
        assertEquals(listOf("new.mp4", "old.mp4"), names(list))
        // After sorting, index 1 is old.mp4, and tapping it must start playback with that file's
        // path as videourl.
        list.getChildAt(1).performClick()
        assertEquals(File(dir, "old.mp4").path, shadowOf(creations).nextStartedActivity.getStringExtra("videourl"))
    }

    @Test
    fun statusesAreListedAndATapSavesACopy() {
        home.findViewById<View>(R.id.save_wp).performClick()
        val intent = next()
        assertEquals(WhatsappActivity::class.java.name, intent.component!!.className)
        val none = Robolectric.buildActivity(WhatsappActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.empty).visibility)

        // The statuses folder is created under external storage holding one video and a .nomedia
        // file. Only status.mp4 may be listed, so the marker file has to be skipped.
        val statuses = File(android.os.Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses")
        statuses.mkdirs()
        File(statuses, "status.mp4").writeText("video")
        File(statuses, ".nomedia").writeText("")
        val screen = Robolectric.buildActivity(WhatsappActivity::class.java, intent).setup().get()
        val list = gridOf(screen)
        assertEquals(listOf("status.mp4"), names(list))
        list.getChildAt(0).performClick()
        // The tap copies the file into the output directory; the copy's text "video" shows it is
        // that status file.
        assertEquals("video", File(StorageUtils.getOutputDir(home), "status.mp4").readText())
        assertEquals(home.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backAsksBeforeLeaving() {
        // Back does not finish the activity directly; it first shows a confirmation dialog.
        home.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val metrics = home.resources.displayMetrics
        // The dialog height is half the display height using integer division, so 1920 and 1921
        // pixels both give 960.
        assertEquals(metrics.heightPixels / 2, dialog.window!!.attributes.height)
        // Cancel dismisses the dialog and leaves the activity running.
        dialog.findViewById<View>(R.id.cancel).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(home.isFinishing)

        home.onBackPressed()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).findViewById<View>(R.id.exit).performClick()
        // Exit starts an intent in CATEGORY_HOME and finishes the activity.
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME))
        assertTrue(home.isFinishing)
    }
}
