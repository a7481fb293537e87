/*
 * Receives the verification-code outcome: success, or failure with a message.
 */
package com.zalrono.wow2.module.register.interfaces

interface IVerifyCodeNewInterface {
    fun verifyCodeNewSucceed()

    fun verifyCodeNewFailure(failure: String)
}
