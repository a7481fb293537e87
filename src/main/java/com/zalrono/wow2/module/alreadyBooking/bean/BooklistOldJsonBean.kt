/*
 * Plain mutable holder for a booking-list reply, nested four levels deep: each list entry wraps
 * one optional booking, and that booking carries its own image list and applicant list. Every
 * reference field is nullable and starts as null, so readers must handle a missing part at each
 * level. Numeric fields read as zero when they are absent.
 */
package com.zalrono.wow2.module.alreadyBooking.bean

/** Reply of get_book_list.php for one booking. */
class BooklistOldJsonBean {
    var code: Int = 0
    var error: Int = 0
    var book_list: List<BookListBean>? = null

    class BookListBean {
        var book: BookBean? = null
    }

    class BookBean {
        var book_id: Int = 0
        var event_id: Int = 0
        var evt_img_list: EvtImgListBean? = null
        var e_cname: String? = null
        var email: String? = null
        var status: Int = 0
        /** Seconds since the epoch. */
        var start_date: Int = 0
        var price: String? = null
        var username: String? = null
        var phone: String? = null
        var name_type: Int = 0
        var applicant: List<ApplicantBean>? = null
    }

    class EvtImgListBean {
        var img_url: List<String>? = null
    }

    class ApplicantBean {
        var type: String? = null
        var gender: String? = null
        var age: String? = null
        var name: String? = null
    }
}
