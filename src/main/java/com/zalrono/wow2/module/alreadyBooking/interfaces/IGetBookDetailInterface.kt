/*
 * Callbacks that receive a parsed BooklistOldJsonBean booking detail or a failure message.
 */
package com.zalrono.wow2.module.alreadyBooking.interfaces

import com.zalrono.wow2.module.alreadyBooking.bean.BooklistOldJsonBean

interface IGetBookDetailInterface {

    fun getBookDetailSucceed(data: BooklistOldJsonBean)

    fun getBookDetailFailure(failure:String)
}
