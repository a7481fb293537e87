/*
 * Opens the system share chooser with a subject line and a text body.
 */
package com.zalrono.wow2.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

object ShareUtil {
    fun shareTextUrl(context: Context, title: String, url: String) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, url)
        val chooser = Intent.createChooser(send, title)
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or the
        // call throws.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
