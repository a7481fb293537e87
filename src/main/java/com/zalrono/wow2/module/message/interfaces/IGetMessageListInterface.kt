/*
 * Callback contract that MessageModel uses to hand back the message-list result or an error text.
 */
package com.zalrono.wow2.module.message.interfaces

import com.zalrono.wow2.module.message.bean.MessageListJsonBean

interface IGetMessageListInterface {
    fun getMessageListSucceed(data: MessageListJsonBean)
    fun getMessageListFailure(failure: String)
}
