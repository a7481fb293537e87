/*
 * Data holder filled by Gson from the experience subcategory reply, holding status codes, a
 * nullable entry list and a banner list whose items give the banner view their image.
 */
package com.zalrono.wow2.module.booking.bean

import com.stx.xhb.androidx.entity.SimpleBannerInfo

class ExpSubcatJsonBean {
    var code: Int = 0
    var error: Int = 0
    var list: List<ListBean>? = null
    var banner: List<BannerBean> =  mutableListOf()

    class BannerBean:SimpleBannerInfo(){
        var eid:Int =0
        var sc_img:String? =null
        var sc_name:String? =null
        var sc_cname:String? =null

        // The banner widget reads this as each item's image source, so it returns the entry's
        // sc_img field.
        override fun getXBannerUrl(): Any? {
            return  sc_img
        }
    }

    class ListBean {
        var eid:Int =0
        var sc_img:String? =null
        var sc_name:String? =null
        var sc_cname:String? =null
    }

}
