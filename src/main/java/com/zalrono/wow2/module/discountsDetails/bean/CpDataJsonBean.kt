/*
 * Holds one reply of get_cp_data.php as a mutable object tree that Gson fills by matching JSON
 * keys to the property names, so renaming a property silently stops that key from being read. The
 * top level carries code and error numbers plus a nullable result. ResultBean holds the fields of
 * one record, and its image list feeds banner items through ImageBean.
 */
package com.zalrono.wow2.module.discountsDetails.bean

import com.stx.xhb.androidx.entity.SimpleBannerInfo

class CpDataJsonBean {


    /**
     * code : 100
     * error : 0
     * result : {...}
     */

    var code: Int = 0
    var error: Int = 0
    /**
     * Stays null when the reply has no result key, so callers must check it before reading any
     * record field.
     */
    var result: ResultBean? = null

    class ResultBean {
        /**
         * cp_id : 20
         * status : 1
         * sc_id : 4
         * cat_id : 1
         * tp_id : 20
         * name :
         * desc :
         * terms :
         * expiry : 2018-03-31
         * sc_name :
         * image : [{"img_url":"...","flag":"c","idx":1}]
         * sc_img :
         * work_hour : day:每天<br /> time:10:00-21:00<br />
         * sc_cname :
         * cdesc :
         * cname :
         * tp_addr :
         * tp_caddr :
         * cshop_name :
         * shop_name :
         * isCollected : false
         * latitude : 0
         * longitude : 0
         * tp_web :
         * tp_phone :
         * work_start : 700
         * work_end : 2000
         */

        var cp_id: Int = 0
        var status: Int = 0
        var sc_id: Int = 0
        var cat_id: Int = 0
        var tp_id: Int = 0
        var name: String? = null
        var desc: String? = null
        var terms: String? = null
        var expiry: String? = null
        var sc_name: String? = null
        var sc_img: String? = null
        var work_hour: String? = null
        var sc_cname: String? = null
        var cdesc: String? = null
        var cname: String? = null
        var tp_addr: String? = null
        var tp_caddr: String? = null
        var cshop_name: String? = null
        var shop_name: String? = null
        var isCollected: Boolean = false
        /**
         * Latitude and longitude keep 0.0 when their keys are absent, the same value as the sample
         * reply above.
         */
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var tp_web: String? = null
        var tp_phone: String? = null
        var work_start: Int = 0
        var work_end: Int = 0
        /**
         * Starts as an empty list, so a reply without an image key yields no banner items rather
         * than a null list.
         */
        var image: List<ImageBean> = ArrayList()

        /**
         * Extends SimpleBannerInfo so instances can go straight into an XBanner as items, with
         * img_url returned as each item's image source; that source is null when the key is
         * missing.
         */
        class ImageBean : SimpleBannerInfo() {
            /**
             * img_url : ...
             */

            var img_url: String? = null

            override fun getXBannerUrl(): Any? {
                return img_url
            }

        }
    }
}
