/*
 * Callback contract for the cp list request: a first page, a later page, or an error message.
 */
package com.zalrono.wow2.module.region.interfaces

import com.zalrono.wow2.module.region.bean.UsrCpList2JsonBean

interface IGetUsrCpList2Interface {
    fun getUsrCpList2Succeed(data: UsrCpList2JsonBean)
    fun getUsrCpList2PageSucceed(data: UsrCpList2JsonBean)
    fun getUsrCpList2Failure(failure: String)
}
