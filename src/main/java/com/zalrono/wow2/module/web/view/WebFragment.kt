/*
 * Shows a fixed page or caller-supplied content in a WebView under a titled toolbar. newInstance
 * packs its three values into the arguments. onCreateView reads type to choose both the title and
 * the source: 0 and 1 load fixed pages under AppParamUtils.base_url, and any other value shows
 * data.
 */
package com.zalrono.wow2.module.web.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.zalrono.wow2.R
import com.zalrono.wow2.utils.AppParamUtils

import me.yokeyword.fragmentation.SupportFragment

class WebFragment : SupportFragment() {

    /** type 0 privacy terms, 1 service agreement, 2 [data]: an address to load or text (HTML) to show. */
    fun newInstance(number: Int, type: Int, data: String): WebFragment {
        val bundle = Bundle()
        bundle.putInt("number", number)
        bundle.putInt("type", type)
        bundle.putString("data", data)
        val fragment = WebFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_web, container, false)
        // A missing data argument is replaced here, so the later prefix check needs no null
        // handling.
        val data = arguments!!.getString("data") ?: ""
        view.findViewById<Toolbar>(R.id.tab_layout).setNavigationOnClickListener { pop() }
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val webView = view.findViewById<WebView>(R.id.wv_web)
        // Links open inside this page instead of leaving the app.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        // Any type other than 0 or 1, including unknown values, takes the details branch.
        when (arguments!!.getInt("type")) {
            0 -> {
                tvTitle.text = "隱私條款"
                webView.loadUrl(AppParamUtils.base_url + "privacy.html")
            }
            1 -> {
                tvTitle.text = "服務協議"
                webView.loadUrl(AppParamUtils.base_url + "agreement.html")
            }
            else -> {
                tvTitle.text = "詳情"
                // Only a prefix test: anything starting with http, https addresses included, is
                // loaded as an address, and everything else is rendered as markup.
                if (data.startsWith("http")) {
                    webView.loadUrl(data)
                } else {
                    // With a null base URL the markup gets no origin, so relative links inside it
                    // have nothing to resolve against.
                    webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
                }
            }
        }
        return view
    }
}
