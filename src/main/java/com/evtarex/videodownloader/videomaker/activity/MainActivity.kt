/*
 * Runs the home screen of the app. It binds views, wires up the drawer, search, WhatsApp and
 * create buttons, starts native ad loads and, when online, fetches the category list and builds a
 * scrollable tab strip backed by a ViewPager of CategoryFragment pages. onCreate must call
 * bindViews before anything else, because every view field stays null until then and the listeners
 * and the Retrofit callback reach them with !!. Back presses never finish the activity directly.
 * They open a bottom exit dialog whose Exit button sends the user to the launcher and then
 * finishes.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager

import ads.core.helper.NativeAdHelper
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonObject
import com.evtarex.videodownloader.videomaker.ads.AdLoader2
import com.evtarex.videodownloader.videomaker.MyApplication
import com.evtarex.videodownloader.videomaker.fragment.CategoryFragment
import com.evtarex.videodownloader.videomaker.model.CategoryImage
import com.evtarex.videodownloader.videomaker.model.CategoryResponse
import com.evtarex.videodownloader.videomaker.util.BuildFlags
import com.evtarex.videodownloader.videomaker.util.StartupTask
import com.evtarex.videodownloader.videomaker.retrofit.ApiClient
import com.safedk.android.utils.Logger
import com.squareup.picasso.Picasso

import java.io.FileOutputStream
import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import videomaker.slideshow.editor.photo.editor.R

/**
 * The view fields are filled only by bindViews. Any code path that runs before onCreate reaches
 * bindViews would throw on the !! accesses used throughout.
 */
class MainActivity : AppCompatActivity() {

    private var actionBarDrawerToggle: ActionBarDrawerToggle? = null
    private var noDataAnimation: LottieAnimationView? = null

    private var exitPromptShown: Boolean = false

    private var animationView: LottieAnimationView? = null
    private var whatsappButton: ImageView? = null
    /**
     * Set to this activity in onCreate and used as the Context for inflating tab views, building
     * intents and showing toasts.
     */
    private var hostActivity: Activity? = null
    private var drawerLayout: DrawerLayout? = null
    private var homeButton: ImageView? = null
    private var noDataLayout: LinearLayout? = null
    private var videoRecyclerView: RecyclerView? = null
    private var categoryTabs: TabLayout? = null
    private var viewPager: ViewPager? = null
    /**
     * Holds the most recently loaded exit ad. A newer load destroys the previous one, and
     * onDestroy destroys whatever is left.
     */
    private var exitNativeAd: NativeAd? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null

    private var navigationView: NavigationView? = null
    private var createTemplateButton: ImageView? = null
    private var searchIcon : ImageView? = null
    private var searchBarEditText: EditText? = null
    private var floatingActionButton: FloatingActionButton? = null

