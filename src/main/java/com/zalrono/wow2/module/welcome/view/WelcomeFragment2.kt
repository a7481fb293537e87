/*
 * Shows the second welcome page on the same fragment_welcome layout as the first page. It replaces
 * the background picture and greys the dots of pages one and three instead. The button moves on to
 * the third page through the host activity's pager.
 */
package com.zalrono.wow2.module.welcome.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.zalrono.wow2.R

class WelcomeFragment2 : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_welcome, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        val ivBg = view.findViewById<AppCompatImageView>(R.id.iv_bg)
        // Only the second and third pages swap this image, so the first page shows whatever the
        // layout defines.
        ivBg.setImageResource(R.drawable.bg_welcome2)
        val iv1 = view.findViewById<AppCompatImageView>(R.id.iv_1)
        iv1.background = context!!.getDrawable(R.mipmap.ic_dot_not)
        val iv3 = view.findViewById<AppCompatImageView>(R.id.iv_3)
        iv3.background = context!!.getDrawable(R.mipmap.ic_dot_not)

        val tvNextPage = view.findViewById<AppCompatTextView>(R.id.tv_next_page)
        // Index 2 is the last of the three pages the host's adapter holds; the cast throws
        // ClassCastException if the fragment is hosted by any other activity.
        tvNextPage.setOnClickListener {
            (activity as WelcomeGuideActivity).vpWelcome.setCurrentItem(2, false)
        }
    }
}
