/*
 * Receives the registration outcome: success, or failure with a message.
 */
package com.zalrono.wow2.module.register.interfaces

interface IRegisterInterface {
    fun registerSucceed()

    fun registerFailure(failure: String)
}
