/*
 * Plain holder for the user's tourist-point categories, each with an id, an image, a name and
 * ttl_tp.
 */
package com.zalrono.wow2.module.collect.bean

/** Reply of get_usr_tp_cat.php. */
class GetUsrTpCatJsonBean {
    var code: Int = 0
    var error: Int = 0
    var list: List<ListBean>? = null

    class ListBean {
        var cat_id: Int = 0
        var cat_img: String? = null
        var cat_cname: String? = null
        var ttl_tp: Int = 0
    }
}
