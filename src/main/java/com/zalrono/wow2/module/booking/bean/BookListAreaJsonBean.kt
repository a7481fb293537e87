/*
 * Data holder filled by Gson from the area booking-list reply, with status fields, a total and a
 * nullable entry list.
 */
package com.zalrono.wow2.module.booking.bean

class BookListAreaJsonBean {
    var code: Int = 0
    var total: Int = 0
    var error: Int = 0
    var list: List<ListBean>? = mutableListOf()

    class ListBean {
        var sc_id: Int = 0
        var sc_img: String? = null
        var sc_name: String? = null
        var sc_cname: String? = null
        var total: Int = 0
    }
}
