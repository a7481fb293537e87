/*
 * Plain holder for a tourist-point reply whose result carries contact text, coordinates, a
 * collected flag and a list of images. Each image subclasses the banner library's
 * SimpleBannerInfo, so the list can be handed to a banner view as it is.
 */
package com.zalrono.wow2.module.attractionsDetails.bean

import com.stx.xhb.androidx.entity.SimpleBannerInfo

/** Reply of get_tp_data.php. */
class TpDataJsonBean {
    var code: Int = 0
    var error: Int = 0
    var result: ResultBean? = null

    class ResultBean {
        var tp_id: Int = 0
        var cname: String? = null
        var caddr: String? = null
        var phone: String? = null
        var web: String? = null
        var cdesc: String? = null
        var work_hour: String? = null
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var isCollected: Boolean = false
        /** Empty, never null, when the reply has no images. */
        var image: List<ImageBean> = ArrayList()

        class ImageBean : SimpleBannerInfo() {
            var img_url: String? = null

            // The banner library reads the picture address through this override; a null img_url
            // is passed on as null.
            override fun getXBannerUrl(): Any? = img_url
        }
    }
}
