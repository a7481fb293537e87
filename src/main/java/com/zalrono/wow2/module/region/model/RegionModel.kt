/*
 * Posts to get_usr_cp_list2.php for one page of the current user's cp list, eight items per page
 * and filtered by sc_id. It parses the reply with Gson and forwards it, or the error message, to
 * the listener supplied at construction.
 */
package com.zalrono.wow2.module.region.model

import com.google.gson.Gson
import com.zalrono.wow2.module.region.bean.UsrCpList2JsonBean
import com.zalrono.wow2.module.region.interfaces.IGetUsrCpList2Interface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class RegionModel(private val iGetUsrCpList2Interface: IGetUsrCpList2Interface) {

    fun getUsrCpList(page: Int, id: Int) {
        UrlRequest().url("get_usr_cp_list2.php")
                .param("user", AccountManager.userId)
                .param("page", page)
                .param("size", 8)
                .param("sc_id", id)
                .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                    override fun onRequestSuccess(jsonData: String) {
                        val data = Gson().fromJson(jsonData, UsrCpList2JsonBean::class.java)
                        // A request for page 1 is reported as a fresh list; any later page, such
                        // as 2, as more data to append.
                        if (page == 1) iGetUsrCpList2Interface.getUsrCpList2Succeed(data)
                        else iGetUsrCpList2Interface.getUsrCpList2PageSucceed(data)
                    }

                    override fun onRequestFailure(errMsg: String) {
                        iGetUsrCpList2Interface.getUsrCpList2Failure(errMsg)
                    }
                })
    }
}
