/*
 * Hosts the three welcome pages in a ViewPager and records through AccountManager that the guide
 * has been shown. The pages drive navigation themselves by reaching into vpWelcome. That field
 * must therefore be set before any page button can be pressed, which onCreate ensures by calling
 * initView right after setContentView.
 */
package com.zalrono.wow2.module.welcome.view

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.zalrono.wow2.BaseActivity
import com.zalrono.wow2.R
import com.zalrono.wow2.utils.AccountManager

class WelcomeGuideActivity : BaseActivity() {
    lateinit var vpWelcome: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        initView()
    }

    private fun initView() {
        // The flag is set as soon as the guide is created, before any page has been viewed.
        AccountManager.setFirstState(true)
        vpWelcome = findViewById<ViewPager>(R.id.vp_welcome)

        val list: MutableList<Fragment> = ArrayList()
        list.add(WelcomeFragment1())
        list.add(WelcomeFragment2())
        list.add(WelcomeFragment3())

        // Keeps one page on each side of the current one alive, so while the middle page is shown
        // all three are held.
        vpWelcome.offscreenPageLimit = 1
        vpWelcome.adapter = object : FragmentPagerAdapter(
                supportFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            // Returns the instance built above, but FragmentPagerAdapter asks for it only when the
            // fragment manager has no fragment at that position yet; after a recreation, the
            // restored fragments are used instead.
            override fun getItem(position: Int): Fragment {
                return list[position]
            }

            override fun getCount(): Int {
                return list.size
            }
        }
    }
}