    /**
     * Copies an asset into cacheDir under the same name, overwriting any earlier copy. Any
     * exception, such as a missing asset, is printed and swallowed, so callers get no signal of
     * failure.
     */
    private fun copyAssetToCache(assetName: String) {
        try {
            val inputStream = assets.open(assetName)
            val outputFilePath = "${cacheDir}/$assetName"
            val outputStream = FileOutputStream(outputFilePath)

            val buffer = ByteArray(1024)
            var bytesRead: Int
            // The also block stores the count before the comparison, so each write covers only the
            // bytes just read. A 2500-byte asset is written as 1024, 1024 and then 452 bytes, and
            // the next read returns -1.
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }

            inputStream.close()
            outputStream.flush()
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the category tabs. The adapter is filled first, the tabs are then generated from it,
     * and finally each generated tab gets a custom image and title view.
     */
    private fun setupCategoryPager(tabs: TabLayout?, pager: ViewPager?, items: ArrayList<CategoryImage>) {

        tabs!!.tabGravity = TabLayout.GRAVITY_CENTER
        tabs.tabMode = TabLayout.MODE_SCROLLABLE

        // Takes a private copy, so the pager and tabs are built from one fixed list even if the
        // caller's list changes later.
        val categories = ArrayList<CategoryImage>()
        for (item in items) {
            categories.add(item)
        }

        setupViewPager(pager, categories)
        // setupWithViewPager recreates the tabs from the adapter's page count. The custom views
        // must therefore be attached after this call, or they would be replaced.
        tabs.setupWithViewPager(pager)

        // Tab i and page i refer to the same category because both come from the same list in the
        // same order.
        for (i in categories.indices) {
            val tab = tabs.getTabAt(i)
            tab?.setCustomView(createCategoryTabView(categories[i], tabs))
        }

        // Logs the starting category once under the fixed name. The selection listener is added
        // afterwards and does not fire for the tab that is already selected.
        try {
            val bundle = Bundle()
            bundle.putString("categoryOpened", "Latest")
            firebaseAnalytics!!.logEvent("changedCategory", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                try {
                    val v = tab.customView
                    val name = v?.findViewById<TextView>(R.id.cat_title)
                    val bundle = Bundle()
                    // The name comes from the tab's custom view. If that view or its title is
                    // missing, name is null and null.toString() logs the text "null".
                    bundle.putString("categoryOpened", name?.text.toString())
                    firebaseAnalytics!!.logEvent("changedCategory", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Asks for this app's categories with "Latest" as the category. An empty or missing list, or a
     * failed request, shows the no-data layout.
     */
    private fun loadCategories() {

        val body = JsonObject()
        body.addProperty("app", "videomaker.slideshow.editor.photo.editor")
        body.addProperty("cat", "Latest")

        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, which is why they can change views directly.
        ApiClient.service().getAllCategory(body).enqueue(object : Callback<CategoryResponse> {
            override fun onResponse(
                call: Call<CategoryResponse>,
                response: Response<CategoryResponse>
            ) {

                // A non-successful HTTP response has a null body, so it falls into the no-data
                // branch just like an empty list.
                val data = response.body()?.categories

                // Only a non-empty list builds the pager. A response with zero categories shows
                // the no-data layout and leaves the tabs empty.
                if (data != null && data.size > 0) {

                    noDataLayout!!.visibility = View.GONE

                    setupCategoryPager(
                        categoryTabs!!,
                        viewPager,
                        data
                    )
                } else {
                    noDataLayout!!.visibility = View.VISIBLE
                }
            }

            override fun onFailure(call: Call<CategoryResponse>, t: Throwable) {
                noDataLayout!!.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Pairs each fragment with a title in two parallel lists that addCategory keeps index-aligned.
     * The !! on manager throws at construction if no FragmentManager is passed.
     */
    class CategoryPagerAdapter(manager: FragmentManager?, behavior: Int) :
        FragmentPagerAdapter(manager!!, behavior) {

        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()

        fun addCategory(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getCount(): Int = mFragmentList.size

        override fun getItem(position: Int): Fragment = mFragmentList[position]

        /**
         * The visible tab labels do not come from here. They come from the custom views attached
         * in setupCategoryPager.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return super.getPageTitle(position)
        }
    }

    private fun setupViewPager(viewPager: ViewPager?, items: ArrayList<CategoryImage>) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is moved to RESUMED,
        // while other created pages stay STARTED.
        val adapter = CategoryPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        for (cat in items) {
            // Each category becomes one page, created with the category name and an empty second
            // argument, and titled with that same name.
            adapter.addCategory(
                CategoryFragment.newInstance(cat.category, ""),
                cat.category
            )
        }

        viewPager!!.adapter = adapter
        // Keeps one page on each side of the current one alive, so swiping to a neighbour does not
        // recreate it.
        viewPager.offscreenPageLimit = 1
    }

    /**
     * Inflates against the tab container for correct layout parameters without attaching to it,
     * since TabLayout attaches the view itself.
     */
    fun createCategoryTabView(categoryImg: CategoryImage, container: ViewGroup?): View {
        val view = LayoutInflater.from(hostActivity).inflate(R.layout.item_category, container, false)
        val img = view.findViewById<ImageView>(R.id.cat_img)
        val name = view.findViewById<TextView>(R.id.cat_title)
        name.text = categoryImg.category

        // Without an image URL, the layout's own default for cat_img stays. Otherwise Picasso
        // shows the gradient placeholder, then the downloaded image resized to 137 by 90 pixels.
        if (!TextUtils.isEmpty(categoryImg.imageUrl))
            Picasso.get().load(categoryImg.imageUrl).placeholder(R.drawable.cat_bg_gradient).resize(137, 90).into(img)

        return view
    }

    /**
     * Only looks up views, except that it also starts the exit-ad request, so that request begins
     * as soon as the views are bound.
     */
    private fun bindViews() {
        whatsappButton = findViewById(R.id.save_wp)
        animationView = findViewById(R.id.animationView)
        noDataLayout = findViewById(R.id.no_data)
        videoRecyclerView = findViewById(R.id.all_videos)
        noDataAnimation = findViewById(R.id.lottiAnimationNodata)
        drawerLayout = findViewById(R.id.drawer_layout)
        homeButton = findViewById(R.id.home)
        createTemplateButton = findViewById(R.id.createCustomTemplateBtn)
        navigationView = findViewById(R.id.navigationView)
        searchBarEditText = findViewById(R.id.search_bar_edit_text)
        floatingActionButton = findViewById(R.id.fab)
        categoryTabs = findViewById(R.id.all_category_tabs)
        viewPager = findViewById(R.id.viewpager)
        searchIcon = findViewById(R.id.search_icon)
        // save_wp is the same view stored in whatsappButton. It is forced visible whatever the
        // layout declares.
        findViewById<ImageView>(R.id.save_wp).visibility = View.VISIBLE
        requestExitNativeAd()

    }

    /**
     * Shows the exit prompt anchored to the bottom of the screen. Its size and transparent
     * background are applied only after show().
     */
    private fun showExitDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_exit, null)
        val builder = AlertDialog.Builder(this)
            .setView(view)

        val exitDialog = builder.create()
        val window = exitDialog.window!!
        val wlp = window.attributes
        wlp.gravity = Gravity.BOTTOM
        window.attributes = wlp
        exitDialog.show()

        // The ad is loaded into the dialog's own fl_adplaceholder2 view, found on the dialog after
        // show() has inflated its content.
        loadExitDialogAd(exitDialog)

        val displayMetrics = this.resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        // Full screen width and half the screen height. On a 1080 by 2340 display the dialog
        // becomes 1080 by 1170 pixels.
        exitDialog.window!!.setLayout(
            width,
            height / 2
        )
        exitDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<Button>(R.id.cancel).setOnClickListener { exitDialog.dismiss() }
        view.findViewById<Button>(R.id.exit).setOnClickListener {
            exitDialog.dismiss()
            // Exit launches the home screen and then finishes this activity, rather than relying
            // on the default back behaviour.
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            startActivitySafely(this@MainActivity, home)
            finish()
        }
    }

    /**
     * Delegates loading and lifecycle handling to NativeAdHelper, tagged for the home placement,
     * and makes the placeholder frame visible at once, whether or not an ad arrives.
     */
    fun loadHomeNativeAd() {
        NativeAdHelper.loadNativeAd(
            activity = this,
            tag = "Home_Native",
            lifecycle = lifecycle,
            container = findViewById(R.id.fl_adplaceholder2)
        )

        findViewById<FrameLayout>(R.id.fl_adplaceholder2).visibility = View.VISIBLE
    }

    fun loadExitDialogAd(exitDialog: Dialog) {

        // Any exception from the helper, for example an unusable container, is printed so the
        // dialog still stays open without an ad.
        try {

            NativeAdHelper.loadNativeAd(
                activity = this,
                tag = "Exit_Native",
                lifecycle = lifecycle,
                container = exitDialog.findViewById<FrameLayout>(R.id.fl_adplaceholder2)
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests a native ad for the exit placement with video not muted at start. Only
     * NullPointerException is caught around building and starting the request.
     */
    fun requestExitNativeAd() {
        try {
            val videoOptions = VideoOptions.Builder()
                .setStartMuted(false).build()

            val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

            val nativeLoader =
                AdLoader.Builder(this, getString(R.string.Mvmaker_ExitNative))
                    .forNativeAd {
                        // Each newly delivered ad destroys the one held before, so at most one
                        // exit ad is kept at a time.
                        exitNativeAd?.destroy()
                        exitNativeAd = it
                    }
                    .withAdListener(object : AdListener() {})
                    .withNativeAdOptions(adOptions)
                    .build()

            nativeLoader.loadAd(AdRequest.Builder().build())

        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Every back press opens the exit dialog instead of finishing the activity.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_main_new)

        // Analytics must exist before any listener below logs an event, because they dereference
        // it with !!.
        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)


        hostActivity = this@MainActivity

        bindViews()

        loadHomeNativeAd()

        createTemplateButton!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("status", true)
            firebaseAnalytics!!.logEvent("createVideo", bundle)

            val intent = Intent(hostActivity, CreateTemplateActivity::class.java)
            startActivitySafely(this@MainActivity, intent)
        }

        homeButton!!.setOnClickListener {
            try {
                // The drawer slides in from the END edge, and the button only opens it. Closing
                // happens through the toggle, a swipe or a menu selection.
                if (!drawerLayout!!.isDrawerOpen(GravityCompat.END)) {
                    drawerLayout!!.openDrawer(GravityCompat.END, true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        // The toggle is registered as a drawer listener and synced so its state matches the
        // drawer's current open or closed position.
        actionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            R.string.open,
            R.string.close
        )
        drawerLayout!!.addDrawerListener(actionBarDrawerToggle!!)
        actionBarDrawerToggle!!.syncState()

        // Closes the drawer before handling the item. Returning false for unknown ids tells
        // NavigationView not to mark them selected.
        navigationView!!.setNavigationItemSelectedListener { item ->
            try {
                if (drawerLayout!!.isDrawerOpen(GravityCompat.END))
                    drawerLayout!!.closeDrawer(GravityCompat.END)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@setNavigationItemSelectedListener when (item.itemId) {
                R.id.album -> {
                    startActivitySafely(
                        this@MainActivity,
                        Intent(hostActivity, CreationActivity::class.java)
                    )
                    true
                }

                R.id.rateUs -> {
                    BuildFlags.rateApp(hostActivity)
                    true
                }

                R.id.privacy -> {
                    startActivitySafely(
                        this@MainActivity,
                        Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.parse(BuildFlags.privacyUrl), "text/plain")
                    )
                    true
                }

                R.id.share -> {
                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    sharingIntent.type = "text/plain"
                    // The package name is appended directly after the share string resource, with
                    // no separator added here.
                    val shareBody = getString(R.string.share) + packageName
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                    startActivitySafely(
                        this@MainActivity,
                        Intent.createChooser(sharingIntent, "Share App...")
                    )
                    true
                }

                else -> false
            }

        }

        noDataAnimation!!.playAnimation()

        whatsappButton!!.setOnClickListener {
            // The WhatsApp screen opens only when AdLoader2 calls onReady. The analytics event
            // below is logged on every tap, before that happens.
            AdLoader2.showAdThen(this, object : AdLoader2.Companion.ReadyCallback {
                override fun onReady() {
                    startActivitySafely(
                        this@MainActivity,
                        Intent(this@MainActivity, WhatsappActivity::class.java)
                    )
                }
            }, lifecycle)
            val bundle = Bundle()
            bundle.putBoolean("status", true)
            firebaseAnalytics!!.logEvent("openedWhatsapp", bundle)
        }

        StartupTask(hostActivity!!).run()

        // Resets exitPromptShown to false after 3500 * 2 = 7000 ms.
        Handler().postDelayed({ exitPromptShown = false }, (3500 * 2).toLong())

        // Installs a VM policy built with no detections or penalties, which replaces any VM policy
        // set earlier in the process.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        // Puts blankimage.jpg into the cache directory on every launch, overwriting the previous
        // copy.
        copyAssetToCache("blankimage.jpg")

        floatingActionButton!!.setOnClickListener {
            startActivitySafely(
                this@MainActivity,
                Intent(this@MainActivity, CreationActivity::class.java)
            )
            overridePendingTransition(R.anim.slide_up, R.anim.no_animation)
        }

        setupVideoList()

        // Searches only on the IME search action and sends the query as the tag_search extra.
        // Returning false lets the default editor action handling continue.
        searchBarEditText!!.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchQuery = searchBarEditText!!.text.toString()
                if (searchQuery.isNotEmpty()) {
                    startActivitySafely(
                        this@MainActivity,
                        Intent(hostActivity, SearchActivity::class.java)
                            .putExtra("tag_search", searchQuery)
                    )
                } else Toast.makeText(
                    hostActivity,
                    R.string.enter_keyword,
                    Toast.LENGTH_SHORT
                ).show()
            }
            false
        }

        // First tap reveals an empty search bar with the keyboard open. A later tap with text
        // opens the search screen and disables the icon, and an empty query shows a toast instead.
        searchIcon!!.setOnClickListener {
            // Toggle visibility of search bar
            if (searchBarEditText!!.visibility == View.GONE) {
                // Show the search bar
                searchBarEditText!!.setText("")
                searchBarEditText!!.visibility = View.VISIBLE
                searchBarEditText!!.requestFocus()

                // Open the keyboard
                val inputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(searchBarEditText, 0)
            } else {
                // Perform the search action
                val query = searchBarEditText!!.text.toString()
                if (query.isNotEmpty()) {
                    // The icon stays disabled until onResume re-enables it, so repeated taps
                    // cannot launch several search screens.
                    searchIcon!!.isEnabled = false
                    startActivitySafely(
                        this@MainActivity,
                        Intent(hostActivity, SearchActivity::class.java)
                            .putExtra("tag_search", query)
                    )
                } else {
                    Toast.makeText(
                        hostActivity,
                        R.string.enter_keyword,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

    }

    /**
     * Destroys the held exit ad before the activity is torn down.
     */
    override fun onDestroy() {
        exitNativeAd?.destroy()
        super.onDestroy()
    }

    /**
     * Each return to this screen clears the app-open-ad suppression flag, hides the search bar and
     * re-enables the search icon disabled by a previous search.
     */
    override fun onResume() {
        super.onResume()
        MyApplication.isAppOpenAdSuppressed = false
        searchBarEditText!!.visibility = View.GONE
        searchIcon!!.isEnabled = true

    }

    /**
     * Sets a two-column vertical staggered grid on the video list. Categories are fetched only
     * when online. Offline, the animation plays and nothing is loaded until the activity is
     * created again.
     */
    private fun setupVideoList() {
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        videoRecyclerView!!.layoutManager = manager

        if (BuildFlags.isOnline(hostActivity)) {
            animationView!!.visibility = View.GONE
            animationView!!.cancelAnimation()
            loadCategories()
        } else {
            animationView!!.visibility = View.VISIBLE
            animationView!!.playAnimation()
        }
    }

    companion object {

        // Logs the call, skips a null intent and starts the activity.
        @JvmStatic
        fun startActivitySafely(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            // A null intent returns here after the log line has already been written, so nothing
            // is started.
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }

}
