/*
 * Collects small app-wide helpers: a constant flag, the privacy page URL derived from the server
 * URL, a connectivity check and the rate-app action.
 */
package com.evtarex.videodownloader.videomaker.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import com.evtarex.videodownloader.videomaker.activity.AppPreferences
import com.evtarex.videodownloader.videomaker.retrofit.ApiClient

object BuildFlags {

    const val enabled = true

    /**
     * A getter, so it follows any later change to ApiClient.baseUrl; a base ending in .../ gives
     * .../privacy.html.
     */
    val privacyUrl: String
        get() = ApiClient.baseUrl + "privacy.html"

    @Suppress("DEPRECATION")
    fun isOnline(context: Context?): Boolean {
        // A null context or a missing service counts as offline.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** Opens the app's store page in the store app, and remembers it. */
    fun rateApp(activity: Activity?) {
        if (activity == null) return
        // The rated flag is saved before the store opens.
        AppPreferences(activity).saveData("isAppRated", true)
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    }
}
