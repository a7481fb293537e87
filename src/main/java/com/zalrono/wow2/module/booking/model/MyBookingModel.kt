/*
 * Loads one page of the booking index list for the current user and reports it to the callback
 * given at construction. Unlike the area model, it sends no cat_id and logs the raw reply. Gson
 * parses the reply into BookListIndexJsonBean. Failure text is passed on unchanged.
 */
package com.zalrono.wow2.module.booking.model

import android.util.Log
import com.google.gson.Gson
import com.zalrono.wow2.module.booking.bean.BookListIndexJsonBean
import com.zalrono.wow2.module.booking.interfaces.IGetBookListIndexInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class MyBookingModel(private val iGetBookListIndexInterface: IGetBookListIndexInterface){
    /**
     * 获取体验卡首页数据
     */
    fun getBookListIndex(page: Int) {
        UrlRequest().url("get_book_list_index.php")
            .param("user", AccountManager.userId)
            .param("page", page)
            .param("size", 8)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    // Writes the whole raw reply to the log under the tag "jsonData" before
                    // parsing.
                    Log.i("jsonData", jsonData)
                    val data = Gson().fromJson(jsonData, BookListIndexJsonBean::class.java)
                    // Page 1 goes to getBookListIndexSucceed. Every other value, for example 3 or
                    // 0, goes to getBookListIndexPageSucceed.
                    if (page == 1) {
                        iGetBookListIndexInterface.getBookListIndexSucceed(data)
                    } else {
                        iGetBookListIndexInterface.getBookListIndexPageSucceed(data)
                    }
                }

                override fun onRequestFailure(errMsg: String) {
                    iGetBookListIndexInterface.getBookListIndexFailure(errMsg)
                }
            })
    }
}
