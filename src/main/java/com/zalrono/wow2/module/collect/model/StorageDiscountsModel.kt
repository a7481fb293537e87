/*
 * Requests one page of eight entries for the current user without a category filter. The reply is
 * parsed into BookListIndexJsonBean and sent to an IGetBookListIndexInterface listener.
 */
package com.zalrono.wow2.module.collect.model

import android.util.Log
import com.google.gson.Gson
import com.zalrono.wow2.module.booking.bean.BookListIndexJsonBean
import com.zalrono.wow2.module.booking.interfaces.IGetBookListIndexInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class StorageDiscountsModel(private val iGetBookListIndexInterface: IGetBookListIndexInterface) {
    fun getBookListIndex(page: Int) {
        UrlRequest().url("get_usr_cp_subcat_index.php")
            .param("user",AccountManager.userId)
            .param("page",page)
            .param("size",8)
            .getDataFromUrlPost(object :UrlRequest.DataRequestResponse{
                override fun onRequestSuccess(jsonData: String) {
                    // Logs the raw body before parsing, so it appears in the log even when parsing
                    // fails.
                    Log.i("jsonData",jsonData)
                    val itemBean = Gson().fromJson(jsonData, BookListIndexJsonBean::class.java)
                    // Only page 1 reaches the first-load callback. Pages 2, 3 and every other
                    // number reach the paging callback, so callers choose the page numbers.
                    if(page==1){
                        iGetBookListIndexInterface.getBookListIndexSucceed(itemBean)
                    }else{
                        iGetBookListIndexInterface.getBookListIndexPageSucceed(itemBean)
                    }
                }

                // The message is passed through unchanged.
                override fun onRequestFailure(errMsg: String) {
                    iGetBookListIndexInterface.getBookListIndexFailure(errMsg)
                }
            })
    }
}
