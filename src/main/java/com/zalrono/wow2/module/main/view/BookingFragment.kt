/*
 * Inflates the shared two-tab pager layout and gives initTabPager one factory for each page. A
 * factory builds a new page only when the adapter asks for one. As a BaseMainFragment, back at
 * this root goes to the home tab.
 */
package com.zalrono.wow2.module.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalrono.wow2.R
import com.zalrono.wow2.module.booking.view.ExperienceFragment
import com.zalrono.wow2.module.booking.view.MyBookingFragment

/** Booking tab root: experiences and the user's bookings. */
class BookingFragment : BaseMainFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pager, container, false)
        initTabPager(view, "體驗" to { ExperienceFragment().newInstance() }, "我的預約" to { MyBookingFragment().newInstance() })
        return view
    }
}
