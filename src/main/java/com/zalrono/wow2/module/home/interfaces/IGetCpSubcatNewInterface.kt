/*
 * Receives either the parsed CpSubcatJsonBean result or a failure message string.
 */
package com.zalrono.wow2.module.home.interfaces

import com.zalrono.wow2.module.home.bean.CpSubcatJsonBean

interface IGetCpSubcatNewInterface {

    fun getCpSubcatNewSucceed(data: CpSubcatJsonBean)

    fun getCpSubcatNewFailure(failure: String)
}
