/*
 * Wraps the private app_preferences SharedPreferences file; saveData writes a boolean in the
 * background through apply, and contains reports whether a key has been stored.
 */
package com.evtarex.videodownloader.videomaker.activity

import android.content.Context

class AppPreferences(context: Context) {

    private val preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    fun contains(key: String): Boolean = preferences.contains(key)

    fun saveData(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
