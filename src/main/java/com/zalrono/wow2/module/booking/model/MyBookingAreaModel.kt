/*
 * Loads one page of the booking list for a single area (cat_id) for the current user and reports
 * it to the callback given at construction. Gson parses the reply into BookListAreaJsonBean. Which
 * success callback runs depends on the page number. Failure text is passed on unchanged.
 */
package com.zalrono.wow2.module.booking.model

import com.google.gson.Gson
import com.zalrono.wow2.module.booking.bean.BookListAreaJsonBean
import com.zalrono.wow2.module.booking.interfaces.IGetBookListAreaInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class MyBookingAreaModel(private val iGetBookListAreaInterface: IGetBookListAreaInterface){
    /**
     * 获取体验卡首页数据，针对单个区域的数据
     */
    fun getBookListArea(page: Int, cat_id: Int) {
        UrlRequest().url("get_book_list_area.php")
            .param("user", AccountManager.userId)
            .param("page", page)
            .param("size", 8)
            .param("cat_id", cat_id)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    val data=Gson().fromJson(jsonData,BookListAreaJsonBean::class.java)
                    // Page 1 reports through getBookListIndexSucceed. Any other value, such as 2
                    // or 0, reports through getBookListIndexPageSucceed.
                    if (page == 1) {
                        iGetBookListAreaInterface.getBookListIndexSucceed(data)
                    } else {
                        iGetBookListAreaInterface.getBookListIndexPageSucceed(data)
                    }
                }

                override fun onRequestFailure(errMsg: String) {
                    iGetBookListAreaInterface.getBookListIndexFailure(errMsg)
                }
            })
    }
}
