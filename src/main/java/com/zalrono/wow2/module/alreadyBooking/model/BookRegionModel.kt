/*
 * Fetches the new-style booking list for one sc_id and the current AccountManager.userId with a
 * POST through UrlRequest. The reply is parsed with Gson into a BookListNewJsonBean and passed to
 * GetBookListNewSucceed on the listener given to the constructor. Request failures pass their
 * message straight to GetBookListNewFailure. Results arrive only through these callbacks, never as
 * a return value.
 */
package com.zalrono.wow2.module.alreadyBooking.model

import com.google.gson.Gson
import com.zalrono.wow2.module.alreadyBooking.bean.BookListNewJsonBean
import com.zalrono.wow2.module.alreadyBooking.interfaces.IGetBookListNewInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class BookRegionModel constructor(private var iGetBookListNewInterface: IGetBookListNewInterface) {

    fun getBookListNew(sc_id:Int) {
        UrlRequest()
            .url("get_book_list_new.php")
            .param("sc_id",sc_id)
            .param("user", AccountManager.userId)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    val data = Gson().fromJson(jsonData, BookListNewJsonBean::class.java)

                    iGetBookListNewInterface.GetBookListNewSucceed(data)
                }

                override fun onRequestFailure(errMsg: String) {
                    iGetBookListNewInterface.GetBookListNewFailure(errMsg)
                }
            })
    }
}
