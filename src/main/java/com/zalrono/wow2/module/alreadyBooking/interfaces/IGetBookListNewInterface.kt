/*
 * Callbacks that receive a parsed BookListNewJsonBean booking list or a failure message.
 */
package com.zalrono.wow2.module.alreadyBooking.interfaces

import com.zalrono.wow2.module.alreadyBooking.bean.BookListNewJsonBean

interface IGetBookListNewInterface {

    fun GetBookListNewSucceed(data: BookListNewJsonBean)

    fun GetBookListNewFailure(failure:String)
}
