/*
 * Posts a request to get_cp_subcat_new.php, sending the current AccountManager.userId as the user
 * parameter. The JSON reply is parsed with Gson into a CpSubcatJsonBean and passed to the listener
 * given at construction. On a request failure, the error message goes to that listener's failure
 * method instead.
 */
package com.zalrono.wow2.module.home.model

import com.google.gson.Gson
import com.zalrono.wow2.module.home.bean.CpSubcatJsonBean
import com.zalrono.wow2.module.home.interfaces.IGetCpSubcatNewInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class DiscountsModel(private val iGetCpSubcatNewInterface: IGetCpSubcatNewInterface) {

    /**
     * AccountManager.userId is read each time this runs, so a later login change applies to the
     * next request.
     */
    fun getCpSubcatNew() {
        UrlRequest()
            .url("get_cp_subcat_new.php")
            .param("user", AccountManager.userId)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    val cpSubcatJsonBean = Gson().fromJson(jsonData, CpSubcatJsonBean::class.java)
                    iGetCpSubcatNewInterface.getCpSubcatNewSucceed(cpSubcatJsonBean)
                }

                override fun onRequestFailure(errMsg: String) {
                    iGetCpSubcatNewInterface.getCpSubcatNewFailure(errMsg)
                }
            })
    }
}
