/*
 * Shows a dialog asking the user to confirm cancelling a reservation by typing their password, and
 * reports the result through the CancelReservationInterface given to the constructor. Each
 * showDialog call inflates a fresh layout and AlertDialog, wires the close, confirm and
 * forgot-password views to that dialog, and then shows it.
 */
package com.zalrono.wow2.module.alreadyBooking.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.zalrono.wow2.R
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.ToastUtil

class CancelReservationDialog constructor(private val context: Context, private val cancelReservationInterface: CancelReservationInterface) {

    /**
     * price is only inserted into the hint text as the handling fee the refund deducts; it is
     * never passed on to either callback.
     */
    fun showDialog(price: Int) {
        val builder = AlertDialog.Builder(context)
        val dialogViewHost = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_reservation, null)
        builder.setView(dialogViewHost)

        // The dialog is created before any listener is attached so that every click handler below
        // can dismiss this same instance.
        val dialog = builder.create()

        val etPassword = dialogViewHost.findViewById<EditText>(R.id.et_password)

        dialogViewHost.findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        val tvHint = dialogViewHost.findViewById<AppCompatTextView>(R.id.tv_hint)
        tvHint.text = "退款需要扣去手續費$price 確定要取消預約？請輸入密碼。"

        dialogViewHost.findViewById<AppCompatTextView>(R.id.tv_confirm).setOnClickListener {
            // Confirm checks in order: blank or empty input shows a prompt toast, and input that
            // differs from AccountManager.password shows a wrong-password toast. Only a match
            // calls cancelInterface with the typed text and dismisses, so the dialog stays open in
            // both failure cases.
            if (!etPassword.text.isNullOrBlank()) {
                if (AccountManager.password == etPassword.text.toString()) {

                    cancelReservationInterface.cancelInterface(etPassword.text.toString())
                    dialog.dismiss()

                } else {
                    ToastUtil.showToastShort("密碼錯誤")
                }
            } else {
                ToastUtil.showToastShort("請輸入密碼")
            }
        }

        // Forgot-password hands control to the caller and closes the dialog without reading the
        // password field.
        dialogViewHost.findViewById<AppCompatTextView>(R.id.tv_forget_password).setOnClickListener {

            cancelReservationInterface.forgetInterface()
            dialog.dismiss()
        }


        dialog.show()
    }

    interface CancelReservationInterface {
        fun cancelInterface(password: String)
        fun forgetInterface()
    }
}
