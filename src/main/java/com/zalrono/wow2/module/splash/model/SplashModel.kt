/*
 * Asks the server for the current app version and hands the result to the listener given in the
 * constructor. getappversion posts to getappversion.php through UrlRequest; a reply is parsed into
 * AppVersionJsonBean and goes to GetappversionSuccess, while a failed request calls
 * GetappversionFailure with no details.
 */
package com.zalrono.wow2.module.splash.model

import com.google.gson.Gson
import com.zalrono.wow2.module.splash.bean.AppVersionJsonBean
import com.zalrono.wow2.utils.UrlRequest

class SplashModel(private val iGetappversionInterface: IGetappversionInterface) {

    interface IGetappversionInterface {
        fun GetappversionSuccess(versionCode: Double)
        fun GetappversionFailure()
    }
    fun getappversion(){
            UrlRequest().url("getappversion.php").getDataFromUrlPost(object : UrlRequest.DataRequestResponse{
                override fun onRequestSuccess(jsonData: String) {
                   val data = Gson().fromJson(jsonData, AppVersionJsonBean::class.java)
                    // Only the android field is passed on, parsed as a Double, so versions compare
                    // as decimal numbers.
                    iGetappversionInterface.GetappversionSuccess(data.android!!.toDouble())
                }
                override fun onRequestFailure(errMsg: String) {
                    iGetappversionInterface.GetappversionFailure()

                }
            })
    }
}
