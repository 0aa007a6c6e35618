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
        // The home screen clears it each time it comes back to the foreground.
        var isAppOpenAdSuppressed = false
    }
}
