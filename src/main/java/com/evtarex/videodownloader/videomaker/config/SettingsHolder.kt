package com.evtarex.videodownloader.videomaker.config

import com.google.gson.JsonObject

/** The app settings from the template server: its token, and the ad configuration. */
class Settings(val token: String?, val adConfig: JsonObject?)

object SettingsHolder {
    // Null until StartupTask has loaded them.
    @JvmField
    var settings: Settings? = null
}
