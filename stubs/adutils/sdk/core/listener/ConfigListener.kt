// Stand-in for the ad SDK (adutils), which no registry serves: init and config work, no ad ever fills.
package adutils.sdk.core.listener

import adutils.sdk.core.model.error.AdSdkError

open class ConfigListener {
    open fun onConfigLoaded(initSuccess: Boolean) {}
    open fun onConfigFailed(adSdkError: AdSdkError) {}
}
