/*
 * Robolectric tests of the favourites tab: sites and discounts grouped by category, then by area,
 * then a region list that leads to a detail screen. They also cover paging of long lists and the
 * signed-out case. manyFavourites enlarges the backend's cats, areas, tps and cps maps before the
 * app opens, so every list needs three pages of 8. scrollToEnd then scrolls until the item count
 * settles, optionally after making the third page fail once with the backend down. tapTile checks
 * a list's first tile before opening it.
 */
package com.zalrono.wow2.browse

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.SupportMapFragment
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.zalrono.wow2.R
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.collect.view.StorageDiscountsAreaFragment
import com.zalrono.wow2.module.collect.view.StorageDiscountsFragment
import com.zalrono.wow2.module.collect.view.StorageSitesAreaFragment
import com.zalrono.wow2.module.collect.view.StorageSitesFragment
import com.zalrono.wow2.module.discountsDetails.view.DiscountsDetailsFragment
import com.zalrono.wow2.module.region.view.MapRegionFragment
import com.zalrono.wow2.module.region.view.RegionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

class FavouritesTest : Browse() {
    private fun favourites() {
        main.findViewById<View>(R.id.tv_favourite).performClick()
        shows<StorageSitesFragment>()
    }

    /** Taps the first of the [n] tiles of the list [id] after checking its name and count. */
    private fun tapTile(id: Int, name: String, count: String, n: Int = 1) {
        val rv = list(id, n)
        // Name and count are compared joined, for example "港島" + "1" against "港島1".
        assertEquals(name + count, rowText(rv, 0, R.id.tv_site) + rowText(rv, 0, R.id.tv_number))
        row(rv, 0).performClick()
    }

    /** [n] more favourites like [id], numbered from [first]: in its area, or with [ownArea] each in the area of its number. */
    private fun more(from: MutableMap<Int, JsonObject>, key: String, id: Int, mine: MutableSet<Int>, n: Int, first: Int = 100, ownArea: Boolean = false) {
        for (i in first until first + n) {
            // Each copy differs only in its id key and, with ownArea, an sc_id equal to that id;
            // for example, first = 200 and n = 34 give ids 200 to 233.
            from[i] = from[id]!!.deepCopy().apply { add(key, JsonPrimitive(i)); if (ownArea) add("sc_id", JsonPrimitive(i)) }
            mine.add(i)
        }
    }

    /** 18 favourite sites in 中環 and discounts in 山頂, and both in 18 areas of 港島 and 18 regions: each list needs three pages of 8. */
    private fun manyFavourites() {
        val user = backend.users[1]!!
        for (i in 200 until 234) { // areas 200-216 in 港島, 217-233 each in a region of its own
            // Categories 200 to 233 are copies of category 1, and only areas 217 to 233 point at
            // them.
            backend.cats[i] = backend.cats[1]!!.deepCopy().apply { add("cat_id", JsonPrimitive(i)) }
            backend.areas[i] = backend.areas[1]!!.deepCopy().apply { add("sc_id", JsonPrimitive(i)); add("cat_id", JsonPrimitive(if (i < 217) 1 else i)) }
        }
        // 17 copies of site 1, ids 100 to 116, share its area and make 18 with it; the next line
        // does the same for discount 2.
        more(backend.tps, "tp_id", 1, user.tps, 17)
        more(backend.cps, "cp_id", 2, user.cps, 17)
        // 34 more, ids 200 to 233, each in the area of its own number: 17 in 港島's added areas and
        // 17 in categories of their own.
        more(backend.tps, "tp_id", 1, user.tps, 34, 200, true)
        more(backend.cps, "cp_id", 2, user.cps, 34, 200, true)
    }

    @Test
    fun favouriteSitesLeadThroughAreasAndTheMapListToTheAttraction() {
        open()
        favourites()
        tapTile(R.id.rv_storage_sites, "港島", "1")
        shows<StorageSitesAreaFragment>()
        tapTile(R.id.rv_list, "中環", "1")
        val region = shows<MapRegionFragment>()
        assertEquals("中環", text(R.id.tv_name))
        // The region screen holds a SupportMapFragment in its map container.
        assertTrue(region.childFragmentManager.findFragmentById(R.id.map) is SupportMapFragment)
        val rv = list(R.id.rv_region, 1)
        assertEquals("海濱長廊", rowText(rv, 0, R.id.tv_name))
        row(rv, 0).findViewById<View>(R.id.tv_examine).performClick()
        shows<AttractionsDetailsFragment>()
        waitFor("details") { text(R.id.tv_name) == "海濱長廊" }
        // Reached from favourites, the attraction shows as already collected.
        assertEquals(R.mipmap.ic_subtract_collect, icon(R.id.iv_collect))
    }

