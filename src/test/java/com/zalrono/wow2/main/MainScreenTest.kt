/*
 * Exercises the main screen's navigation: the welcome guide's next buttons, the four bottom tabs
 * and their on/off icons, and the "goItem" broadcast that switches tabs. It covers back handling,
 * which pops a details screen, then returns to home and finally closes the screen. It also checks
 * the automatic sign-in that runs when the screen starts with a stored session. Tab state is read
 * through each tab fragment's visibility and the resource each icon was last set from. The shared
 * backend shows the uploaded token and the effect of a changed session token.
 */
package com.zalrono.wow2.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalrono.wow2.AppTest
import com.zalrono.wow2.R
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.home.view.ScenicSpotFragment
import com.zalrono.wow2.module.main.view.FourFragment
import com.zalrono.wow2.module.main.view.NewMainActivity
import com.zalrono.wow2.module.main.view.OneFragment
import com.zalrono.wow2.module.main.view.ThreeFragment
import com.zalrono.wow2.module.main.view.TwoFragment
import com.zalrono.wow2.module.welcome.view.WelcomeFragment1
import com.zalrono.wow2.module.welcome.view.WelcomeFragment2
import com.zalrono.wow2.module.welcome.view.WelcomeFragment3
import com.zalrono.wow2.module.welcome.view.WelcomeGuideActivity
import com.zalrono.wow2.utils.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Whether this view or one inside it shows [text]. */
fun View.showsText(text: String): Boolean = this is TextView && this.text.toString() == text ||
    this is ViewGroup && (0 until childCount).any { getChildAt(it).showsText(text) }

class MainScreenTest : AppTest() {
    /** The resource the icon was last set from. */
    private fun NewMainActivity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun NewMainActivity.shown() = shownFragment(supportFragmentManager)

    @Test
    fun guideNextButtonsPageOnAndTheLastOpensTheMainScreen() {
        val guide = Robolectric.buildActivity(WelcomeGuideActivity::class.java).setup().get()
        // Each guide page is looked up by its exact class, so single fails if the manager holds
        // none or several of that page.
        fun tapNext(page: Class<*>) = guide.supportFragmentManager.fragments.single { it.javaClass == page }
            .requireView().findViewById<View>(R.id.tv_next_page).performClick()
        tapNext(WelcomeFragment1::class.java)
        assertEquals(1, guide.vpWelcome.currentItem)
        tapNext(WelcomeFragment2::class.java)
        assertEquals(2, guide.vpWelcome.currentItem)
        // After the second next the pager is on its last page but the guide is still open; only
        // the third page's next finishes it and starts the main screen.
        assertFalse(guide.isFinishing)
        tapNext(WelcomeFragment3::class.java)
        assertTrue(guide.isFinishing)
        assertEquals(NewMainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
    }

    @Test
    fun iconsSwitchTabsRetapPopsToTheRootAndBackGoesHomeThenCloses() {
        val main = startMain()
        assertEquals(R.mipmap.ic_home_on, main.icon(R.id.tv_home))
        main.findViewById<View>(R.id.tv_booking).performClick()
        assertTrue(main.findFragment(TwoFragment::class.java).isVisible)
        assertFalse(main.findFragment(OneFragment::class.java).isVisible)
        assertEquals(R.mipmap.ic_booking_on, main.icon(R.id.tv_booking))
        assertEquals(R.mipmap.ic_home_not, main.icon(R.id.tv_home))

        // goItem 3 selects the fourth tab, the one showing FourFragment.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("goItem").putExtra("goItem", 3))
        waitFor("the my tab") { main.findFragment(FourFragment::class.java).isVisible }
        assertEquals(R.mipmap.ic_personal_on, main.icon(R.id.tv_my))
        assertFalse(main.findFragment(TwoFragment::class.java).isVisible)
        // Back on the root of a tab other than home switches to home instead of closing the
        // activity.
        main.onBackPressed()
        waitFor("back on a tab root to go home") { main.findFragment(OneFragment::class.java).isVisible }
        assertEquals(R.mipmap.ic_home_on, main.icon(R.id.tv_home))
        assertFalse(main.isFinishing)

        val openDetail = {
            val grid = main.findViewById<RecyclerView>(R.id.rv_scenic_spot)
            waitFor("the attractions") { grid.childCount > 0 }
            grid.getChildAt(0).performClick()
            waitFor("the detail loaded") {
                // The detail counts as loaded only once its refresh spinner has stopped, so the
                // next tap does not race the detail's own load.
                main.shown().let { it is AttractionsDetailsFragment && !it.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_refresh).isRefreshing }
            }
        }
        openDetail()
        // Tapping the already selected home icon pops the detail and returns to the grid.
        main.findViewById<View>(R.id.tv_home).performClick()
        waitFor("the re-tap to pop to the root") { main.shown() is ScenicSpotFragment }
        openDetail()
        main.onBackPressed()
        waitFor("back to pop the detail") { main.shown() is ScenicSpotFragment }
        assertFalse(main.isFinishing)
        // On the home root with nothing left to pop, back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRecreatedMainScreenKeepsItsTabAndOnlyItListens() {
        AccountManager.setFirstState(true)
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.tv_favourite).performClick()
        // recreate destroys and rebuilds the activity, so the favourite tab must survive the
        // rebuild rather than falling back to home.
        controller.recreate()
        val main = controller.get()
        // The always-true condition is used only for the wait itself, letting queued work run
        // before the icon is read.
        waitFor { true }
        assertEquals(R.mipmap.ic_favourite_on, main.icon(R.id.tv_favourite))
        main.findViewById<View>(R.id.tv_home).performClick()
        assertTrue(main.findFragment(OneFragment::class.java).isVisible)
        assertFalse(main.findFragment(ThreeFragment::class.java).isVisible)
        // mActions is LocalBroadcastManager's private map from action to registered receivers;
        // reflection reads it because there is no public way to count them.
        val actions = LocalBroadcastManager::class.java.getDeclaredField("mActions").apply { isAccessible = true }
        // Exactly one "goItem" receiver means the destroyed instance unregistered and only the
        // recreated screen listens.
        assertEquals(1, (actions.get(LocalBroadcastManager.getInstance(main)) as Map<*, List<*>>)["goItem"]!!.size)
    }

    @Test
    fun autoSignInRenewsTheSessionAndResendsThePushToken() {
        signIn()
        // The push token is set before start, so the automatic sign-in should send it and backend
        // user 1 should end up holding it.
        AccountManager.firebaseToken = "push-1"
        startMain()
        waitFor("the auto sign-in") { latestToast() == "自動登錄成功" }
        // The latest dialog must be closed again once the sign-in has answered.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        waitFor("the token upload") { backend.users[1]!!.fbToken == "push-1" }
        assertTrue(AccountManager.isSignIn())
    }

    @Test
    fun aRejectedSessionSignsOutAndAsksToSignInAgain() {
        signIn()
        // Changing user 1's token on the backend makes the stored session no longer match, so the
        // automatic sign-in is rejected.
        backend.users[1]!!.token = "signed-in-elsewhere"
        startMain()
        waitFor("the rejection") { ShadowToast.showedToast("請重新登錄") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A rejection clears both the signed-in state and the stored user id.
        assertFalse(AccountManager.isSignIn())
        assertNull(AccountManager.userId)
    }
}
