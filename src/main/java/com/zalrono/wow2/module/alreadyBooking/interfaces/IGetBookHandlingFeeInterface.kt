/*
 * Callbacks that receive a parsed BookHandlingFeeJsonBean from the handling-fee lookup or a
 * failure message.
 */
package com.zalrono.wow2.module.alreadyBooking.interfaces

import com.zalrono.wow2.module.alreadyBooking.bean.BookHandlingFeeJsonBean

interface IGetBookHandlingFeeInterface {

    fun getBookHandlingFeeSucceed(data: BookHandlingFeeJsonBean)

    fun getBookHandlingFeeFailure(failure:String)
}
