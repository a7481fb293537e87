/*
 * Drives the home screen's two grids through the shared Browse base: the attractions grid on the
 * first home tab and the discounts grid on the second. Each grid has a banner, and both banner
 * pages and grid rows open a details screen that shows the tapped item's name. One test checks
 * grid contents against the backend's fixed data. Another removes a backend entry, pulls to
 * refresh, then pulls again with the backend down. A third checks that a scan broadcast sent after
 * an earlier main screen was destroyed opens a single details screen.
 */
package com.zalrono.wow2.browse

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalrono.wow2.R
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.discountsDetails.view.DiscountsDetailsFragment
import com.zalrono.wow2.module.home.view.DIscountsFragment
import com.zalrono.wow2.module.home.view.ScenicSpotFragment
import com.zalrono.wow2.module.main.view.NewMainActivity
import com.zalrono.wow2.utils.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric

class HomeTest : Browse() {
    /**
     * Collects rowText for rows 0 until n; list is given the expected row count n, and the same
     * call is used on its own later as the count check after a refresh.
     */
    private fun names(id: Int, textId: Int, n: Int) = list(id, n).let { rv -> (0 until n).map { rowText(rv, it, textId) } }

    @Test
    fun homeGridsAndBannersOpenTheirDetails() {
        open(signedIn = false)
        shows<ScenicSpotFragment>()
        assertEquals(listOf("海濱長廊", "舊街市", "山頂觀景台", "星光大道", "海灘營地"), names(R.id.rv_scenic_spot, R.id.tv_scenic_spot, 5))
        bannerPage("山頂觀景台").performClick()
        shows<AttractionsDetailsFragment>()
        waitFor("details") { text(R.id.tv_name) == "山頂觀景台" }
        back()
        row(list(R.id.rv_scenic_spot, 5), 1).performClick()
        shows<AttractionsDetailsFragment>()
        waitFor("details") { text(R.id.tv_name) == "舊街市" }
        back()

        tab(1)
        shows<DIscountsFragment>()
        assertEquals(listOf("餐飲九折", "門票減$20", "紀念品八折", "租艇半價"), names(R.id.rv_discounts, R.id.tv_scenic_spot, 4))
        bannerPage("門票減$20").performClick()
        shows<DiscountsDetailsFragment>()
        waitFor("details") { text(R.id.tv_name) == "門票減$20" }
        back()
        row(list(R.id.rv_discounts, 4), 3).performClick()
        shows<DiscountsDetailsFragment>()
        waitFor("details") { text(R.id.tv_name) == "租艇半價" }
    }

    @Test
    fun pullToRefreshReloadsAndAFailedReloadToastsAndKeepsTheList() {
        open(signedIn = false)
        shows<ScenicSpotFragment>()
        list(R.id.rv_scenic_spot, 5)
        // Removing backend entry 5 means the next successful reload should give four rows instead
        // of five, which the following list call expects.
        backend.tps.remove(5)
        pull()
        list(R.id.rv_scenic_spot, 4)

        tab(1)
        shows<DIscountsFragment>()
        list(R.id.rv_discounts, 4)
        // With the backend down the reload fails; waiting for the spinner to stop makes sure the
        // failure path has finished before the toast and the unchanged four-row list are checked.
        withBackendDown {
            pull()
            waitFor("the spinner to stop") { !view<SwipeRefreshLayout>(R.id.srl_refresh).isRefreshing }
        }
        assertNotNull(latestToast())
        list(R.id.rv_discounts, 4)
    }

    @Test
    fun aScanOpensTheAttractionOnceAfterTheMainScreenWasClosed() {
        AccountManager.setFirstState(true)
        Robolectric.buildActivity(NewMainActivity::class.java).setup()
            .apply { waitFor("home") { shownFragment(get().supportFragmentManager) is ScenicSpotFragment } }.destroy()
        open(signedIn = false)
        shows<ScenicSpotFragment>()
        // The scan broadcast carries tid 2, which should open the same attraction as grid row 1.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("scanResultId").putExtra("tid", 2))
        shows<AttractionsDetailsFragment>()
        waitFor("details") { text(R.id.tv_name) == "舊街市" }
        back()
        // A single back returns to the grid, so the scan pushed exactly one details screen.
        shows<ScenicSpotFragment>()
    }

    /** What a pull does: the layout shows its spinner and calls its listener, the screen. */
    private fun pull() {
        // The spinner is switched on before the handler runs, as the layout does on a real pull,
        // so the handler has a running spinner to stop; the failed-reload wait depends on that.
        view<SwipeRefreshLayout>(R.id.srl_refresh).isRefreshing = true
        (screen as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
