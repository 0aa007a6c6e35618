// Stand-in for the ad SDK's native-ad helper, which no registry serves: no ad fills, so the
// container is left empty.
package ads.core.helper

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle

object NativeAdHelper {
    fun loadNativeAd(activity: Activity, tag: String, lifecycle: Lifecycle, container: ViewGroup?) {
        container?.removeAllViews()
    }
}
