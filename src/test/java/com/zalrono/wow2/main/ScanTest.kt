/*
 * Tests the scan button on the main screen: the camera permission check, the zxing scan activity
 * started for a result, and how the main screen handles the code that comes back. Replies are
 * injected through the activity shadow in the form zxing returns them. A code made of the app's
 * QR_URL plus a number opens that attraction and, when signed in, records a scan for user 1 on the
 * backend. Other codes toast and restart the scanner. A third test runs the real scan activity and
 * checks that closing it by a tab button or by back returns without a rescan.
 */
package com.zalrono.wow2.main

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.google.zxing.integration.android.IntentIntegrator
import com.zalrono.wow2.AppTest
import com.zalrono.wow2.R
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.main.view.NewMainActivity
import com.zalrono.wow2.module.main.view.ScanActivity
import com.zalrono.wow2.module.main.view.ThreeFragment
import com.zalrono.wow2.utils.AppParamUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowToast

class ScanTest : AppTest() {
    private fun NewMainActivity.tapScan(): IntentForResult? {
        findViewById<View>(R.id.iv_sendGoods).performClick()
        // The always-true wait gives queued work a turn, so the request is in place before it is
        // read.
        waitFor { true }
        // This is the scanner's start when the camera is granted, or the system permission request
        // when it is not.
        return shadowOf(this).nextStartedActivityForResult
    }

    /** Hands the scanner's reply back the way zxing's CaptureManager returns a read code. */
    private fun NewMainActivity.scanned(scan: IntentForResult, code: String) {
        // The reply is an OK result carrying the read code and its format in the extras the
        // integrator parses.
        val reply = Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE")
        shadowOf(this).receiveResult(scan.intent, Activity.RESULT_OK, reply)
    }

    private fun NewMainActivity.waitForAttraction(name: String) = waitFor("attraction $name") {
        shownFragment(supportFragmentManager).let { it is AttractionsDetailsFragment && it.requireView().showsText(name) }
    }

    @Test
    fun scanningAnAttractionCodeOpensItAndRecordsTheScan() {
        signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA)
        val main = startMain()
        val scan = main.tapScan()!!
        assertEquals(ScanActivity::class.java.name, scan.intent.component!!.className)
        // The integrator's request code is what lets the main screen recognise this reply among
        // its activity results.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode)
        // The integrator's options reach the scanner: QR only, no beep, orientation free.
        assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"))
        assertFalse(scan.intent.getBooleanExtra("BEEP_ENABLED", true))
        assertFalse(scan.intent.getBooleanExtra("SCAN_ORIENTATION_LOCKED", true))

        // QR_URL followed by 2 names attraction id 2; it opens, and user 1's scan count for id 2
        // becomes 1.
        main.scanned(scan, AppParamUtils.QR_URL + "2")
        main.waitForAttraction("舊街市")
        waitFor("the scan stat") { backend.users[1]!!.scans[2] == 1 }
    }

    @Test
    fun deniedCameraToastsOtherCodesRescanAndSignedOutScansOnlyOpen() {
        val main = startMain()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // With the camera denied, tapping scan starts the system permission request instead of the
        // scanner.
        app.denyPermissions(CAMERA)
        /** The system permission dialog's answer. */
        fun answer(request: IntentForResult, grant: Int) {
            val names = arrayOf(CAMERA)
            // The reply mimics the permission dialog's result: the asked names plus one result per
            // name.
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(grant)))
            waitFor { true }
        }
        answer(main.tapScan()!!, PackageManager.PERMISSION_DENIED)
        assertEquals("使用掃碼功能需要權限", latestToast())
        // After a denial nothing further is started, so no scanner opens.
        assertNull(shadowOf(main).nextStartedActivityForResult)

        val ask = main.tapScan()!!
        // Granting in the shadow app first makes the permission state agree with the granted
        // answer that follows.
        app.grantPermissions(CAMERA)
        answer(ask, PackageManager.PERMISSION_GRANTED)
        val scan = shadowOf(main).nextStartedActivityForResult!!
        // A code that does not start with QR_URL toasts and starts the scanner again.
        main.scanned(scan, "https://elsewhere.example/?id=2")
        assertEquals("沒有掃描到結果，請重試", latestToast())
        val again = shadowOf(main).nextStartedActivityForResult!!
        assertEquals(ScanActivity::class.java.name, again.intent.component!!.className)
        // Clearing toasts makes the next check prove that a new toast was shown for the
        // non-numeric id, rather than finding the earlier one.
        ShadowToast.reset()
        main.scanned(again, AppParamUtils.QR_URL + "x")
        assertEquals("沒有掃描到結果，請重試", latestToast())

        // The same request is answered again; signed out, the attraction still opens, with a
        // sign-in toast and no scan recorded.
        main.scanned(again, AppParamUtils.QR_URL + "3")
        main.waitForAttraction("山頂觀景台")
        assertEquals("請登錄", latestToast())
        assertTrue(backend.users[1]!!.scans.isEmpty())
    }

    @Test
    fun scannerTabButtonsAndBackCloseItWithoutAResult() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA)
        val main = startMain()
        fun scanAndClose(close: (ScanActivity) -> Unit) {
            val request = main.tapScan()!!
            val scanner = Robolectric.buildActivity(ScanActivity::class.java, request.intent).setup().get()
            close(scanner)
            assertTrue(scanner.isFinishing)
            // The scanner's own result code and intent are passed back, as the system would
            // deliver them when it finishes.
            shadowOf(main).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        }
        scanAndClose { it.findViewById<View>(R.id.tv_favourite).performClick() }
        waitFor("the favourite tab") { main.findFragment(ThreeFragment::class.java).isVisible }
        scanAndClose { it.onBackPressed() }
        waitFor { true }
        assertTrue(main.findFragment(ThreeFragment::class.java).isVisible)
        // Neither close starts another scan or shows the retry toast, unlike a wrong code.
        assertNull("no rescan", shadowOf(main).nextStartedActivityForResult)
        assertFalse(ShadowToast.showedToast("沒有掃描到結果，請重試"))
    }
}
