/*
 * Shows a login-or-register choice dialog and passes the user's pick to a callback supplied by the
 * caller. Each showDialog call inflates a new view and builds a new framework AlertDialog. The
 * close icon only dismisses the dialog. Login and register first call the matching interface
 * method, then dismiss.
 */
package com.zalrono.wow2.module.main.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.zalrono.wow2.R

class LoginRegisterDialog(private val loginRegisterInterface: LoginRegisterInterface) {

    fun showDialog(context: Context) {

        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.dialog_login_register, null)
        builder.setView(view)

        // The dialog is created before the listeners are attached because each click lambda
        // captures alertDialog so it can dismiss it.
        val alertDialog: AlertDialog = builder.create()

        val ivClose: AppCompatImageView = view.findViewById(R.id.iv_close)
        val tvLogin: AppCompatTextView = view.findViewById(R.id.tv_login)
        val tvRegister: AppCompatTextView = view.findViewById(R.id.tv_register)

        ivClose.setOnClickListener { alertDialog.dismiss() }
        tvLogin.setOnClickListener {
            loginRegisterInterface.loginInterface()
            alertDialog.dismiss()
        }
        tvRegister.setOnClickListener {
            loginRegisterInterface.registerInterface()
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    interface LoginRegisterInterface {
        fun loginInterface()
        fun registerInterface()
    }
}
