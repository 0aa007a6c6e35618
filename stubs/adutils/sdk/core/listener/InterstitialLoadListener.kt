// Stand-in for the ad SDK (adutils), which no registry serves: init and config work, no ad ever fills.
package adutils.sdk.core.listener

import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd

open class InterstitialLoadListener {
    open fun onAdFailed(adErrors: MutableList<String>) {}
    open fun onGmaAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onMaxAdLoaded(interstitialAd: MaxInterstitialAd) {}
}
