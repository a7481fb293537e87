/*
 * Callbacks that report whether an automatic token login succeeded, with its message.
 */
package com.zalrono.wow2.module.main.interfaces

interface ITokenLoginInterface {
    fun tokenLoginSuccess(data: String)
    fun tokenLoginFailure(errMsg: String)
}
