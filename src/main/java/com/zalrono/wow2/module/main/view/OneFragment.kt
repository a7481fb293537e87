package com.zalrono.wow2.module.main.view

/**
 * First bottom tab, whose child stack starts from a new HomeFragment.
 */
class OneFragment : TabFragment({ HomeFragment() }) {
    companion object {
        fun newInstance() = OneFragment()
    }
}
