/*
 * Shows short, long or centred toasts through the application context, so callers need no context
 * of their own.
 */
package com.zalrono.wow2.utils

import android.view.Gravity
import android.widget.Toast
import com.zalrono.wow2.WowApplication

object ToastUtil {
    fun showToastShort(msg: String) = show(msg, Toast.LENGTH_SHORT, false)

    fun showToastLong(msg: String) = show(msg, Toast.LENGTH_LONG, false)

    fun showToastCenterShort(msg: String?) = show(msg, Toast.LENGTH_SHORT, true)

    private fun show(msg: String?, duration: Int, center: Boolean) {
        // If the application object is not set yet, the toast is skipped without any error.
        val context = WowApplication.application ?: return
        val toast = Toast.makeText(context, msg, duration)
        if (center) toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
