// Stand-in for the ad SDK (adutils), which no registry serves: init and config work, no ad ever fills.
package adutils.sdk.core.listener

abstract class SdkInitListener {
    abstract fun onSuccess()
    abstract fun onError(message: String, code: Int)
}
