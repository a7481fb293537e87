/*
 * Before the superclass onCreate runs, status-bar styling is applied: a ScreenUtils call, then a
 * request for dark status-bar text on a white bar.
 */
package com.zalrono.wow2

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.zalrono.wow2.utils.ScreenUtils

abstract class BaseActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ScreenUtils.setStatusBarTxtColor(this)
        setStatusBar()
        super.onCreate(savedInstanceState)
    }

    fun setStatusBar() {
        val window = this.window
        // This flag must be set for the statusBarColor assignment below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decorView = window.decorView
        //状态栏使用深色文字
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = resources.getColor(R.color.white)//设置状态栏颜色
    }
}