    @Test
    fun favouriteDiscountsLeadThroughAreasAndTheListToTheDiscount() {
        // The old default zone is kept so that the finally block can restore it for other tests.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Hong_Kong")) // a phone in Hong Kong, the data's zone
        try {
            discounts()
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    private fun discounts() {
        open()
        favourites()
        tab(1)
        shows<StorageDiscountsFragment>()
        tapTile(R.id.rv_storage_discounts, "港島", "1")
        shows<StorageDiscountsAreaFragment>()
        tapTile(R.id.rv_list, "山頂", "1")
        shows<RegionFragment>()
        assertEquals("山頂", text(R.id.tv_name))
        val rv = list(R.id.rv_region, 1)
        // The row's examine field shows the end date, which stays 2030-06-30 under the zone set
        // above.
        assertEquals("門票減\$20" + "2030-06-30", rowText(rv, 0, R.id.tv_name) + rowText(rv, 0, R.id.tv_examine))
        row(rv, 0).findViewById<View>(R.id.tv_examine).performClick()
        shows<DiscountsDetailsFragment>()
        waitFor("details") { text(R.id.tv_name) == "門票減\$20" }
    }

    /** Scrolls [id] to its end until it holds [n] rows and asks for no more; with [failing], after its third page failed once. */
    private fun scrollToEnd(id: Int, n: Int, failing: Boolean = false) {
        val rv = view<RecyclerView>(id)
        if (failing) { // two pages, then the third fails with the backend down
            // scrollToPosition(7) is repeated inside the condition until two pages of 8 are
            // loaded.
            waitFor("two pages") { rv.scrollToPosition(7).let { rv.adapter!!.itemCount == 16 } }
            // The toast count is recorded before the outage, so only a new failure toast ends the
            // wait.
            val toasts = ShadowToast.shownToastCount()
            withBackendDown { waitFor("a failed page") { rv.scrollToPosition(15).let { ShadowToast.shownToastCount() > toasts } } }
            rv.adapter!!.notifyItemChanged(15) // the last row again: the footer's tap-to-retry
        }
        // Each pass binds the current last row, which asks for the next page, until the count
        // equals n.
        waitFor("$n rows") { rv.adapter!!.itemCount > 0 && row(rv, rv.adapter!!.itemCount - 1).let { rv.adapter!!.itemCount == n } }
        // The sleep and the extra wait give any further page request time to land, so the
        // assertion shows nothing beyond n rows was added.
        Thread.sleep(300)
        waitFor { true }
        assertEquals(n, rv.adapter!!.itemCount)
    }

    @Test
    fun longListsPageAfterAFailedPageUntilAnEmptyPageAndARefreshStartsAgainFromPageTwo() {
        manyFavourites()
        open()
        favourites()
        scrollToEnd(R.id.rv_storage_sites, 18, failing = true)
        // 港島 counts 35 sites: 18 in 中環 and one in each of its 17 other areas.
        tapTile(R.id.rv_storage_sites, "港島", "35", 18)
        shows<StorageSitesAreaFragment>()
        scrollToEnd(R.id.rv_list, 18, failing = true)
        tapTile(R.id.rv_list, "中環", "18", 18)
        val region = shows<MapRegionFragment>()
        scrollToEnd(R.id.rv_region, 18, failing = true)
        // The refresh loads page 1 again, 8 rows, before pages 2 and 3 are scrolled in.
        region.onRefresh()
        list(R.id.rv_region, 8)
        scrollToEnd(R.id.rv_region, 18)

        // Two backs lead from the region, through the area list, to the favourites tab.
        back(); back()
        tab(1)
        shows<StorageDiscountsFragment>()
        scrollToEnd(R.id.rv_storage_discounts, 18)
        tapTile(R.id.rv_storage_discounts, "港島", "35", 18)
        shows<StorageDiscountsAreaFragment>()
        scrollToEnd(R.id.rv_list, 18)
        tapTile(R.id.rv_list, "山頂", "18", 18)
        shows<RegionFragment>()
        scrollToEnd(R.id.rv_region, 18, failing = true)
    }

    @Test
    fun signedOutTheFavouriteListsToastTheRefusal() {
        open(signedIn = false)
        favourites()
        // Signed out, the list shows a toast and stays empty, with its spinner stopped.
        waitFor("the toast") { latestToast() != null }
        assertEquals(0, list(R.id.rv_storage_sites, 0).adapter!!.itemCount)
        assertFalse(view<SwipeRefreshLayout>(R.id.srl_refresh).isRefreshing)
    }
}
