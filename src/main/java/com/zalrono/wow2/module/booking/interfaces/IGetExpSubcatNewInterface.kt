/*
 * Callbacks ExperienceModel uses to deliver the parsed subcategory reply or an error.
 */
package com.zalrono.wow2.module.booking.interfaces

import com.zalrono.wow2.module.booking.bean.ExpSubcatJsonBean

interface IGetExpSubcatNewInterface {
    fun getExpSubcatNewSucceed(data: ExpSubcatJsonBean)
    fun getExpSubcatNewFailure(failure: String)
}
