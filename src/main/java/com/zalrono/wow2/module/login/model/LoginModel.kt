/*
 * Sends a login request and turns the reply into AccountManager state plus a call on the
 * IMbLoginInterface passed to the constructor. The result reaches that listener later, through the
 * UrlRequest callbacks, as mbLoginSucceed or mbLoginFailure.
 */
package com.zalrono.wow2.module.login.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zalrono.wow2.module.login.bean.MbLoginJsonBean
import com.zalrono.wow2.module.login.interfaces.IMbLoginInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class LoginModel constructor(private val iMbLoginInterface: IMbLoginInterface){

    /**
     * Posts user and pwd as the form fields "user" and "pwd" to mb_login.php.
     */
    fun mbLogin(user: String, pwd: String) {
        UrlRequest().url("mb_login.php")
            .param("user", user)
            .param("pwd", pwd)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    // A reply that is not login JSON is a failure, and AccountManager is not touched.
                    val bean: MbLoginJsonBean = try {
                        Gson().fromJson(jsonData, MbLoginJsonBean::class.java)
                    } catch (e: JsonSyntaxException) {
                        iMbLoginInterface.mbLoginFailure(e.toString())
                        return
                    }
                    // Sign state, the whole raw JSON, token and id come first; userName is the
                    // user argument as typed, not a value from the reply.
                    AccountManager.setSignState(true)
                    AccountManager.userDetails=jsonData
                    AccountManager.token =bean.token
                    AccountManager.userId =bean.id.toString()
                    AccountManager.userName =user
                    // Called last, so the listener already sees the updated AccountManager values.
                    iMbLoginInterface.mbLoginSucceed(bean)
                }

                // The request's error text goes to the listener unchanged.
                override fun onRequestFailure(errMsg: String) {
                    iMbLoginInterface.mbLoginFailure(errMsg)
                }
            })
    }

}
