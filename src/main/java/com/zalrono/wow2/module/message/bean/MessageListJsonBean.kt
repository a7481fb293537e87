package com.zalrono.wow2.module.message.bean

/** Reply of get_message_list.php. */
class MessageListJsonBean {
    var code: Int = 0
    var error: Int = 0
    var message_list: List<MessageListBean>? = null

    class MessageListBean {
        var title: String? = null
        var content: String? = null
        /** Seconds since the epoch. */
        var create_time: Int = 0
        /** 1 attraction, 2 discount, 3 booking; link_id is that item's id. */
        var type: Int = 0
        var link_id: Int = 0
    }
}
