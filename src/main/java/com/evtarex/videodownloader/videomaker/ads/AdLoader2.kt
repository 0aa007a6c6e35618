package com.evtarex.videodownloader.videomaker.ads

import adutils.sdk.core.AdUtils
import adutils.sdk.core.listener.InterstitialLoadListener
import ads.core.helper.NativeAdHelper
import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * The app's general interstitial, loaded once and held until showAdThen shows it, and the generic
 * native ad.
 */
class AdLoader2 {

    companion object {

        fun interface ReadyCallback {
            fun onReady()
        }

        private var interstitialAd: InterstitialAd? = null

        @JvmStatic
        fun attachLifecycle(activity: Activity, lifecycle: Lifecycle) {
            AdUtils.loadAd(activity, activity, "Generic_Interstitial", lifecycle, object : InterstitialLoadListener() {
                override fun onGmaAdLoaded(interstitialAd: InterstitialAd) {
                    Companion.interstitialAd = interstitialAd
                }
            })
        }

        /**
         * Shows the held interstitial and calls back when it is closed or fails to show; with none,
         * calls back at once.
         */
        @JvmStatic
        fun showAdThen(activity: Activity, callback: ReadyCallback, lifecycle: Lifecycle) {
            val ad = interstitialAd ?: return callback.onReady()
            interstitialAd = null
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() = callback.onReady()
                override fun onAdFailedToShowFullScreenContent(adError: AdError) = callback.onReady()
            }
            ad.show(activity)
        }

        @JvmStatic
        fun loadAdInto(container: ViewGroup?, activity: Activity, lifecycle: Lifecycle) {
            NativeAdHelper.loadNativeAd(activity, "Generic_Native", lifecycle, container)
        }
    }
}
