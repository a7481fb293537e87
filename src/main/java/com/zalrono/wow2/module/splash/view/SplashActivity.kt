/*
 * Splash screen that decides, from the server's version number, whether to offer an update before
 * moving on. onCreate starts the request through SplashModel, which calls back into this activity.
 * A newer server version shows the update dialog; an equal or older one, or a failed request, goes
 * straight to checkIsShowScroll. Each dialog path also ends there, opening the welcome guide or
 * the main screen and finishing the splash.
 */
package com.zalrono.wow2.module.splash.view

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.zalrono.wow2.R
import com.zalrono.wow2.module.main.view.NewMainActivity
import com.zalrono.wow2.module.splash.model.SplashModel
import com.zalrono.wow2.module.welcome.view.WelcomeGuideActivity
import com.zalrono.wow2.utils.AccountManager

import me.yokeyword.fragmentation.SupportActivity

class SplashActivity : SupportActivity(), SplashModel.IGetappversionInterface {

    private lateinit var splashModel :SplashModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        splashModel = SplashModel(this)
        splashModel.getappversion()
    }
    /**
     * Opens WelcomeGuideActivity when AccountManager.isFirst() is false, NewMainActivity
     * otherwise; finish() drops the splash from the back stack either way.
     */
    fun checkIsShowScroll() {
        if (!AccountManager.isFirst()){
            startActivity(Intent(this, WelcomeGuideActivity::class.java))
            finish()
        }else{
            enterHomeActivity()
        }
    }
    private fun enterHomeActivity(){
        val intent = Intent(this, NewMainActivity::class.java)
        startActivity(intent)
        finish()
    }
    //版本更新dialog
    private fun createUpdateDialog(): AlertDialog.Builder {
        val builder = AlertDialog.Builder(
            this, android.R.style.Theme_DeviceDefault_Light_Dialog
        )
        builder.setTitle(R.string.alert_update)
        builder.setMessage(R.string.pop_Update)
        builder.setCancelable(true)
        // Back or an outside tap goes on like "later".
        builder.setOnCancelListener { checkIsShowScroll() }
        builder.setPositiveButton(R.string.alert_confirm) { _, _ ->
            checkIsShowScroll()
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.zalrono.wow2&hl=zh-TW"))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
        builder.setNegativeButton(R.string.alert_later) { _, _ ->
            checkIsShowScroll()
        }
        return builder
    }

    override fun GetappversionSuccess(versionCode: Double) {

        // The installed versionName is read as a Double too, e.g. server 1.3 against installed 1.2
        // shows the dialog, while 1.2 against 1.2 moves on.
        val version = this.packageManager?.getPackageInfo(packageName, 0)?.versionName!!.toDouble()
       if (versionCode> version){
            createUpdateDialog().show()
       }else{
           checkIsShowScroll()
       }

    }
    override fun GetappversionFailure() {
        checkIsShowScroll()
    }
}
