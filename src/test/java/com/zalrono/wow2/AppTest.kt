package com.zalrono.wow2

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import backend.BackendServer
import com.zalrono.wow2.module.login.bean.MbLoginJsonBean
import com.zalrono.wow2.module.login.interfaces.IMbLoginInterface
import com.zalrono.wow2.module.login.model.LoginModel
import com.zalrono.wow2.module.main.view.NewMainActivity
import com.zalrono.wow2.utils.AccountManager
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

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

    /** Requests still under way would deliver into the next test: cancel them. */
    @After
    fun idleLeftovers() {
        ShadowLooper.idleMainLooper()
        WowApplication.httpQueues?.cancelAll { true }
        WowApplication.httpQueues?.stop()
        // A new app process has a new LocalBroadcastManager: drop the receivers of this test's activities.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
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

    /** Stops the backend for [block], so the app meets a local port where nothing listens; it comes back with its store. */
    fun withBackendDown(block: () -> Unit) {
        val port = backend.port
        server!!.stop()
        try {
            block()
        } finally {
            server!!.listen(port)
        }
    }

    fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    /** Signs the seeded user in through the app's LoginModel, as LogInFragment does. */
    fun signIn(user: String = "91234567", pwd: String = "123456") {
        var done = false
        LoginModel(object : IMbLoginInterface {
            override fun mbLoginSucceed(data: MbLoginJsonBean) {
                done = true
            }

            override fun mbLoginFailure(failure: String) = fail(failure)
        }).mbLogin(user, pwd)
        waitFor("sign-in") { done }
    }

    /** The main screen as a later start opens it (the guide already seen). */
    fun startMain(intent: Intent? = null): NewMainActivity {
        AccountManager.setFirstState(true)
        val main = Robolectric.buildActivity(NewMainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** The innermost resumed, shown fragment: the screen the user sees. */
    fun shownFragment(fm: FragmentManager): Fragment? =
        fm.fragments.lastOrNull { it.isResumed && !it.isHidden }?.let { shownFragment(it.childFragmentManager) ?: it }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()
}
