/*
 * Callbacks MyBookingAreaModel uses to report one area's list: first page, later page, or an
 * error.
 */
package com.zalrono.wow2.module.booking.interfaces

import com.zalrono.wow2.module.booking.bean.BookListAreaJsonBean

interface IGetBookListAreaInterface {
    fun getBookListIndexSucceed(data: BookListAreaJsonBean)
    fun getBookListIndexPageSucceed(data: BookListAreaJsonBean)
    fun getBookListIndexFailure(failure: String)
}
