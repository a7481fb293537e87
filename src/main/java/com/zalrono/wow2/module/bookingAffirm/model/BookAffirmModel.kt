/*
 * Sends a new or changed experience booking to the server as a POST and reports the outcome
 * through the IBookExperienceNewInterface given to the constructor. Both methods turn the bean's
 * start_date text into a timestamp with DateUtils.date2TimeStamp, using the pattern yyyy-MM-dd
 * HH:mm:ss, and send AccountManager.userId as user. A new booking sends the whole bean as JSON
 * under application. An update sends exp_id, start_date and the serialized list as separate
 * parameters. Both methods answer through the same success and failure callbacks, so the caller
 * cannot tell which request finished.
 */
package com.zalrono.wow2.module.bookingAffirm.model

import com.google.gson.Gson
import com.zalrono.wow2.module.bookingAffirm.interfaces.IBookExperienceNewInterface
import com.zalrono.wow2.module.bookingExperience.bean.BookNewJsonBean
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.UrlRequest
import zalrono.r_one.utils.DateUtils

class BookAffirmModel(private val iBookExperienceNewInterface: IBookExperienceNewInterface) {

    /**
     * Sends start_date as the date2TimeStamp result; the caller's bean keeps its date text, so a
     * second call on the same bean converts it afresh. A null start_date throws.
     */
    fun bookExperienceNew(bookNewJsonBean: BookNewJsonBean) {
        val utils = DateUtils()
        val startDate = bookNewJsonBean.start_date
        // The converted value sits in the bean only while Gson serializes it, so the JSON carries
        // the timestamp and not the display text.
        bookNewJsonBean.start_date =
            utils.date2TimeStamp(bookNewJsonBean.start_date!!, "yyyy-MM-dd HH:mm:ss")
        val application = Gson().toJson(bookNewJsonBean)
        bookNewJsonBean.start_date = startDate
        UrlRequest().url("book_experience_new.php")
            .param("user", AccountManager.userId)
            .param("application", application)
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                // The response body is never read; any answer that UrlRequest counts as a success
                // reaches the caller as a booked experience.
                override fun onRequestSuccess(jsonData: String) {
                    iBookExperienceNewInterface.bookExperienceNewSucceed()
                }

                override fun onRequestFailure(errMsg: String) {
                    iBookExperienceNewInterface.bookExperienceNewFailure(errMsg)
                }
            })
    }

    /**
     * Leaves the bean unchanged. It sends the converted date as its own parameter, event_id as
     * exp_id and only the list as JSON. A null start_date throws.
     */
    fun updateBookExperience(bookNewJsonBean: BookNewJsonBean) {
        val utils = DateUtils()
        val startDate =
            utils.date2TimeStamp(bookNewJsonBean.start_date!!, "yyyy-MM-dd HH:mm:ss")
        UrlRequest().url("update_book_experience.php")
            .param("user", AccountManager.userId)
            .param("exp_id", bookNewJsonBean.event_id)
            .param("start_date", startDate)
            .param("list", Gson().toJson(bookNewJsonBean.list))
            .getDataFromUrlPost(object : UrlRequest.DataRequestResponse {
                override fun onRequestSuccess(jsonData: String) {
                    iBookExperienceNewInterface.bookExperienceNewSucceed()
                }

                override fun onRequestFailure(errMsg: String) {
                    iBookExperienceNewInterface.bookExperienceNewFailure(errMsg)
                }
            })
    }

}
