/*
 * Callback contract for the tp list request, split into first-page, later-page and failure
 * results.
 */
package com.zalrono.wow2.module.region.interfaces

import com.zalrono.wow2.module.region.bean.UsrTpListJsonBean

interface IGetUsrTpListInterface {
    fun getUseTpListSucceed(data: UsrTpListJsonBean)
    fun getUseTpListPageSucceed(data: UsrTpListJsonBean)
    fun getUseTpListFailure(failure: String)
}
