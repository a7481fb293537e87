/*
 * Requests one page of eight categories for the current user, with no category id. The body is
 * logged, parsed into GetUsrTpCatJsonBean and passed to the constructor's listener.
 */
package com.zalrono.wow2.module.collect.model

import android.util.Log
import com.google.gson.Gson
import com.zalrono.wow2.module.collect.bean.GetUsrTpCatJsonBean
import com.zalrono.wow2.module.collect.interfaces.IGetUsrTpCatInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class StorageSitesModel(private val iGetUsrTpCatInterface: IGetUsrTpCatInterface) {
    fun getUsrTpCat(page: Int) {
        UrlRequest().url("get_usr_tp_cat.php")
            .param("user",AccountManager.userId)
            .param("page",page)
            .param("size",8)
            .getDataFromUrlPost(object :UrlRequest.DataRequestResponse{
                override fun onRequestSuccess(jsonData: String) {
                    Log.i("jsonData",jsonData)
                    val itemBean = Gson().fromJson(jsonData, GetUsrTpCatJsonBean::class.java)
                    // Page 1 is delivered as a first load, and any other page number as an
                    // additional page.
                    if(page==1){
                        iGetUsrTpCatInterface.getUsrTpCatSucceed(itemBean)
                    }else{
                        iGetUsrTpCatInterface.getUsrTpCatPageSucceed(itemBean)
                    }
                }

                // The failure text is forwarded as received.
                override fun onRequestFailure(errMsg: String) {
                    iGetUsrTpCatInterface.getUsrTpCatFailure(errMsg)
                }
            })
    }
}
