/*
 * Thin wrapper over one private SharedPreferences file named by AppParamUtils.PREF_NAME. The file
 * is fetched afresh from the application object on every access, so the application must already
 * be set.
 */
package com.zalrono.wow2.utils

import android.content.Context
import android.content.SharedPreferences
import com.zalrono.wow2.WowApplication

/**
 * One SharedPreferences store for flags and profile strings, so removeAppFlag also clears
 * values written by addCustomAppProfile.
 */
object PreferencesHelper {
    private val prefs: SharedPreferences
        get() = WowApplication.application!!.getSharedPreferences(AppParamUtils.PREF_NAME, Context.MODE_PRIVATE)

    /**
     * An absent key reads as false.
     */
    fun getAppFlag(key: String): Boolean = prefs.getBoolean(key, false)

    /**
     * apply writes in the background, but a read straight after already sees the new value.
     */
    fun setAppFlag(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun removeAppFlag(key: String) = prefs.edit().remove(key).apply()

    fun getCustomAppProfile(key: String): String? = prefs.getString(key, null)

    fun addCustomAppProfile(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
