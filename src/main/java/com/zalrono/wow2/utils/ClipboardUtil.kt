/*
 * Copies text to the system clipboard as a plain-text clip, labelled with the text plus the
 * current time in milliseconds. It then shows a short centered toast with the copy_succeed string.
 */
package com.zalrono.wow2.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.zalrono.wow2.R
import com.zalrono.wow2.WowApplication

object ClipboardUtil {
    fun putInClipboard(content: String?) {
        val clipboard = WowApplication.application?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(content + System.currentTimeMillis(), content)
        clipboard.setPrimaryClip(clip)
        ToastUtil.showToastCenterShort(WowApplication.application?.getString(R.string.copy_succeed))
    }
}
