/*
 * Callbacks receiving either the parsed TpDataJsonBean from a tp data request or its failure
 * message.
 */
package com.zalrono.wow2.module.attractionsDetails.interfaces

import com.zalrono.wow2.module.attractionsDetails.bean.TpDataJsonBean

interface IGetTpDataInterface {
    fun getTpDataSucceed(data: TpDataJsonBean)

    fun getTpDataFailure(failure: String)
}
