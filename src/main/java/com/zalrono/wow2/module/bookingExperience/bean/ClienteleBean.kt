package com.zalrono.wow2.module.bookingExperience.bean

/** One applicant group (index 0 adults, 1 children). */
class ClienteleBean {
    var personnelList: MutableList<Personnel> = ArrayList()

    class Personnel {
        var name: String? = null
        var age: String? = null
        /** 0 man, 1 woman. */
        var sex: Int = 0
    }
}
