// Stand-in for the ad SDK (adutils), which no registry serves: init and config work, no ad ever fills.
package adutils.sdk.core.model.error

class AdSdkError(val message: String)
