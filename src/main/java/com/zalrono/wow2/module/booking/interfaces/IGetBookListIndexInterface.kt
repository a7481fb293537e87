/*
 * Callbacks MyBookingModel uses to report the index list: first page, later page, or an error.
 */
package com.zalrono.wow2.module.booking.interfaces

import com.zalrono.wow2.module.booking.bean.BookListIndexJsonBean

interface IGetBookListIndexInterface {
    fun getBookListIndexSucceed(data: BookListIndexJsonBean)
    fun getBookListIndexPageSucceed(data: BookListIndexJsonBean)
    fun getBookListIndexFailure(failure: String)
}
