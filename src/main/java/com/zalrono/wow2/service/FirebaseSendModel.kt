/*
 * Posts the device's push token to the server together with the signed-in user's id. Both
 * callbacks are empty, so the outcome is neither reported nor retried here and the caller gets
 * nothing back.
 */
package com.zalrono.wow2.service

import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class FirebaseSendModel() {
    fun sendToken(fb_token: String) {
            UrlRequest()
                    .url("update_fb_token.php")
                    .param("user", AccountManager.userId)
                    .param("fb_token", fb_token)
                    .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                        override fun onRequestFailure(errMsg: String) {
                        }

                        override fun onRequestSuccess(jsonData: String) {
                        }
                    })
    }
}
