/*
 * Sends the given user string to forget_pwd.php by POST and reports the result through the
 * IForgetPwdInterface supplied at construction.
 */
package com.zalrono.wow2.module.forget.model

import com.google.gson.Gson
import com.zalrono.wow2.module.forget.interfaces.IForgetPwdInterface
import com.zalrono.wow2.module.login.bean.MbLoginJsonBean
import com.zalrono.wow2.utils.UrlRequest

class CodeModel(private val iForgetPwdInterface: IForgetPwdInterface) {
    /**
     * 忘記密碼
     */
    fun forgetPwd(user: String) {
        UrlRequest()
                .url("forget_pwd.php")
                .param("user", user)
                .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                    override fun onRequestSuccess(jsonData: String) {
                        // The reply is read with the MbLoginJsonBean shape, and only its id field
                        // is forwarded; all other fields are dropped.
                        val bean = Gson().fromJson(jsonData, MbLoginJsonBean::class.java)
                        iForgetPwdInterface.forgetPwdSucceed(bean.id)
                    }

                    // The error message is passed on unchanged, and no toast is shown here.
                    override fun onRequestFailure(errMsg: String) {
                        iForgetPwdInterface.forgetPwdFailure(errMsg)
                    }
                })
    }
}
