package com.zalrono.wow2.module.bookingExperience.bean

/** Booking request sent as JSON: every field name here is a key the server receives. */
class BookNewJsonBean {
    var event_id: Int = 0
    var email: String? = null
    var info_1: String? = null
    var list: kotlin.collections.List<List> = ArrayList()
    var name: String? = null
    var name_type: Int = 0
    var phone: String? = null
    var start_date: String? = null

    class List {
        var age: String? = null
        var name: String? = null
        var gender: String = ""
        var type: String = ""
    }
}
