/*
 * Checks that the Flutter MainActivity registers native ad factories with its engine under the ids
 * exploreTile and exitPopup, and unregisters them on destroy. An anonymous NativeAd with a fixed
 * headline, body and call to action is given to each factory. The view each factory builds must
 * hold that same ad and show the three strings in order.
 */
package playit.videoplayer.musicplayer

import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun theEngineHoldsBothAdFactoriesUntilTheActivityIsDestroyed() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val engine = controller.get().flutterEngine
        val ad = object : NativeAd() {
            override fun getHeadline() = "Headline"
            override fun getBody() = "Body"
            override fun getCallToAction() = "Install"
        }
        for (id in listOf("exploreTile", "exitPopup")) {
            // If a factory is not registered, the lookup gives null, as the checks after destroy
            // rely on, and this call then throws.
            val view = GoogleMobileAdsPlugin.getNativeAdFactory(engine, id).createNativeAd(ad, emptyMap())
            assertSame(ad, view.nativeAd)
            assertEquals(listOf("Headline", "Body", "Install"),
                listOf(view.headlineView, view.bodyView, view.callToActionView).map { (it as TextView).text.toString() })
        }
        // Destroying the activity must unregister both factories, so both lookups afterwards
        // return null.
        controller.destroy()
        assertNull(GoogleMobileAdsPlugin.getNativeAdFactory(engine, "exploreTile"))
        assertNull(GoogleMobileAdsPlugin.getNativeAdFactory(engine, "exitPopup"))
    }
}
