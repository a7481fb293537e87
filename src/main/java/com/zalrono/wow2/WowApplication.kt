/*
 * On startup the application creates a Volley request queue and keeps it, along with the
 * application context, in companion fields that other code reads. It then installs Fragmentation
 * with the bubble stack view and an empty exception handler, and finally starts Bugly crash
 * reporting. Crash reporting reads this process's name from /proc so that uploads are enabled only
 * in the process named after the package. The application field must be assigned before
 * initCrashReport runs, because that method dereferences it with !!.
 */
package com.zalrono.wow2

import android.app.Application
import android.content.Context
import android.os.Process
import android.text.TextUtils

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.tencent.bugly.crashreport.CrashReport

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

import me.yokeyword.fragmentation.Fragmentation

class WowApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        httpQueues = Volley.newRequestQueue(this@WowApplication)
        application = this.applicationContext
        initFragmentationx()
        initCrashReport()
    }

    private fun initFragmentationx() {
        Fragmentation.builder()
                // show stack view. Mode: BUBBLE, SHAKE, NONE
                .stackViewMode(Fragmentation.BUBBLE)
                .debug(false)
                .handleException { }
                .install()
    }

    private fun initCrashReport() {
        val context = application
        val packageName = context!!.packageName
        val processName = getProcessName(Process.myPid())
        val strategy = CrashReport.UserStrategy(application)
        // only report from the main process
        strategy.isUploadProcess = processName == null || processName == packageName
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            // cmdline holds NUL-separated arguments with no line break, so readLine returns the
            // whole content. Trimming chars <= ' ' strips the trailing NULs and whitespace.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (exception: IOException) {
                    exception.printStackTrace()
                }
            }
        }
        // A failed read returns null here. initCrashReport treats null as the main process and
        // enables upload.
        return null
    }

    companion object {
        //全局Volley请求队列
        var httpQueues: RequestQueue? = null
            private set
        var application: Context? = null
    }
}
