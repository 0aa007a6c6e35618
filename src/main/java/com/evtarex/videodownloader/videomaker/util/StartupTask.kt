/*
 * Each run call sends getSettings with the bare app body, and the answer arrives on the main
 * thread through ApiClient's executor.
 */
package com.evtarex.videodownloader.videomaker.util

import android.app.Activity
import com.evtarex.videodownloader.videomaker.config.Settings
import com.evtarex.videodownloader.videomaker.config.SettingsHolder
import com.evtarex.videodownloader.videomaker.retrofit.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Loads the app settings from the template server into SettingsHolder; offline they stay unset. */
class StartupTask(private val activity: Activity) {

    fun run() {
        ApiClient.service().getSettings(ApiClient.appBody()).enqueue(object : Callback<Settings> {
            override fun onResponse(call: Call<Settings>, response: Response<Settings>) {
                // A non-success response or an empty body leaves any earlier settings in place.
                response.body()?.let { SettingsHolder.settings = it }
            }

            // A failed request changes nothing; SettingsHolder keeps whatever it held before.
            override fun onFailure(call: Call<Settings>, t: Throwable) {
            }
        })
    }
}
