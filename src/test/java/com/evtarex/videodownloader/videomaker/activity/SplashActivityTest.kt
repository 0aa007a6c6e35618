/*
 * Checks the splash screen's timing, its rating flag and how it handles an ad that fails to show.
 * The prefs getter fetches the current application's app_preferences on each read, and idleUntil
 * polls conditions while the looper advances. FailingAd reports its show failure on a later
 * main-looper message. It is put by reflection into SplashActivity's instance field and into
 * AdLoader2's static field, so both ad paths must still continue after the failure.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.evtarex.videodownloader.videomaker.ads.AdLoader2
import com.evtarex.videodownloader.videomaker.idleUntil
import com.evtarex.videodownloader.videomaker.startHost
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import videomaker.slideshow.editor.photo.editor.R

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * A getter rather than a stored value, so each read uses the application of the test that is
     * running.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    @Before
    fun setUp() = startHost()

    @Test
    fun withNoAdTheTapTargetShowsAfterNineSecondsAndOpensHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With a default of true, this passes only if the splash screen stored hideRating as
        // false.
        assertFalse(prefs.getBoolean("hideRating", true))
        val start = SystemClock.uptimeMillis()
        assertTrue(idleUntil { splash.llClick.visibility == View.VISIBLE })
        // Measured on the uptime clock that the looper advances: the tap target must not appear
        // before 9000 ms.
        assertTrue(SystemClock.uptimeMillis() - start >= 9000)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.load).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.loadText).visibility)

        splash.llClick.performClick()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertFalse(home.isFinishing)
    }

    @Test
    fun aRatedAppKeepsItsRatingChoice() {
        prefs.edit().putBoolean("isAppRated", true).commit()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // With isAppRated already true, setup must not write hideRating at all.
        assertFalse(prefs.contains("hideRating"))
    }

    /** A loaded interstitial whose showing fails, as Google Mobile Ads reports it: after show() returns. */
    private class FailingAd : InterstitialAd() {
        override fun show(activity: Activity) {
            // fullScreenContentCallback is read when the posted message runs, so the caller must
            // set it before show returns.
            Handler(Looper.getMainLooper()).post { fullScreenContentCallback.onAdFailedToShowFullScreenContent(AdError(0, "", "")) }
        }
    }

    @Test
    fun anInterstitialThatFailsToShowStillLetsTheUserOn() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The private interstitialAd field is replaced so that the tap finds a loaded ad. The next
        // screen must still start within the limit of 5.
        SplashActivity::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }.set(splash, FailingAd())
        splash.llClick.performClick()
        assertTrue(idleUntil(5) { shadowOf(splash).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // AdLoader2 keeps its ad in a static field, hence set(null, ...). showAdThen must still
        // call its callback after the show failure.
        AdLoader2::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }.set(null, FailingAd())
        var closed = false
        AdLoader2.showAdThen(splash, { closed = true }, splash.lifecycle)
        assertTrue(idleUntil(5) { closed })
    }
}
