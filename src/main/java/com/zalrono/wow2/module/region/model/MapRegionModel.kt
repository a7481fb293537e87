/*
 * Posts to get_usr_tp_list.php for one page of the current user's tp list, with eight items per
 * page, type "sub" and parm set to the given id. It parses the reply with Gson and passes it to
 * the listener supplied at construction.
 */
package com.zalrono.wow2.module.region.model

import com.google.gson.Gson
import com.zalrono.wow2.module.region.bean.UsrTpListJsonBean
import com.zalrono.wow2.module.region.interfaces.IGetUsrTpListInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class MapRegionModel(private val iGetUsrTpListInterface: IGetUsrTpListInterface) {

    fun getUsrTpList(page: Int, id: Int) {
        UrlRequest().url("get_usr_tp_list.php")
                .param("user", AccountManager.userId)
                .param("page", page)
                .param("size", 8)
                .param("type", "sub")
                .param("parm", id)
                .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                    override fun onRequestSuccess(jsonData: String) {
                        val data = Gson().fromJson(jsonData, UsrTpListJsonBean::class.java)
                        // Page 1 means a reload, so it gets the replace callback; any other page,
                        // such as 3, gets the append callback.
                        if (page == 1) iGetUsrTpListInterface.getUseTpListSucceed(data)
                        else iGetUsrTpListInterface.getUseTpListPageSucceed(data)
                    }

                    override fun onRequestFailure(errMsg: String) {
                        iGetUsrTpListInterface.getUseTpListFailure(errMsg)
                    }
                })
    }

}
