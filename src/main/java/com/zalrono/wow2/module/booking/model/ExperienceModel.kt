/*
 * Fetches the experience card list and banners for the current user and hands the result to the
 * callback given at construction. The request goes by POST through UrlRequest. Success JSON is
 * parsed with Gson into ExpSubcatJsonBean. Failure text is passed on unchanged.
 */
package com.zalrono.wow2.module.booking.model

import com.google.gson.Gson
import com.zalrono.wow2.module.booking.bean.ExpSubcatJsonBean
import com.zalrono.wow2.module.booking.interfaces.IGetExpSubcatNewInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class ExperienceModel(private val iGetExpSubcatNewInterface: IGetExpSubcatNewInterface){

    /**
     * 取得体验卡列表 & Banner
     */
    fun getExpSubcatNew() {
        UrlRequest().url("get_exp_subcat_new.php")
            .param("user", AccountManager.userId)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    // If the reply does not parse as JSON, Gson throws here, so the success
                    // callback is not reached.
                    val data = Gson().fromJson(jsonData,ExpSubcatJsonBean::class.java)
                    iGetExpSubcatNewInterface.getExpSubcatNewSucceed(data)
                }

                override fun onRequestFailure(errMsg: String) {
                    iGetExpSubcatNewInterface.getExpSubcatNewFailure(errMsg)
                }
            })
    }
}
