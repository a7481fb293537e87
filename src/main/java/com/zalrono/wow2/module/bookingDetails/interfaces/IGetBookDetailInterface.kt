/*
 * Callback pair through which a booking-detail request reports either the parsed result or a
 * failure message.
 */
package com.zalrono.wow2.module.bookingDetails.interfaces

import com.zalrono.wow2.module.alreadyBooking.bean.BookDetailJsonBean

interface IGetBookDetailInterface {
    fun getBookDetailSucceed(data : BookDetailJsonBean)
    fun getBookDetailFailure(failure : String)
}
