/*
 * Inflates the shared two-tab pager layout, with attractions and discounts pages built on demand
 * by initTabPager. Unlike the other tab roots, it extends SupportFragment directly, so back is not
 * redirected to another tab.
 */
package com.zalrono.wow2.module.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalrono.wow2.R
import com.zalrono.wow2.module.home.view.DIscountsFragment
import com.zalrono.wow2.module.home.view.ScenicSpotFragment

import me.yokeyword.fragmentation.SupportFragment

/** Home tab root: attractions and discounts. Back here falls through, so the app closes. */
class HomeFragment : SupportFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pager, container, false)
        initTabPager(view, "景點" to { ScenicSpotFragment().newInstance() }, "優惠" to { DIscountsFragment().newInstance() })
        return view
    }
}
