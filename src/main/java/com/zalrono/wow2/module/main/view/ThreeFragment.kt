package com.zalrono.wow2.module.main.view

/**
 * Third bottom tab, whose child stack starts from a new FavouriteFragment.
 */
class ThreeFragment : TabFragment({ FavouriteFragment() }) {
    companion object {
        fun newInstance() = ThreeFragment()
    }
}
