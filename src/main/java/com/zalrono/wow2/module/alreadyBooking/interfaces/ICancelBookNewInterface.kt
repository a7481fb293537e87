/*
 * Callbacks for a cancellation request, reporting success or a failure message.
 */
package com.zalrono.wow2.module.alreadyBooking.interfaces

interface ICancelBookNewInterface {

    fun cancelBookNewSucceed()

    fun cancelBookNewFailure(failure:String)
}
