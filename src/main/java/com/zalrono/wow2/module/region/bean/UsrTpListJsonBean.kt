/*
 * Holds a parsed list response whose entries carry category, sub-category, location, contact,
 * hours and image data. MapRegionAdapter binds the names and descriptions, and each entry's images
 * are shaped to feed a banner directly.
 */
package com.zalrono.wow2.module.region.bean

import com.stx.xhb.androidx.entity.SimpleBannerInfo

class UsrTpListJsonBean {

    var code: Int = 0
    var total: Int = 0
    var error: Int = 0
    /**
     * Nullable, unlike each entry's image list, so a missing list must be checked before use.
     */
    var list: List<ListBean>? = null

    class ListBean {

        var cat_id: Int = 0
        var cat_img: String? = null
        var cat_latitude: Double = 0.0
        var cat_longitude: Double = 0.0
        var cat_name: String? = null
        var cat_cname: String? = null
        var sc_id: Int = 0
        var sub_img: String? = null
        var sub_latitude: Double = 0.0
        var sub_longitude: Double = 0.0
        var sc_name: String? = null
        var sc_cname: String? = null
        var tp_id: Int = 0
        var name: String? = null
        var c_name: String? = null
        var desc: String? = null
        var cdesc: String? = null
        var addr: String? = null
        var caddr: String? = null
        var phone: String? = null
        var email: String? = null
        var web: String? = null
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var work_start: Int = 0
        var work_end: Int = 0
        var shop_name: String? = null
        var cshop_name: String? = null
        var terms: String? = null
        var work_hour: String? = null
        /**
         * Starts false, and nothing in this class sets it.
         */
        var isCollected: Boolean = false

        /**
         * Starts as an empty list, so an entry built without images gives nothing to iterate
         * rather than null.
         */
        var image: List<ImageBean> = ArrayList()

        /**
         * Extending SimpleBannerInfo lets these objects be passed straight to the XBanner library
         * as banner items.
         */
        class ImageBean: SimpleBannerInfo() {

            var img_url: String? = null
            // The banner loads its picture from this URL, and a null img_url is returned
            // unchanged.
            override fun getXBannerUrl() = img_url
        }
    }
}
