/*
 * Sends three server requests for the already-booked screen: booking detail, handling fee and
 * cancellation. Each result becomes a call on the matching listener passed to the constructor.
 * Every request is a POST through UrlRequest that carries AccountManager.userId as user plus one
 * id. Responses arrive asynchronously in a DataRequestResponse object, so results reach callers
 * only through the listener interfaces and never as return values. Detail and fee replies are
 * parsed with Gson into beans, while the cancel reply is passed on without being read.
 */
package com.zalrono.wow2.module.alreadyBooking.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zalrono.wow2.module.alreadyBooking.bean.BookHandlingFeeJsonBean
import com.zalrono.wow2.module.alreadyBooking.bean.BooklistOldJsonBean
import com.zalrono.wow2.module.alreadyBooking.interfaces.ICancelBookNewInterface
import com.zalrono.wow2.module.alreadyBooking.interfaces.IGetBookDetailInterface
import com.zalrono.wow2.module.alreadyBooking.interfaces.IGetBookHandlingFeeInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class AlreadtBookingModel constructor(private val iGetBookDetailInterface:IGetBookDetailInterface,
                                      private val iGetBookHandlingFeeInterface: IGetBookHandlingFeeInterface,
                                      private val iCancelBookNewInterface: ICancelBookNewInterface) {

    /**
     * book_id goes out under the parameter name bookid. If any exception is thrown inside the try,
     * the caller gets the fixed request-failed message rather than the exception text.
     */
    fun getBookDetail(book_id:Int) {
        UrlRequest()
            .url("get_book_list.php")
            .param("user", AccountManager.userId)
            .param("bookid",book_id)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    try {
                        val data = Gson().fromJson(jsonData, BooklistOldJsonBean::class.java)

                        iGetBookDetailInterface.getBookDetailSucceed(data)
                    } catch (e: Exception) {

                        iGetBookDetailInterface.getBookDetailFailure("請求失敗")
                    }
                }

                override fun onRequestFailure(errMsg: String) {
                    iGetBookDetailInterface.getBookDetailFailure(errMsg)
                }
            })
    }

    fun getBookHandlingFee(event_id:Int) {
        UrlRequest()
            .url("get_book_handling_fee.php")
            .param("user", AccountManager.userId)
            .param("event_id",event_id)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    // The try expression either yields the parsed bean, or reports the
                    // JsonSyntaxException text and returns from onRequestSuccess. So the success
                    // callback runs only after a parse that did not throw that exception; other
                    // exception types are not caught here.
                    val data = try {
                        Gson().fromJson(jsonData, BookHandlingFeeJsonBean::class.java)
                    } catch (e: JsonSyntaxException) {
                        iGetBookHandlingFeeInterface.getBookHandlingFeeFailure(e.toString())
                        return
                    }

                    iGetBookHandlingFeeInterface.getBookHandlingFeeSucceed(data)
                }

                override fun onRequestFailure(errMsg: String) {
                    iGetBookHandlingFeeInterface.getBookHandlingFeeFailure(errMsg)
                }
            })
    }

    /**
     * Any response that UrlRequest treats as a success triggers cancelBookNewSucceed; the body in
     * jsonData is never read.
     */
    fun cancelBookNew(book_id:Int) {
        UrlRequest()
            .url("cancel_book_new.php")
            .param("user", AccountManager.userId)
            .param("book_id",book_id)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    iCancelBookNewInterface.cancelBookNewSucceed()
                }

                override fun onRequestFailure(errMsg: String) {
                    iCancelBookNewInterface.cancelBookNewFailure(errMsg)
                }
            })
    }
}
