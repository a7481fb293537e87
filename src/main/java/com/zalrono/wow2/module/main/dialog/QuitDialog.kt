/*
 * Shows a quit confirmation inside a CommonDialogFragment. showDialog hands newInstance a lambda
 * that takes a context, inflates the quit layout and returns an AlertDialog. In that dialog, quit
 * runs the confirm callback and then dismisses, and cancel only dismisses. The fragment is shown
 * on the given FragmentManager under a fixed tag.
 */
package com.zalrono.wow2.module.main.dialog

import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zalrono.wow2.R
import com.zalrono.wow2.utils.DialogFragment.CommonDialogFragment

class QuitDialog {

fun showDialog(
    manager: FragmentManager,
     quitDilogInterface: QuitDilogInterface,
    cancelable:Boolean
    ):DialogFragment?{
    // The cancelable flag is passed to newInstance unchanged, so callers decide whether the dialog
    // can be cancelled.
    CommonDialogFragment.newInstance(
        CommonDialogFragment.OnCallDialog { context ->
            val dialogView =
                LayoutInflater.from(context).inflate(R.layout.dialog_quit, null)
            val tvQuit: AppCompatTextView = dialogView.findViewById(R.id.quit)
            val tvCancel: AppCompatTextView = dialogView.findViewById(R.id.cancel)
            val alertDialog: AlertDialog = AlertDialog.Builder(context)
                .setView(dialogView)
                .create()
            tvQuit.setOnClickListener {
                quitDilogInterface.quitDilogConfirm()
                alertDialog.dismiss()
            }
            tvCancel.setOnClickListener {
                alertDialog.dismiss()
            }
            return@OnCallDialog alertDialog
        }, cancelable, null
    ).show(manager, DIALOG_TAG)
    return null
}
    interface QuitDilogInterface {
        fun quitDilogConfirm()
}
    companion object{
        /**
         * The fragment is added to the FragmentManager under this tag.
         */
        private var DIALOG_TAG: String = "SelectImageDilog"
    }
}
