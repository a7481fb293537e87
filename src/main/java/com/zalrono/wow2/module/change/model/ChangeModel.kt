/*
 * Sends the password change and password reset requests through UrlRequest as POSTs and reports
 * the result to the IMbLoginInterface given to the constructor. Both success paths parse the reply
 * into a MbLoginJsonBean before calling mbLoginSucceed. Only changePwd also stores the new session
 * in AccountManager first. Both failure paths pass the error text on unchanged through
 * mbLoginFailure.
 */
package com.zalrono.wow2.module.change.model

import com.google.gson.Gson
import com.zalrono.wow2.module.login.bean.MbLoginJsonBean
import com.zalrono.wow2.module.login.interfaces.IMbLoginInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

/**
 * 修改Model
 */
class ChangeModel(private val iMbLoginInterface: IMbLoginInterface) {

    /**
     * 修改密碼
     *
     *  old_pwd(舊密碼)、 pwd(新密碼)
     */
    fun changePwd(oldPwd: String, pwd: String) {
        // The account is read from AccountManager.userId instead of being passed in, so this
        // request acts on whichever user is stored there at call time.
        UrlRequest().url("change_pwd.php")
            .param("user", AccountManager.userId)
            .param("old_pwd", oldPwd)
            .param("pwd", pwd)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    val bean = Gson().fromJson(jsonData, MbLoginJsonBean::class.java)

                    // The session is written before the listener is called, so the listener
                    // already sees the new token and sign state. userId is replaced with the id
                    // the server returned.
                    AccountManager.setSignState(true)
                    AccountManager.userDetails = jsonData
                    AccountManager.token = bean.token
                    AccountManager.userId = bean.id.toString()
                    iMbLoginInterface.mbLoginSucceed(bean)
                }

                override fun onRequestFailure(errMsg: String) {
                    iMbLoginInterface.mbLoginFailure(errMsg)
                }
            })
    }

    /**
     * 重置密碼
     *
     * user、 code(驗證碼)、 pwd(新密碼)。
     */
    fun resetPwd(user: String, code: String, pwd: String) {
        UrlRequest().url("reset_pwd.php")
            .param("user", user)
            .param("code", code)
            .param("pwd", pwd)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    // Unlike changePwd, this path leaves AccountManager untouched and only
                    // forwards the parsed bean.
                    val bean = Gson().fromJson(jsonData, MbLoginJsonBean::class.java)
                    iMbLoginInterface.mbLoginSucceed(bean)
                }

                override fun onRequestFailure(errMsg: String) {
                    iMbLoginInterface.mbLoginFailure(errMsg)
                }
            })
    }

}
