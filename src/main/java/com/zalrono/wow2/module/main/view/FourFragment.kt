/*
 * Fourth bottom tab, whose child stack starts from MyFragment.newInstance().
 */
package com.zalrono.wow2.module.main.view

class FourFragment : TabFragment({ MyFragment.newInstance() }) {
    companion object {
        fun newInstance() = FourFragment()
    }
}
