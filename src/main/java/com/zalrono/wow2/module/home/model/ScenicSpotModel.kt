/*
 * Posts a request to get_hp_list_new.php, sending the current AccountManager.userId as the user
 * parameter. The JSON reply is parsed with Gson into an HpListNewJsonBean and passed to the
 * listener given at construction. On a request failure, the error message goes to that listener's
 * failure method instead.
 */
package com.zalrono.wow2.module.home.model

import com.google.gson.Gson
import com.zalrono.wow2.module.home.bean.HpListNewJsonBean
import com.zalrono.wow2.module.home.interfaces.IGetHpListNewInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class ScenicSpotModel(private val iGetHpListNewInterface: IGetHpListNewInterface) {

    /**
     * AccountManager.userId is read on every call, so each request uses whichever user is current
     * then.
     */
    fun getHpListNew() {
        UrlRequest()
            .url("get_hp_list_new.php")
            .param("user", AccountManager.userId)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    val hpListNewJsonBean = Gson().fromJson(jsonData, HpListNewJsonBean::class.java)
                    iGetHpListNewInterface.getHpListNewSucceed(hpListNewJsonBean)
                }

                override fun onRequestFailure(errMsg: String) {
                    iGetHpListNewInterface.getHpListNewFailure(errMsg)
                }
            })
    }
}
