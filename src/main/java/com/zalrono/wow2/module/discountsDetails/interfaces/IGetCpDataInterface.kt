/*
 * Callback pair through which DiscountsDetailsModel delivers a parsed CpDataJsonBean or an error
 * message.
 */
package com.zalrono.wow2.module.discountsDetails.interfaces

import com.zalrono.wow2.module.discountsDetails.bean.CpDataJsonBean

interface IGetCpDataInterface {
    fun getCpDataFailure(failure:String)
    fun getCpDataSucceed(data:CpDataJsonBean)
}
