/*
 * Shows a full-screen splash while the advertising ID is read on an IO coroutine, then initializes
 * the ad SDK, loads its config and requests several ads, including a splash interstitial. Two
 * flags, isDelayElapsed and isAdLoaded, control the llClick button. Each one's setter checks the
 * other, so the button appears as soon as both the 5 s delay has passed and an interstitial has
 * loaded. A 9 s fallback shows the button if no GMA interstitial is stored. A tap shows the MAX
 * interstitial if it is ready, otherwise the GMA one, otherwise it goes straight to MainActivity.
 */
package com.evtarex.videodownloader.videomaker.activity

import adutils.sdk.core.AdUtils
import adutils.sdk.core.listener.ConfigListener
import adutils.sdk.core.listener.InterstitialLoadListener
import adutils.sdk.core.listener.SdkInitListener
import adutils.sdk.core.model.enums.RefreshType
import adutils.sdk.core.model.error.AdSdkError
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.evtarex.videodownloader.videomaker.ads.AdLoader2
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import videomaker.slideshow.editor.photo.editor.R

class SplashActivity : AppCompatActivity() {
    private lateinit var appPreferences: AppPreferences
    /**
     * Set only by the 5 s runnable; the load callbacks read it to decide whether they may reveal
     * the button themselves.
     */
    var isDelayElapsed = false
    /**
     * Set by either load callback; the 5 s runnable reads it, so whichever of the two events
     * happens second reveals the button.
     */
    var isAdLoaded = false
    /**
     * Assigned after the 5 s runnable is posted, which is fine because the runnable runs later on
     * the main thread.
     */
    lateinit var llClick: LinearLayout
    private var interstitialAd: InterstitialAd?=null
    private var maxInterstitialAd: MaxInterstitialAd?=null
    /**
     * Stays null when the ID cannot be read, and is passed as-is to loadConfig.
     */
    private var adverId: String? = null
    /**
     * Both delayed runnables go through this one handler, so onDestroy can cancel them together.
     */
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        appPreferences = AppPreferences(this)
        // hideRating is reset to false on each launch until an isAppRated key exists; after that
        // this line leaves it alone.
        if (!appPreferences.contains("isAppRated")) {
            appPreferences.saveData("hideRating", false)
        }

        // The advertising ID lookup blocks, so it runs off the main thread; initAds is called
        // after it so the config request gets the ID, or null.
        CoroutineScope(Dispatchers.IO).launch {
            var adInfo: AdvertisingIdClient.Info? = null
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                // When a caught exception left adInfo null, the !! throws an NPE that the next
                // catch swallows, leaving adverId null.
                adverId = adInfo!!.id
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            initAds()

        }
        handler.postDelayed({
            isDelayElapsed = true
            if (isAdLoaded) {
                llClick.visibility = View.VISIBLE
                findViewById<View>(R.id.loadText).visibility = View.GONE
                findViewById<View>(R.id.load).visibility = View.GONE
            }
        }, 5000)

