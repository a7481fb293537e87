/*
 * Holds a list response: book_list wraps each BookBean in a BookListBean, next to code, book_count
 * and error.
 */
package com.zalrono.wow2.module.alreadyBooking.bean

class BookListNewJsonBean {

    var code: Int = 0
    var book_count: Int = 0
    var error: Int = 0
    /**
     * Starts as an empty list, but the type still allows null; book_count is not tied to its size.
     */
    var book_list: List<BookListBean>? = ArrayList()


    class BookListBean {

        var book: BookBean? = null

        class BookBean {

            var book_id: Int = 0
            var event_id: Int = 0
            var e_name: String? = null
            var e_cname: String? = null
            var start_date: Int = 0
            var status: Int = 0
            var desc: String? = null
            var cdesc: String? = null
            var remark: String? = null
            var username: String? = null
            var name_type: String? = null
            var phone: String? = null
        }
    }
}
