/*
 * Posts the current user, a page number, a fixed size of 8 and a category id to a relative
 * endpoint through UrlRequest. The reply body is parsed with Gson into UsrCpSubcatJsonBean and
 * handed to the listener given at construction.
 */
package com.zalrono.wow2.module.collect.model

import com.google.gson.Gson
import com.zalrono.wow2.module.collect.bean.UsrCpSubcatJsonBean
import com.zalrono.wow2.module.collect.interfaces.IGetUsrCpSubcatNewInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class StorageDiscountsAreaModel(private val iGetUsrCpSubcatNewInterface: IGetUsrCpSubcatNewInterface) {
    fun getUsrCpSubcatNew(page: Int, cat_id: Int) {
        UrlRequest().url("get_usr_cp_subcat_new.php")
            .param("user", AccountManager.userId)
            .param("page", page)
            .param("size", 8)
            .param("cat_id", cat_id)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    val itemBean = Gson().fromJson(jsonData, UsrCpSubcatJsonBean::class.java)
                    // The branch tests the page argument captured by this callback, not anything
                    // in the reply. Page 1 goes to the first-load callback, and any other value,
                    // including 0, goes to the paging callback.
                    if (page == 1) {
                        iGetUsrCpSubcatNewInterface.getUsrCpSubcatNewSucceed(itemBean)
                    } else {
                        iGetUsrCpSubcatNewInterface.getUsrCpSubcatNewPageSucceed(itemBean)
                    }
                }

                // The error text is forwarded unchanged and no parsing is attempted.
                override fun onRequestFailure(errMsg: String) {
                    iGetUsrCpSubcatNewInterface.getUsrCpSubcatNewFailure(errMsg)
                }
            })
    }
}