        llClick = findViewById(R.id.llClick)
        llClick.visibility = View.GONE
        llClick.setOnClickListener {
            // MAX is preferred over GMA. A MAX ad that is loaded but not ready falls through to
            // the GMA check.
            if (maxInterstitialAd != null && maxInterstitialAd!!.isReady) {
                maxInterstitialAd!!.showAd()
                // Only onAdHidden and onAdDisplayFailed move on to MainActivity; the other callbacks
                // do nothing.
                maxInterstitialAd!!.setListener(object : MaxAdListener {
                    override fun onAdLoaded(ad: MaxAd) {

                    }


                    override fun onAdDisplayed(ad: MaxAd) {
                    }

                    override fun onAdClicked(ad: MaxAd) {}
                    override fun onAdHidden(ad: MaxAd) {
                        openMainActivity()
                    }

                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    }

                    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                        openMainActivity()
                    }
                })
            } else if (interstitialAd != null) {
                interstitialAd!!.show(this@SplashActivity)
                // MainActivity is opened only when the ad is dismissed or fails to show.
                interstitialAd!!.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            openMainActivity()
                            super.onAdDismissedFullScreenContent()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            openMainActivity()
                        }
                    }


            } else openMainActivity()
        }
        handler.postDelayed({
            // Only the GMA field is checked. If neither ad loaded, the button appears anyway, and
            // tapping it takes the direct path to MainActivity.
            if (interstitialAd == null) {
                llClick.visibility = View.VISIBLE
                findViewById<View>(R.id.loadText).visibility = View.GONE
                findViewById<View>(R.id.load).visibility = View.GONE
            }
        }, 9000)
    }

    override fun onDestroy() {
        // Clears both pending runnables so they cannot touch views after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun initAds() {
        // loadAdSdk runs on both success and error, so the config request is made whatever the
        // init result.
        AdUtils.initialize(this, null, object : SdkInitListener() {
            override fun onSuccess() {
               loadAdSdk()
            }

            override fun onError(
                message: String,
                code: Int
            ) {
                loadAdSdk()
            }
        })
    }

    private fun loadAdSdk() {
        // Only onConfigLoaded continues to setupAds. After onConfigFailed no ads are requested,
        // and the splash relies on the 9 s fallback.
        AdUtils.loadConfig(application, "YOUR_AD_SDK_APP_ID",
            adverId,
            R.raw.ad_utils_response,
            object : ConfigListener() {

                override fun onConfigFailed(adSdkError: AdSdkError) {
                    super.onConfigFailed(adSdkError)
                }

                override fun onConfigLoaded(
                    initSuccess: Boolean
                ) {
                      super.onConfigLoaded(initSuccess)
                    setupAds()
                }

            })
    }

    private fun openMainActivity() {


        startActivity(Intent(this, MainActivity::class.java))

        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }

    private fun setupAds() {
        // The app-open ad is registered with BACKGROUND_TO_FOREGROUND refresh, and the three
        // native ads are preloaded under their names.
        AdUtils.loadAd(
            this,
            adName = "App_Open",
            app = application,
            refreshType = RefreshType.BACKGROUND_TO_FOREGROUND
        )
        AdUtils.loadNativeAd(
            this,
            "Home_Native"
        )
        AdUtils.loadNativeAd(
            this,
            "Exit_Native"
        )
        AdUtils.loadNativeAd(
            this,
            "Generic_Native"
        )
        AdLoader2.attachLifecycle(this, lifecycle)
        // The splash interstitial load reports through the listener below; the GMA and MAX
        // callbacks fill different fields, which the click handler checks in order.
        AdUtils.loadAd(
            this, this, "Splash_Interstitial",
            lifecycle = lifecycle,
            listener = object :
                InterstitialLoadListener() {
                // Nothing is stored here, so both ad fields stay null and the click handler opens
                // MainActivity directly.
                override fun onAdFailed(adErrors: MutableList<String>) {
                }

                override fun onGmaAdLoaded(
                    interstitialAd: InterstitialAd
                ) {
                    // The parameter shadows the field, so the qualified this@SplashActivity is
                    // needed to store it.
                    this@SplashActivity.interstitialAd = interstitialAd
                    isAdLoaded = true
                    // If the 5 s delay has not passed yet, nothing is shown here; the runnable
                    // will see isAdLoaded and reveal the button then.
                    if (isDelayElapsed) {
                        llClick.visibility = View.VISIBLE
                            findViewById<View>(R.id.loadText).visibility = View.GONE

                            findViewById<View>(R.id.load).visibility = View.GONE
                    }
                }

                override fun onMaxAdLoaded(
                    interstitialAd: MaxInterstitialAd
                ) {
                    // Same as the GMA path, but fills the field the click handler checks first.
                    this@SplashActivity.maxInterstitialAd = interstitialAd
                    isAdLoaded = true
                    if (isDelayElapsed) {
                        llClick.visibility = View.VISIBLE

                            findViewById<View>(R.id.loadText).visibility = View.GONE

                            findViewById<View>(R.id.load).visibility = View.GONE
                        }
                    }
                })
    }

}
