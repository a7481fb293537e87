/*
 * Wraps a Kotlin lambda as the dialog cancel listener, calling it on each cancel and discarding
 * its return value.
 */
package com.zalrono.wow2.module.main.dialog

import com.zalrono.wow2.utils.DialogFragment.CommonDialogFragment

internal class CancelListenerAdapter constructor(private val function: () -> Any) :
    CommonDialogFragment.OnDialogCancelListener {
    override fun onCancel() {
        function()
    }
}
