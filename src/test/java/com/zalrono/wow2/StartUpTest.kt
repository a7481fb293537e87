/*
 * Drives start-up through Robolectric by building the splash activity from the launcher intent
 * and, once it is finishing, reading the intent it started. The first test starts the splash twice
 * with the backend down: first it leads to the welcome guide, then to the main activity with its
 * home tab. The second test puts an android version into the backend's version reply and checks
 * when the splash stops on an update dialog.
 */
package com.zalrono.wow2

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import com.zalrono.wow2.module.home.view.DIscountsFragment
import com.zalrono.wow2.module.home.view.ScenicSpotFragment
import com.zalrono.wow2.module.main.view.HomeFragment
import com.zalrono.wow2.module.main.view.NewMainActivity
import com.zalrono.wow2.module.main.view.OneFragment
import com.zalrono.wow2.module.splash.view.SplashActivity
import com.zalrono.wow2.module.welcome.view.WelcomeGuideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartUpTest : AppTest() {
    private fun startSplash(): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup().get()

    private fun nextActivity(from: Activity): Intent {
        // The splash has only moved on once it is finishing, so the next started activity is read
        // after that point.
        waitFor("the splash to go on") { from.isFinishing }
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun firstStartShowsTheGuideAndLaterStartsTheHomeTab() = withBackendDown {
        val guide = nextActivity(startSplash())
        assertEquals(WelcomeGuideActivity::class.java.name, guide.component!!.className)
        // The guide is set up before the second start, which the test then expects to skip it and
        // go to the main activity.
        Robolectric.buildActivity(WelcomeGuideActivity::class.java, guide).setup()

        val main = nextActivity(startSplash())
        assertEquals(NewMainActivity::class.java.name, main.component!!.className)
        val activity = Robolectric.buildActivity(NewMainActivity::class.java, main).setup().get()
        waitFor { true }
        val home = activity.findFragment(OneFragment::class.java)
        assertTrue(home.isVisible)
        val root = home.childFragmentManager.fragments.single()
        assertTrue(root is HomeFragment)
        val pages = root.childFragmentManager.fragments
        assertTrue(pages.single { it is ScenicSpotFragment }.isResumed)
        assertTrue(pages.any { it is DIscountsFragment })
    }

    @Test
    fun versionCheckShowsTheUpdateDialogOnlyForANewerVersion() {
        backend.version.addProperty("android", "1.5")
        val splash = startSplash()
        waitFor("the update dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        assertFalse(splash.isFinishing)
        // Cancelling the dialog is enough for the splash to finish and start the guide.
        ShadowDialog.getLatestDialog().cancel() // back or an outside tap goes on as "later"
        assertEquals(WelcomeGuideActivity::class.java.name, nextActivity(splash).component!!.className)

        // With version 1.0 no dialog is awaited, and the second start still leads to the guide
        // because the guide was never set up in this test.
        backend.version.addProperty("android", "1.0")
        val equal = nextActivity(startSplash())
        assertEquals(WelcomeGuideActivity::class.java.name, equal.component!!.className)
    }
}
