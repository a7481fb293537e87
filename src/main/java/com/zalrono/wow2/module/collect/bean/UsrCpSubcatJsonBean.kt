/*
 * Gson target for a subcategory list reply: status fields plus entries carrying id, image, two
 * names and a total.
 */
package com.zalrono.wow2.module.collect.bean

class UsrCpSubcatJsonBean {
    var code: Int = 0
    var total: Int = 0
    var error: Int = 0
    var list: List<ListBean> = mutableListOf()

    class ListBean {
        var sc_id: Int = 0
        var sc_img: String? = null
        var sc_cname: String? = null
        var sc_name: String? = null
        var total: Int = 0
    }
}
