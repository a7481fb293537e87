package com.zalrono.wow2.module.main.view

/**
 * Second bottom tab, whose child stack starts from a new BookingFragment.
 */
class TwoFragment : TabFragment({ BookingFragment() }) {
    companion object {
        fun newInstance() = TwoFragment()
    }
}
