/*
 * Callbacks that report whether a booking request succeeded or failed.
 */
package com.zalrono.wow2.module.bookingAffirm.interfaces

interface IBookExperienceNewInterface {
    fun bookExperienceNewSucceed()
    fun bookExperienceNewFailure(failure: String)
}
