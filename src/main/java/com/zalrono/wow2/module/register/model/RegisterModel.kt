/*
 * Sends registration and verification-code requests as POSTs through UrlRequest. It relays each
 * outcome to the listener given at construction for that request. The success callbacks carry no
 * data, because the JSON reply is never parsed or passed on.
 */
package com.zalrono.wow2.module.register.model

import com.zalrono.wow2.module.register.interfaces.IRegisterInterface
import com.zalrono.wow2.module.register.interfaces.IVerifyCodeNewInterface
import com.zalrono.wow2.utils.UrlRequest

class RegisterModel(private val iRegisterInterface: IRegisterInterface, private val iVerifyCodeNewInterface: IVerifyCodeNewInterface) {
    /**
     * Posts name, user, pwd and code to register_new.php. Any successful response calls
     * registerSucceed, and the error message goes to registerFailure.
     */
    fun register(name: String, user: String, pwd: String, code: String) {
        UrlRequest()
            .url("register_new.php")
            .param("name", name)
            .param("user", user)
            .param("pwd", pwd)
            .param("code", code)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    iRegisterInterface.registerSucceed()
                }

                override fun onRequestFailure(errMsg: String) {
                    iRegisterInterface.registerFailure(errMsg)
                }
            })
    }

    /**
     * Posts user, type and pwd to verify_code_new.php. Only success, or the failure message,
     * reaches the verify listener.
     */
    fun verifyCode(user: String, type: Int, pwd: String) {
        UrlRequest()
            .url("verify_code_new.php")
            .param("user", user)
            .param("type", type)
            .param("pwd", pwd)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    iVerifyCodeNewInterface.verifyCodeNewSucceed()
                }

                override fun onRequestFailure(errMsg: String) {
                    iVerifyCodeNewInterface.verifyCodeNewFailure(errMsg)
                }
            })
    }
}
