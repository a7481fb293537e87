/*
 * Fetches the current user's message list with a POST and reports back through the
 * IGetMessageListInterface given at construction.
 */
package com.zalrono.wow2.module.message.model

import com.google.gson.Gson
import com.zalrono.wow2.module.message.bean.MessageListJsonBean
import com.zalrono.wow2.module.message.interfaces.IGetMessageListInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest

class MessageModel constructor(private val iGetMessageListInterface: IGetMessageListInterface) {

    fun getMessageList(){
        UrlRequest().url("get_message_list.php").param("user", AccountManager.userId).getDataFromUrlPost(object: UrlRequest.DataRequestResponse {
            override fun onRequestSuccess(jsonData: String) {
                // The raw response is parsed with Gson straight into MessageListJsonBean before
                // the success callback; request errors go to the failure callback as their message
                // text.
                val data: MessageListJsonBean = Gson().fromJson(jsonData, MessageListJsonBean::class.java)
                iGetMessageListInterface.getMessageListSucceed(data)
            }

            override fun onRequestFailure(errMsg: String) {
                iGetMessageListInterface.getMessageListFailure(errMsg)
            }
        })
    }
}
