/*
 * Wraps a caller-built AlertDialog in a DialogFragment so the dialog follows the fragment
 * lifecycle. newInstance stores the builder, the cancel listener and the cancelable flag in plain
 * fields before the fragment is shown. onCreateDialog asks the builder for the dialog, and
 * onCancel passes cancellation on to the listener after the base handling.
 */
package com.zalrono.wow2.utils.DialogFragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Shows the dialog built by OnCallDialog. The callback is not saved, so a recreated instance
 * removes itself without showing anything.
 */
class CommonDialogFragment : DialogFragment() {
    private var callDialog: OnCallDialog? = null
    private var cancelListener: OnDialogCancelListener? = null

    fun interface OnCallDialog {
        fun getDialog(context: Context): AlertDialog?
    }

    interface OnDialogCancelListener {
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (callDialog == null) {
            // showsDialog is turned off before dismissing, so the base class does not build or
            // show a dialog for this empty instance.
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        callDialog?.getDialog(requireContext()) ?: super.onCreateDialog(savedInstanceState)

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onCancel()
    }

    companion object {
        fun newInstance(callDialog: OnCallDialog, cancelable: Boolean, cancelListener: OnDialogCancelListener?): CommonDialogFragment {
            val fragment = CommonDialogFragment()
            fragment.callDialog = callDialog
            fragment.cancelListener = cancelListener
            fragment.isCancelable = cancelable
            return fragment
        }
    }
}
