package com.zalrono.wow2.module.main.view

import android.content.Context

import me.yokeyword.fragmentation.SupportFragment

/**
 * Root of a non-home tab: back on the tab root switches to the home tab instead of closing the app.
 */
open class BaseMainFragment : SupportFragment() {
    private var listener: OnBackToFirstListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnBackToFirstListener
    }

    override fun onBackPressedSupport(): Boolean {
        // More than the root on this tab's stack: let the default back pop it.
        if (parentFragmentManager.backStackEntryCount > 1) return false
        val l = listener ?: return false
        l.onBackToFirstFragment()
        return true
    }

    interface OnBackToFirstListener {
        fun onBackToFirstFragment()
    }
}
