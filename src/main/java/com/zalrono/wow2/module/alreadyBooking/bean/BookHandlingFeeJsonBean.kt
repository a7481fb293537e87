/*
 * Plain data holder for the handling-fee reply: code and error, plus an optional detail object
 * holding two integers.
 */
package com.zalrono.wow2.module.alreadyBooking.bean

/** Reply of get_book_handling_fee.php. */
class BookHandlingFeeJsonBean {
    var code: Int = 0
    var error: Int = 0
    var exp_detail: ExpDetailBean? = null

    class ExpDetailBean {
        var can_refund: Int = 0
        var handling_fee: Int = 0
    }
}
