package com.zalrono.wow2.module.login.bean

/** Reply of mb_login / change_pwd / reset_pwd / forget_pwd; also kept as AccountManager.userDetails. */
class MbLoginJsonBean {
    var code: Int = 0
    var error: Int = 0
    var id: Int = 0
    var token: String? = null
    var avatar: String? = null
    var nick: String? = null
}
