/*
 * Callbacks that report an image upload's new address or an error message.
 */
package com.zalrono.wow2.module.main.interfaces

interface IUpImageInterface {
    fun upImageSuccess(url: String)
    fun upImageFailure(errMsg: String)
}
