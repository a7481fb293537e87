/*
 * Robolectric tests of the attraction and discount detail screens reached from the home lists.
 * They cover the fields shown, the collect button that adds to or removes from the user's tps and
 * cps sets on the backend, and the sign-in prompt when signed out. They also cover the share and
 * map intents, the back-to-top button, and behaviour while the backend is down. openTile and
 * collect wrap the common steps: collect ties each icon change to the backend sets, which the
 * tests read after each tap. Every test calls open first, because the Browse helpers read main.
 */
package com.zalrono.wow2.browse

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalrono.wow2.R
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.collect.view.StorageSitesFragment
import com.zalrono.wow2.module.discountsDetails.view.DiscountsDetailsFragment
import com.zalrono.wow2.module.home.view.DIscountsFragment
import com.zalrono.wow2.module.home.view.ScenicSpotFragment
import com.zalrono.wow2.module.login.view.LogInFragment
import com.zalrono.wow2.module.register.view.RegisterFragment
import com.zalrono.wow2.utils.AppParamUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DetailsTest : Browse() {
    /**
     * Waits for five scenic tiles, opens the one at pos, then waits for the name field to show
     * name, since the details fill in after the screen appears.
     */
    private fun openTile(pos: Int, name: String) {
        row(list(R.id.rv_scenic_spot, 5), pos).performClick()
        shows<AttractionsDetailsFragment>()
        waitFor("details") { text(R.id.tv_name) == name }
    }

    private fun collect(expect: Int) {
        tap(R.id.iv_collect)
        waitFor("the icon") { icon(R.id.iv_collect) == expect }
        // A collect that succeeds leaves no dialog showing, unlike the signed-out case, where a
        // dialog opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun attractionDetailsShowItsFieldsAndCollectChangesTheFavourites() {
        open()
        openTile(1, "舊街市")
        assertEquals(listOf("中環德輔道", "21000002", "http://example.com/tp2", "點擊查看", "百年建築改建的商場。"),
            listOf(R.id.tv_site, R.id.tv_phone, R.id.tv_website, R.id.tv_business_hours, R.id.tv_content).map { text(it).trim() })
        // The icon starts as ic_add_collect and changes to ic_subtract_collect once the attraction
        // is collected.
        assertEquals(R.mipmap.ic_add_collect, icon(R.id.iv_collect))
        collect(R.mipmap.ic_subtract_collect)
        assertEquals("收藏成功", latestToast())
        // Attraction 2 is now in the user's set, next to the 1 it already held.
        assertEquals(setOf(1, 2), backend.users[1]!!.tps)

        main.findViewById<View>(R.id.tv_favourite).performClick()
        shows<StorageSitesFragment>()
        // The favourites list's single category now counts 2 sites.
        waitFor("two favourites") { rowText(list(R.id.rv_storage_sites, 1), 0, R.id.tv_number) == "2" }
        main.findViewById<View>(R.id.tv_home).performClick()
        // Back on home, the same details screen is still shown, so collecting again removes the
        // attraction.
        shows<AttractionsDetailsFragment>()
        collect(R.mipmap.ic_add_collect)
        assertEquals("刪除成功", latestToast())
        assertEquals(setOf(1), backend.users[1]!!.tps)
    }

    @Test
    fun discountDetailsShowItsFieldsAndCollectChangesTheFavourites() {
        open()
        tab(1)
        shows<DIscountsFragment>()
        row(list(R.id.rv_discounts, 4), 0).performClick()
        shows<DiscountsDetailsFragment>()
        waitFor("details") { text(R.id.tv_name) == "餐飲九折" }
        assertEquals(listOf("憑此券餐飲九折。", "2030-12-31", "中環德輔道", "21000002", "http://example.com/tp2", "點擊查看", "每人每次限用一張。"),
            listOf(R.id.tv_offer_details, R.id.tv_effective_date, R.id.tv_site, R.id.tv_phone, R.id.tv_website,
                R.id.tv_business_hours, R.id.tv_content).map { text(it).trim() })
        collect(R.mipmap.ic_subtract_collect)
        // Discount 1 joins 2 in cps; set equality ignores order.
        assertEquals(setOf(2, 1), backend.users[1]!!.cps)
        collect(R.mipmap.ic_add_collect)
        assertEquals(setOf(2), backend.users[1]!!.cps)
    }

    @Test
    fun signedOutCollectOffersSignInAndRegister() {
        open(signedIn = false)
        openTile(0, "海濱長廊")
        // Each pass taps collect, which must show a dialog, then follows its sign-in or register
        // button. It expects the dialog to close and the matching screen to show, and backs out to
        // the details.
        for ((button, screen) in listOf(R.id.tv_login to LogInFragment::class.java, R.id.tv_register to RegisterFragment::class.java)) {
            tap(R.id.iv_collect)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(button).performClick()
            // this.screen is the Browse property, while the loop's screen is the expected class.
            waitFor(screen.simpleName) { screen.isInstance(this.screen) }
            assertFalse(dialog.isShowing)
            back()
            shows<AttractionsDetailsFragment>()
        }
        // Signed out, no favourite was added.
        assertEquals(setOf(1), backend.users[1]!!.tps)
    }

    @Test
    fun shareMapAndBackToTop() {
        open(signedIn = false)
        openTile(0, "海濱長廊")
        val app = shadowOf(main.application)
        tap(R.id.iv_share)
        // Share starts a chooser that wraps a send intent whose text is QR_URL followed by the
        // attraction id 1.
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(AppParamUtils.QR_URL + "1", send.getStringExtra(Intent.EXTRA_TEXT))

        tap(R.id.iv_gps)
        // While no activity handles the geo intent, tapping the map button starts nothing.
        assertNull(app.nextStartedActivity)
        val maps = ComponentName("com.google.android.apps.maps", "Maps")
        // Registers an activity with a geo VIEW filter so that the next tap resolves to it.
        shadowOf(main.packageManager).apply {
            addActivityIfNotPresent(maps)
            addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("geo"); addCategory(Intent.CATEGORY_DEFAULT) })
        }
        tap(R.id.iv_gps)
        val map = app.nextStartedActivity
        // A geo URI with the coordinates, followed by a percent-encoded q parameter.
        assertEquals("geo:22.2855,114.1588?q=22.2855%2C114.1588(%E6%B5%B7%E6%BF%B1%E9%95%B7%E5%BB%8A)", map.dataString)

        val scroll = view<NestedScrollView>(R.id.scrollView)
        scroll.scrollTo(0, 300)
        // Scrolling down 300 pixels shows the back-to-top button.
        waitFor("the top button") { view<View>(R.id.bt_top).visibility == View.VISIBLE }
        tap(R.id.bt_top)
        val decor = main.window.decorView
        // An offscreen bitmap canvas the size of the window, for drawing frames into.
        val frame = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
        waitFor("the top") {
            // Each pass advances the clock by 20 ms and draws a frame, until the view is scrolled
            // to 0 and the button is gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            decor.draw(frame) // a frame: the smooth scroll moves on as the screen is drawn
            scroll.scrollY == 0 && view<View>(R.id.bt_top).visibility == View.GONE
        }
    }

    @Test
    fun failedLoadsStopTheSpinnerAndLeaveTheWebsiteTapAloneAndAFailedCollectToasts() {
        open()
        tab(1)
        shows<DIscountsFragment>()
        // The discount list loads its four rows while the backend is up, before it is opened again
        // with the backend down.
        list(R.id.rv_discounts, 4)
        tab(0)
        shows<ScenicSpotFragment>()
        openTile(1, "舊街市")
        withBackendDown {
            tap(R.id.iv_collect)
            // A failed collect gives the 收藏失敗 toast, opens no dialog and keeps the add icon.
            waitFor("the toast") { latestToast() == "收藏失敗" }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertEquals(R.mipmap.ic_add_collect, icon(R.id.iv_collect))
            back()
            shows<ScenicSpotFragment>()
            row(list(R.id.rv_scenic_spot, 5), 3).performClick()
            shows<AttractionsDetailsFragment>()
            // A detail that fails to load stops its spinner and leaves the name empty.
            waitFor("the spinner to stop") { !view<SwipeRefreshLayout>(R.id.srl_refresh).isRefreshing }
            assertEquals("", text(R.id.tv_name))
            tap(R.id.tv_website)
            back()
            shows<ScenicSpotFragment>()
            tab(1)
            shows<DIscountsFragment>()
            row(list(R.id.rv_discounts, 4), 0).performClick()
            shows<DiscountsDetailsFragment>()
            waitFor("the spinner to stop") { !view<SwipeRefreshLayout>(R.id.srl_refresh).isRefreshing }
            // For the discount, the check below shows the screen stays in place after the website
            // tap.
            tap(R.id.tv_website)
            assertTrue(screen is DiscountsDetailsFragment)
        }
        // Only the original favourite 1 remains after the failed collect.
        assertEquals(setOf(1), backend.users[1]!!.tps)
    }
}
