/*
 * Receives either the parsed HpListNewJsonBean result or a failure message string.
 */
package com.zalrono.wow2.module.home.interfaces

import com.zalrono.wow2.module.home.bean.HpListNewJsonBean

interface IGetHpListNewInterface {

    fun getHpListNewSucceed(data: HpListNewJsonBean)

    fun getHpListNewFailure(failure: String)

}
