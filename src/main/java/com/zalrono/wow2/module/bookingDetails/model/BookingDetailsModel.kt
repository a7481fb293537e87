/*
 * Fetches one event's booking detail by posting the logged-in user id and the given event id to a
 * server script, then reports through the callback passed in at construction. A successful
 * response is parsed with Gson into a BookDetailJsonBean and handed to the success callback. A
 * parse exception or a request failure goes to the failure callback instead.
 */
package com.zalrono.wow2.module.bookingDetails.model

import com.google.gson.Gson
import com.zalrono.wow2.module.alreadyBooking.bean.BookDetailJsonBean
import com.zalrono.wow2.module.bookingDetails.interfaces.IGetBookDetailInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class BookingDetailsModel (private val iGetBookDetailInterface: IGetBookDetailInterface) {
    /**
     * The expid argument is sent as the event_id parameter.
     */
    fun getExpList(expid : Int) {
        val urlRequest : UrlRequest = UrlRequest()
          .url("get_book_detail.php")
          .param("user", AccountManager.userId)
          .param("event_id", expid)
        urlRequest.getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
            override fun onRequestSuccess(jsonData: String) {
                try {
                    val bean = Gson().fromJson(jsonData, BookDetailJsonBean::class.java)
                    iGetBookDetailInterface.getBookDetailSucceed(bean)
                } catch (e: Exception) {
                    // Any exception inside the try, including one thrown by the success callback
                    // itself, is turned into this fixed message.
                    iGetBookDetailInterface.getBookDetailFailure("數據錯誤")
                }
            }

            override fun onRequestFailure(errMsg: String) {
                iGetBookDetailInterface.getBookDetailFailure(errMsg)
            }
        })
    }
}
