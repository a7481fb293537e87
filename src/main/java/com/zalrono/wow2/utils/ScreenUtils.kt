/*
 * Small screen helpers: status-bar text tint, dp-to-pixel conversion and screen width.
 */
package com.zalrono.wow2.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View

object ScreenUtils {
    /** Dark status-bar text; safe to call before super.onCreate. */
    fun setStatusBarTxtColor(activity: Activity) {
        val decorView = activity.window.decorView
        // ORs the flag into the existing flags, so the other system UI settings are kept.
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun dp2px(context: Context?, dp: Float): Int {
        // A null context falls back to the system resources' density.
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, which is
        // 28 px.
        return (dp * density + 0.5f).toInt()
    }

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
