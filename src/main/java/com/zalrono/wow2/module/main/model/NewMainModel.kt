package com.zalrono.wow2.module.main.model

import com.google.gson.Gson
import com.zalrono.wow2.module.login.bean.MbLoginJsonBean
import com.zalrono.wow2.module.main.interfaces.ITokenLoginInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class NewMainModel constructor(private val listener: ITokenLoginInterface) {

    /** Renews the stored session; the stored token travels in UrlRequest's headers. */
    fun autoLogin() {
        UrlRequest().url("token_login.php")
            .param("user", AccountManager.userId)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    val bean = Gson().fromJson(jsonData, MbLoginJsonBean::class.java)
                    AccountManager.token = bean.token
                    AccountManager.userDetails = jsonData
                    listener.tokenLoginSuccess("自動登錄成功")
                }

                // A rejected session (410) has already been logged out by UrlRequest.
                override fun onRequestFailure(errMsg: String) {
                    listener.tokenLoginFailure(errMsg)
                }
            })
    }

    /** Reports a scanned tourist point; the reply is not used. */
    fun scanStat(id: Int) {
        UrlRequest().url("scan_stat.php")
            .param("user", AccountManager.userId)
            .param("tp_id", id)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {}
                override fun onRequestFailure(errMsg: String) {}
            })
    }
}
