/*
 * Listener for the subcategory request: first-page result, later-page result, or the failure
 * message.
 */
package com.zalrono.wow2.module.collect.interfaces

import com.zalrono.wow2.module.collect.bean.UsrCpSubcatJsonBean

interface IGetUsrCpSubcatNewInterface {
    fun getUsrCpSubcatNewSucceed(data: UsrCpSubcatJsonBean)
    fun getUsrCpSubcatNewFailure(failure: String)
    fun getUsrCpSubcatNewPageSucceed(data: UsrCpSubcatJsonBean)
}
