/*
 * Listener for the category request: first-page result, later-page result, or the failure message.
 */
package com.zalrono.wow2.module.collect.interfaces

import com.zalrono.wow2.module.collect.bean.GetUsrTpCatJsonBean

interface IGetUsrTpCatInterface {
    fun getUsrTpCatSucceed(data: GetUsrTpCatJsonBean)
    fun getUsrTpCatFailure(failure: String)
    fun getUsrTpCatPageSucceed(data: GetUsrTpCatJsonBean)
}
