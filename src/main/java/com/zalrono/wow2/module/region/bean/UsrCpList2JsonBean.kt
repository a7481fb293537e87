/*
 * Holds a parsed list response whose entries carry ids, names, descriptions, images and an expiry
 * value that RegionAdapter shows in its rows.
 */
package com.zalrono.wow2.module.region.bean

class UsrCpList2JsonBean {

    var code: Int = 0
    var total: Int = 0
    var error: Int = 0
    /**
     * Null when no list was filled in, so readers must check it before handing it to an adapter.
     */
    var list: List<ListBean>? = null

    class ListBean {

        var sc_id: Int = 0
        var sc_img: String? = null
        var sc_name: String? = null
        var sc_cname: String? = null
        var tp_id: Int = 0
        var cp_id: Int = 0
        var name: String? = null
        var cname: String? = null
        var desc: String? = null
        var cdesc: String? = null
        /**
         * Kept as a plain Int and turned into a date string only when displayed.
         */
        var expiry_date: Int = 0
        var image: List<ImageBean>? = null

        class ImageBean {

            var img_url: String? = null
        }
    }
}
