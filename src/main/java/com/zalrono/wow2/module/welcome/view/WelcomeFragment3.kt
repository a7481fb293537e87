/*
 * Shows the last welcome page on the shared fragment_welcome layout, with its own background and
 * with the dots of pages one and two greyed. Its button leaves the guide: a click opens
 * NewMainActivity and closes the guide activity.
 */
package com.zalrono.wow2.module.welcome.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.zalrono.wow2.R
import com.zalrono.wow2.module.main.view.NewMainActivity

class WelcomeFragment3 : Fragment() {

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
        ivBg.setImageResource(R.drawable.bg_welcome3)
        val iv1 = view.findViewById<AppCompatImageView>(R.id.iv_1)
        iv1.background = context!!.getDrawable(R.mipmap.ic_dot_not)
        val iv2 = view.findViewById<AppCompatImageView>(R.id.iv_2)
        iv2.background = context!!.getDrawable(R.mipmap.ic_dot_not)

        val tvNextPage = view.findViewById<AppCompatTextView>(R.id.tv_next_page)
        // The label replaces the layout's button text, since this page ends the guide instead of
        // paging on.
        tvNextPage.text = "立即體驗"
        tvNextPage.setOnClickListener {
            startActivity(Intent(context, NewMainActivity::class.java))
            // Finishing the host takes the guide off the back stack, so Back from NewMainActivity
            // does not return to it; activity!! throws if the fragment is already detached when
            // the click arrives.
            activity!!.finish()
        }
    }
}
