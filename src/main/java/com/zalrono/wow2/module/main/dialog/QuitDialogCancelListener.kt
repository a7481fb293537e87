/*
 * Wraps a plain lambda as CommonDialogFragment's cancel listener and runs it on every onCancel
 * call.
 */
package com.zalrono.wow2.module.main.dialog

import com.zalrono.wow2.utils.DialogFragment.CommonDialogFragment

internal class QuitDialogCancelListener(private val function: () -> Unit) :
    CommonDialogFragment.OnDialogCancelListener {

    override fun onCancel() {
        function()
    }
}
