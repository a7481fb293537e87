/*
 * Posts the current user, a page, a size of 8 and a category id to a relative endpoint. The reply
 * is parsed by Gson into UsrTpSubcatJsonBean and routed to the listener held from construction.
 */
package com.zalrono.wow2.module.collect.model

import com.google.gson.Gson
import com.zalrono.wow2.module.collect.bean.UsrTpSubcatJsonBean
import com.zalrono.wow2.module.collect.interfaces.IGetUsrTpSubcatInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class StorageSitesAreaModel(private val iGetUsrTpSubcatInterface: IGetUsrTpSubcatInterface) {
    fun getUsrTpSubcat(page: Int, cat_id: Int) {
        UrlRequest().url("get_usr_tp_subcat.php")
            .param("user", AccountManager.userId)
            .param("page", page)
            .param("size", 8)
            .param("cat_id", cat_id)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    val itemBean = Gson().fromJson(jsonData, UsrTpSubcatJsonBean::class.java)
                    // Routing depends only on the requested page: page 1 goes to the first-load
                    // callback, and every other page goes to the paging callback.
                    if (page == 1) {
                        iGetUsrTpSubcatInterface.getUsrTpSubcatSucceed(itemBean)
                    } else {
                        iGetUsrTpSubcatInterface.getUsrTpSubcatPageSucceed(itemBean)
                    }
                }

                // The error text reaches the listener as given.
                override fun onRequestFailure(errMsg: String) {
                    iGetUsrTpSubcatInterface.getUsrTpSubcatFailure(errMsg)
                }
            })
    }
}
