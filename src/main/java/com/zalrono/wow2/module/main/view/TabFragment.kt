package com.zalrono.wow2.module.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalrono.wow2.R

import me.yokeyword.fragmentation.SupportFragment

/**
 * A bottom-bar tab: holds one child stack whose root comes from [root]. The root is loaded once;
 * after recreation the child fragment manager has already restored it.
 */
abstract class TabFragment(private val root: () -> SupportFragment) : SupportFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.fl_tab_container) == null) {
            loadRootFragment(R.id.fl_tab_container, root())
        }
    }
}
