// Stand-in for the ad SDK (adutils), which no registry serves: init and config work, no ad ever fills.
package adutils.sdk.core

import adutils.sdk.core.listener.ConfigListener
import adutils.sdk.core.listener.InterstitialLoadListener
import adutils.sdk.core.listener.SdkInitListener
import adutils.sdk.core.model.enums.RefreshType
import adutils.sdk.core.model.error.AdSdkError
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import org.json.JSONObject

/** Callbacks arrive on the main thread, as the real SDK's do. */
object AdUtils {
    private val main = Handler(Looper.getMainLooper())

    fun initialize(context: Context, appId: String?, listener: SdkInitListener) {
        main.post { listener.onSuccess() }
    }

    fun loadConfig(app: Application, appId: String, advertisingId: String?, configRes: Int, listener: ConfigListener) {
        try {
            app.resources.openRawResource(configRes).bufferedReader().use { JSONObject(it.readText()) }
            main.post { listener.onConfigLoaded(true) }
        } catch (e: Exception) {
            main.post { listener.onConfigFailed(AdSdkError(e.toString())) }
        }
    }

    fun loadAd(context: Context, adName: String, app: Application, refreshType: RefreshType) {}

    fun loadAd(context: Context, activity: Activity, adName: String, lifecycle: Lifecycle, listener: InterstitialLoadListener) {
        main.post { listener.onAdFailed(mutableListOf(": no fill")) }
    }

    fun loadNativeAd(context: Context, adName: String) {}
}
