/*
 * Tests the template catalogue through the home screen, search and startup, against a template
 * server reached over HTTP. Screens are built with their real network calls and polled with
 * idleUntil until the data arrives, and gridNames then reads the laid-out names.
 * anEmptyCategoryListShowsNoData starts a second TemplateServer on port 8090 with an empty
 * data.json and sets ApiClient.baseUrl to it. The other tests never set that URL themselves.
 */
package com.evtarex.videodownloader.videomaker.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evtarex.videodownloader.videomaker.activity.MainActivity
import com.evtarex.videodownloader.videomaker.activity.SearchActivity
import com.evtarex.videodownloader.videomaker.activity.VideoEditorActivity
import com.evtarex.videodownloader.videomaker.config.SettingsHolder
import com.evtarex.videodownloader.videomaker.idleUntil
import com.evtarex.videodownloader.videomaker.retrofit.ApiClient
import com.evtarex.videodownloader.videomaker.startHost
import com.evtarex.videodownloader.videomaker.util.StartupTask
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import templateserver.TemplateServer
import videomaker.slideshow.editor.photo.editor.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TemplatesTest {

    @Before
    fun setUp() = startHost()

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The names in the grid once the server has answered; the empty text's visibility when there are none. */
    private fun gridNames(activity: Activity, list: () -> RecyclerView?): List<String> {
        // list is a lambda, so each poll looks the view up again; it may not exist yet. The wait
        // ends once every adapter item has a child view.
        assertTrue(idleUntil { list()?.adapter != null && list()!!.childCount == list()!!.adapter!!.itemCount })
        return (0 until list()!!.childCount).map { list()!!.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
    }

    @Test
    fun homeShowsOneTabPerCategoryWithItsTemplates() {
        val home = home()
        val tabs = home.findViewById<TabLayout>(R.id.all_category_tabs)
        assertTrue(idleUntil { tabs.tabCount == 3 })
        // Titles are read from each tab's custom view and must be Latest, Love and Travel, in that
        // order.
        val titles = (0 until 3).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.cat_title).text.toString() }
        assertEquals(listOf("Latest", "Love", "Travel"), titles)
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        // pager.findViewById returns the first R.id.list found among the pager's pages, and its
        // grid must list both templates.
        assertEquals(listOf("Birthday Wishes", "Travel Diary"), gridNames(home) { pager.findViewById(R.id.list) })
    }

    @Test
    fun anEmptyCategoryListShowsNoData() {
        val dir = File(System.getProperty("java.io.tmpdir"), "empty-server").apply { mkdirs() }
        // A data file with no categories or templates, written to a temp folder for the second
        // server.
        File(dir, "data.json").writeText("""{"app": "videomaker.slideshow.editor.photo.editor", "categories": [], "templates": []}""")
        TemplateServer.start(dir.path, 8090)
        ApiClient.baseUrl = "http://localhost:8090/"
        val home = home()
        // With no categories, the no_data view must show and no tabs are added.
        assertTrue(idleUntil { home.findViewById<View>(R.id.no_data).visibility == View.VISIBLE })
        assertEquals(0, home.findViewById<TabLayout>(R.id.all_category_tabs).tabCount)
    }

    @Test
    fun offlineTheHomeShowsTheAnimationInstead() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)
        // Clearing the active network makes the home screen offline. The animation view must be
        // visible and must have an image set.
        shadowOf(connectivity as ConnectivityManager).setActiveNetworkInfo(null)
        val animation = home().findViewById<ImageView>(R.id.animationView)
        assertEquals(View.VISIBLE, animation.visibility)
        assertNotNull(animation.drawable)
    }

    @Test
    fun tappingATemplateDownloadsItAndOpensTheEditorOnIt() {
        val home = home()
        val list = { home.findViewById<ViewPager>(R.id.viewpager).findViewById<RecyclerView>(R.id.list) }
        gridNames(home, list)
        // Tapping the first template starts a download. The editor intent appears only afterwards,
        // so it is polled with peek and consumed once it is present.
        list().getChildAt(0).performClick()
        assertTrue(idleUntil { shadowOf(home).peekNextStartedActivity() != null })
        val editor = shadowOf(home).nextStartedActivity
        assertEquals(VideoEditorActivity::class.java.name, editor.component!!.className)
        assertEquals("Birthday Wishes", editor.getStringExtra("name"))
        val folder = File(editor.getStringExtra("filepath")!!)
        // The downloaded python.json must equal the stub under stubs/templateserver, read relative
        // to the working directory. image1.jpg and output.mp4 must be unpacked beside it.
        assertEquals(File("stubs/templateserver/files/templates/birthday/python.json").readText(), File(folder, "python.json").readText())
        assertTrue(File(folder, "image1.jpg").isFile && File(folder, "output.mp4").isFile)
    }

    @Test
    fun searchListsOnlyTheTemplatesWhoseTagsMatch() {
        // Each search builds its own SearchActivity with the given tag.
        fun search(tag: String) = Robolectric.buildActivity(SearchActivity::class.java, Intent().putExtra("tag_search", tag)).setup().get()
        val travel = search("holi")
        // holi must match only Travel Diary. An unknown tag gives an empty grid, and the empty
        // view shows.
        assertEquals(listOf("Travel Diary"), gridNames(travel) { travel.findViewById(R.id.list) })
        val none = search("nothing-like-this")
        assertEquals(listOf<String>(), gridNames(none) { none.findViewById(R.id.list) })
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun startupLoadsTheAppSettings() {
        SettingsHolder.settings = null
        // StartupTask runs directly on an activity that is built but not set up. The settings
        // arrive asynchronously, so the test waits for them.
        StartupTask(Robolectric.buildActivity(Activity::class.java).get()).run()
        assertTrue(idleUntil { SettingsHolder.settings != null })
        assertEquals("local-template-token", SettingsHolder.settings!!.token)
        // The token and the native ad entry must match what the server supplies.
        assertEquals("Generic_Native", SettingsHolder.settings!!.adConfig!!.get("native").asString)
    }
}
