/*
 * Extension that wires the two-tab pager layout for any SupportFragment, pairing tabs and pages by
 * index. The adapter builds each page from its factory on request. Tapping a tab's text moves the
 * ViewPager to that page, and a page listener recolours the tabs on every change.
 */
package com.zalrono.wow2.module.main.view

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.zalrono.wow2.R

import me.yokeyword.fragmentation.SupportFragment

/**
 * Fills fragment_pager: two text tabs over a ViewPager of this fragment's children. Only the current
 * page is resumed, so each page becomes visible when selected.
 */
fun SupportFragment.initTabPager(view: View, vararg pages: Pair<String, () -> Fragment>) {
    val vpPager = view.findViewById<ViewPager>(R.id.vp_pager)
    // There are exactly two tab views, and the loop below reads pages[0] and pages[1], so at least
    // two pages are needed.
    val tabs = listOf<TextView>(view.findViewById(R.id.tv_tab_0), view.findViewById(R.id.tv_tab_1))
    vpPager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = pages.size
        override fun getItem(position: Int) = pages[position].second()
    }
    val select = { current: Int ->
        tabs.forEachIndexed { i, tab -> tab.setTextColor(if (i == current) Color.parseColor("#B60C26") else Color.GRAY) }
    }
    tabs.forEachIndexed { i, tab ->
        tab.text = pages[i].first
        tab.setOnClickListener { vpPager.currentItem = i }
    }
    vpPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = select(position)
    })
    // Colours the tabs once for the starting page, because onPageSelected fires only on later
    // changes.
    select(vpPager.currentItem)
}
