/*
 * Checks that the attraction details screen opens a web screen for its website, loaded as a URL,
 * and for its business hours, loaded as inline text. It also checks that the two linked spans in
 * the registration screen's terms text open the agreement and privacy pages under the app's base
 * URL. The web helper asserts the title and returns the WebView's Robolectric shadow so the test
 * can read what was loaded.
 */
package com.zalrono.wow2.browse

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.zalrono.wow2.R
import com.zalrono.wow2.module.attractionsDetails.view.AttractionsDetailsFragment
import com.zalrono.wow2.module.register.view.RegisterFragment
import com.zalrono.wow2.module.web.view.WebFragment
import com.zalrono.wow2.utils.AppParamUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

class WebTest : Browse() {
    private fun web(title: String) = shows<WebFragment>().let {
        assertEquals(title, text(R.id.tv_title))
        shadowOf(view<WebView>(R.id.wv_web))
    }

    @Test
    fun webPagesShowTheGivenAddressOrTextAndTheTwoTermsFromTheBackend() {
        open(signedIn = false)
        row(list(R.id.rv_scenic_spot, 5), 0).performClick()
        shows<AttractionsDetailsFragment>()
        waitFor("details") { text(R.id.tv_name) == "海濱長廊" }
        tap(R.id.tv_website)
        assertEquals("http://example.com/tp1", web("詳情").lastLoadedUrl)
        back()
        tap(R.id.tv_business_hours)
        assertEquals("每天 07:00-23:00", web("詳情").lastLoadDataWithBaseURL.data)
        back()

        // Tapping collect while signed out shows a dialog whose register button leads to the
        // registration screen.
        tap(R.id.iv_collect)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_register).performClick()
        shows<RegisterFragment>()
        val terms = view<TextView>(R.id.tv_tcp)
        // The spans are sorted by start position, so index 0 is the first link in the text and
        // index 1 the second, matching the order of the pairs below.
        val links = (terms.text as Spanned).let { t -> t.getSpans(0, t.length, ClickableSpan::class.java).sortedBy { t.getSpanStart(it) } }
        for ((i, page) in listOf("服務協議" to "agreement.html", "隱私條款" to "privacy.html").withIndex()) {
            links[i].onClick(terms)
            val url = web(page.first).lastLoadedUrl
            assertEquals(AppParamUtils.base_url + page.second, url)
            // readText fetches the page from the base URL over the network, so this check needs
            // that page to be served and to contain the expected heading.
            assertTrue(URL(url).readText().contains(if (i == 0) "用戶協議" else "私隱政策"))
            back()
            shows<RegisterFragment>()
        }
    }
}
