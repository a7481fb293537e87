/*
 * Loads images into ImageView widgets with Glide, prefixing the given path with
 * AppParamUtils.base_url. Both methods apply the same options: ic_logo2 as placeholder and error
 * image, fit-center scaling and no animation, so they give identical results.
 */
package com.zalrono.wow2.utils

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalrono.wow2.R
import com.zalrono.wow2.WowApplication

object ImageLoader {

    fun setImageFromUrl(url: Any?, iv_image: ImageView) {
        val options = RequestOptions()
                .error(R.mipmap.ic_logo2)
                .fitCenter()
                .dontAnimate()
                .placeholder(R.mipmap.ic_logo2)
        // Binding Glide to the application context ties the request to the app's lifecycle rather
        // than to a screen's.
        Glide.with(WowApplication.application!!)
                .load(AppParamUtils.base_url +   url)
                .apply(options)
                .into(iv_image)
    }

    fun setPortraitFromUrl(url: Any?, iv_image: ImageView) {
        val options = RequestOptions()
                .fitCenter()
                .error(R.mipmap.ic_logo2)
                .dontAnimate()
                .placeholder(R.mipmap.ic_logo2)
        Glide.with(WowApplication.application!!)
                .load(AppParamUtils.base_url +   url)
                .apply(options)
                .into(iv_image)
    }
}
