/*
 * Listener for the subcategory request: first-page result, later-page result, or the failure
 * message.
 */
package com.zalrono.wow2.module.collect.interfaces

import com.zalrono.wow2.module.collect.bean.UsrTpSubcatJsonBean

interface IGetUsrTpSubcatInterface {
    fun getUsrTpSubcatSucceed(data: UsrTpSubcatJsonBean)
    fun getUsrTpSubcatFailure(failure: String)
    fun getUsrTpSubcatPageSucceed(data: UsrTpSubcatJsonBean)
}
