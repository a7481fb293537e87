/*
 * Callback pair through which LoginModel reports the outcome of a login request.
 */
package com.zalrono.wow2.module.login.interfaces

import com.zalrono.wow2.module.login.bean.MbLoginJsonBean

interface IMbLoginInterface {
    fun mbLoginSucceed(data : MbLoginJsonBean)
    fun mbLoginFailure(failure : String)
}
