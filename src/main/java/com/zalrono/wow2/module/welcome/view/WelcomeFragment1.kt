/*
 * Shows the first page of the welcome guide in the shared fragment_welcome layout and turns its
 * button into a jump to the second page. onCreateView inflates the layout without attaching it to
 * the container. It then hands the view to initView, which sets the page dots and the click
 * handler before the view is returned.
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

class WelcomeFragment1 : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_welcome, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        val iv2 = view.findViewById<AppCompatImageView>(R.id.iv_2)
        // The dots for pages two and three get the ic_dot_not background, while iv_1 keeps the
        // layout's own background; the other two pages do the same for their own dot.
        iv2.background = context!!.getDrawable(R.mipmap.ic_dot_not)
        val iv3 = view.findViewById<AppCompatImageView>(R.id.iv_3)
        iv3.background = context!!.getDrawable(R.mipmap.ic_dot_not)

        val tvNextPage = view.findViewById<AppCompatTextView>(R.id.tv_next_page)
        // The cast works only while the host is WelcomeGuideActivity, which sets vpWelcome in its
        // onCreate; index 1 is the second page, and false skips the scroll animation.
        tvNextPage.setOnClickListener {
            (activity as WelcomeGuideActivity).vpWelcome.setCurrentItem(1, false)
        }
    }
}
