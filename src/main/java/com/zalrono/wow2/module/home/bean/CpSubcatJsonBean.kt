/*
 * Holds a discounts response: a code and error value, a nullable list of entries that
 * DiscountsAdapter renders, and a banner list that starts empty. Entries and banners are both
 * identified by cid.
 */
package com.zalrono.wow2.module.home.bean

import com.stx.xhb.androidx.entity.SimpleBannerInfo
import java.util.ArrayList

class CpSubcatJsonBean {

    var code: Int = 0
    var error: Int = 0
    var list: List<ListBean>? = null
    var banner: List<BannerBean> = ArrayList()

    class ListBean {

        var sc_name: String? = null
        var sc_img: String? = null
        var sc_cname: String? = null
        var cid: Int = 0
    }

    class BannerBean : SimpleBannerInfo() {

        var sc_name: String? = null
        var sc_img: String? = null
        var sc_cname: String? = null
        var cid: Int = 0

        /**
         * Supplies sc_img as the banner's image URL; it may be null.
         */
        override fun getXBannerUrl(): Any? {
            return sc_img
        }
    }
}
