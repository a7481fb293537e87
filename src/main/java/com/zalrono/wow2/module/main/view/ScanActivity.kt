/*
 * Shows a full-screen barcode scanner. A ZXing CaptureManager bound to the layout's
 * DecoratedBarcodeView drives the camera, decoding and saved state, and the screen adds a torch
 * toggle and four bottom tabs. onCreate must find the views before it builds the manager, then
 * starts decoding, and each lifecycle callback is forwarded to the manager. Tab taps and Back open
 * no screen themselves: they post a local broadcast and close this activity without a transition.
 */
package com.zalrono.wow2.module.main.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.zalrono.wow2.BaseActivity
import com.zalrono.wow2.R

class ScanActivity : BaseActivity(), DecoratedBarcodeView.TorchListener,View.OnClickListener {

    private lateinit var captureManager: CaptureManager
    private lateinit var scanView: DecoratedBarcodeView
    /**
     * Mirrors the torch state reported through onTorchOn and onTorchOff, not the last click, so
     * the flash button toggles from whatever the scanner view last confirmed.
     */
    private var isFlashOpen = false
    private lateinit var ivFlash: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        initView()

        // initView must run first because the manager is built around scanView; decode() then
        // starts scanning with settings read from the launching intent or the restored bundle.
        captureManager = CaptureManager(this, scanView)
        captureManager.initializeFromIntent(intent, savedInstanceState)
        captureManager.decode()
    }

    override fun onResume() {
        super.onResume()
        captureManager.onResume()
    }

    override fun onPause() {
        super.onPause()
        captureManager.onPause()
    }

    override fun onTorchOn() {
        isFlashOpen = true
    }

    override fun onTorchOff() {
        isFlashOpen = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        captureManager.onSaveInstanceState(outState)
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.tv_home -> {
                // Each tab sends action "goItem" with an index extra, 0 here and up to 3 for
                // tv_my, for any registered local receiver to act on.
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("goItem").putExtra("goItem",0))
                finish()
                overridePendingTransition(0,0)
            }

            R.id.tv_booking -> {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("goItem").putExtra("goItem",1))
                finish()
                overridePendingTransition(0,0)
            }

            R.id.tv_favourite -> {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("goItem").putExtra("goItem",2))
                finish()
                overridePendingTransition(0,0)
            }

            R.id.tv_my -> {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("goItem").putExtra("goItem",3))
                finish()
                overridePendingTransition(0,0)
            }

            R.id.iv_flash -> {
                if (!isFlashOpen){
                    scanView.setTorchOn()
                }    else {
                    scanView.setTorchOff()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back does not call super; it posts "finishScan" with true, then finishes with no
        // animation, as the tab buttons do.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("finishScan").putExtra("finishScan",true))
        finish()
        overridePendingTransition(0,0)
    }

    override fun onDestroy() {
        super.onDestroy()
        captureManager.onDestroy()
    }

    fun initView(){
        scanView = findViewById(R.id.scan_View)
        scanView.setTorchListener(this)

        ivFlash = findViewById(R.id.iv_flash)
        ivFlash.setOnClickListener(this)

        findViewById<TextView>(R.id.tv_home).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_booking).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_favourite).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_my).setOnClickListener(this)
    }
}
