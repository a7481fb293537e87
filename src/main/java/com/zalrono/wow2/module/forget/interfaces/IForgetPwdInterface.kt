/*
 * Callbacks for the forgot-password request: an id on success, a message on failure.
 */
package com.zalrono.wow2.module.forget.interfaces

interface IForgetPwdInterface {
    fun forgetPwdSucceed(id: Int)
    fun forgetPwdFailure(failure: String)
}
