package com.evtarex.videodownloader.videomaker

import android.app.Application
import com.evtarex.videodownloader.videomaker.retrofit.ApiClient
import videomaker.slideshow.editor.photo.editor.R

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ApiClient.baseUrl = getString(R.string.server_url)
    }

    companion object {
        // While true, no app-open ad is shown; a screen that returns to the foreground clears it.
        @JvmField
        var isAppOpenAdSuppressed = false
    }
}
