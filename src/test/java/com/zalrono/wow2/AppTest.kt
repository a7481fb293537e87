package com.zalrono.wow2

import android.content.Intent
import android.os.Looper
import backend.BackendServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Base of the app's tests: the backend replacement on a local port, and waiting for replies. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        private var server: BackendServer? = null
        val backend: BackendServer
            get() = server ?: BackendServer.start().also {
                server = it
                System.setProperty("wow.base_url", it.baseUrl)
            }
    }

    @Before
    fun freshBackend() {
        backend.reset()
    }

    @After
    fun idleLeftovers() {
        ShadowLooper.idleMainLooper()
    }

    /** Runs the main looper until [done] holds; Volley replies arrive from other threads. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Stops the backend for [block], so the app meets a local port where nothing listens. */
    fun withBackendDown(block: () -> Unit) {
        val port = backend.port
        server!!.stop()
        try {
            block()
        } finally {
            server = BackendServer.start(port)
        }
    }

    fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
}
