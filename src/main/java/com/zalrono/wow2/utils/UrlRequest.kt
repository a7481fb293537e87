/*
 * Builds and sends a form POST through the application's shared Volley queue, then turns the JSON
 * reply into success or failure callbacks. A caller chains url() and param() to fill in state,
 * then calls getDataFromUrlPost. The request reads requestParams when Volley asks for the body,
 * and it puts the current account token in a header.
 */
package com.zalrono.wow2.utils

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.zalrono.wow2.WowApplication
import org.json.JSONException
import org.json.JSONObject

class UrlRequest {
    /**
     * Sent as the form body through getParams, so values added after the request is queued may
     * still be picked up when Volley builds the body.
     */
    val requestParams = HashMap<String, String>()
    private var url = ""

    fun url(url: String): UrlRequest {
        // The path is appended to AppParamUtils.base_url. If url() is never called, the request
        // goes to an empty URL.
        this.url = AppParamUtils.base_url + url
        return this
    }

    fun param(key: String, value: Any?): UrlRequest {
        // A null value is stored as the text "null", because Kotlin's toString on a nullable
        // receiver returns that string.
        this.requestParams[key] = value.toString()
        return this
    }

    //post請求
    fun getDataFromUrlPost(dataRequestResponse: DataRequestResponse) {

        val stringRequest = object : StringRequest(Request.Method.POST, url,
            Response.Listener { response ->
                try {
                    val jsonData = JSONObject(response)
                    // Any other code, or an unparsable body, is reported as a failure.
                    if (jsonData.getString("code") == AppParamUtils.HTTP_SUCCESS.toString()) {
                        dataRequestResponse.onRequestSuccess(response!!)
                    } else if (jsonData.getString("code").toInt() == AppParamUtils.HTTP_TOKEN_FAILED) {
                        //異地登錄
                        AccountManager.logoutWithClear()
                        ToastUtil.showToastShort("異地登錄，請重新登陸")
                        dataRequestResponse.onRequestFailure(jsonData.getString("code").toInt().toString())//token認證失敗
                    } else {
                        dataRequestResponse.onRequestFailure(jsonData.getString("code"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    dataRequestResponse.onRequestFailure(e.toString())
                }
            },
            Response.ErrorListener { error ->
                dataRequestResponse.onRequestFailure(error.toString())
            }) {
            override fun getHeaders(): Map<String, String> {
                // Only the token goes into the headers; the body carries the request parameters.
                return hashMapOf(AppParamUtils.KEY_Token to AccountManager.token+"")
            }

            override fun getParams(): Map<String, String> {
                return requestParams
            }
        }

        // Tagging with the full URL lets every pending request for that URL be cancelled together
        // through the queue's cancelAll(tag).
        stringRequest.tag = url
        // The timeout is 180000 ms, with 0 retries and a backoff multiplier of 2, so a request is
        // tried only once.
        stringRequest.retryPolicy = DefaultRetryPolicy(3 * 60000, 0, 2f)
        WowApplication.httpQueues!!.add(stringRequest)
    }


    /**
     * Exactly one of these callbacks runs for each request: success with the raw response body, or
     * failure with a code or an error string.
     */
    interface DataRequestResponse {
        fun onRequestSuccess(jsonData: String)
        fun onRequestFailure(errMsg: String)
    }
}
