/*
 * Supplies an XBanner slide its image source by returning img_url, which may be null.
 */
package com.zalrono.wow2.module.alreadyBooking.bean

import com.stx.xhb.androidx.entity.SimpleBannerInfo

class BannerBean : SimpleBannerInfo() {
        var img_url: String? = null

        override fun getXBannerUrl(): Any? {
            return img_url
        }
    }
