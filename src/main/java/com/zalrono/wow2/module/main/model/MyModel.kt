/*
 * Uploads the signed-in user's avatar and reports the outcome to the IUpImageInterface given at
 * construction. apiAvatar builds the whole multipart body in memory and adds a Volley request to
 * the application's shared queue. Volley then hands the raw reply text to onReply, or sends a
 * network error straight to the failure callback. onReply decodes the code and updates
 * AccountManager, then calls one listener method for each reply.
 */
package com.zalrono.wow2.module.main.model

import android.content.Context

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.zalrono.wow2.WowApplication
import com.zalrono.wow2.module.main.interfaces.IUpImageInterface
import com.zalrono.wow2.utils.AccountManager
import com.zalrono.wow2.utils.AppParamUtils

import org.json.JSONException
import org.json.JSONObject

import java.io.ByteArrayOutputStream
import java.io.File

class MyModel constructor(private val listener: IUpImageInterface) {

    /**
     * Uploads the avatar as multipart/form-data (UrlRequest sends strings only); a null file removes
     * it. On success the new avatar is written into the stored user details.
     */
    fun apiAvatar(file: File?, context: Context) {
        // The boundary is built once and used both in the body and in the Content-Type header, so
        // the two always match.
        val boundary = "WowBoundary" + System.currentTimeMillis()
        val body = ByteArrayOutputStream()
        // Writes one part header: the delimiter line, the Content-Disposition with any extra text,
        // and the blank line that ends the headers. The caller then writes the value and its CRLF.
        // For example, part("user") followed by 42 gives --boundary, the disposition line, an
        // empty line, and then 42.
        fun part(name: String, extra: String = "") =
            body.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"$extra\r\n\r\n".toByteArray())
        part("user"); body.write("${AccountManager.userId}\r\n".toByteArray())
        part("token"); body.write("${AccountManager.token}\r\n".toByteArray())
        if (file != null) {
            // The extra text adds the filename and, after its own CRLF, a Content-Type line, so
            // this part is sent as a JPEG file with the raw bytes that follow.
            part("avatar", "; filename=\"${file.name}\"\r\nContent-Type: image/jpeg")
            body.write(file.readBytes())
            body.write("\r\n".toByteArray())
        }
        // The boundary followed by two dashes closes the multipart body, and it must come after
        // the last part.
        body.write("--$boundary--\r\n".toByteArray())

        // Request is subclassed directly so the prebuilt bytes and the boundary Content-Type can
        // be supplied. Any network or HTTP error goes straight to the generic failure.
        val request = object : Request<String>(Request.Method.POST, AppParamUtils.base_url + "upload_avatar.php",
            Response.ErrorListener { listener.upImageFailure("上傳失敗") }) {
            override fun getBodyContentType() = "multipart/form-data; boundary=$boundary"
            override fun getBody(): ByteArray = body.toByteArray()
            // Appending an empty string turns a null token into the text "null" rather than a null
            // header value.
            override fun getHeaders(): Map<String, String> = mapOf("token" to AccountManager.token + "")
            override fun parseNetworkResponse(response: NetworkResponse): Response<String> =
                Response.success(String(response.data, Charsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response))
            override fun deliverResponse(response: String) = onReply(response)
        }
        // A three-minute timeout with zero retries, so a slow upload is never sent a second time.
        // With no retries, the backoff multiplier never applies.
        request.retryPolicy = DefaultRetryPolicy(3 * 60000, 0, 2f)
        // The application-wide queue must already exist; if it is null, the !! throws before
        // anything is sent.
        WowApplication.httpQueues!!.add(request)
    }

    /**
     * Any JSONException raised while handling the reply, including one from unparseable text,
     * falls to the catch and gives the generic failure.
     */
    private fun onReply(reply: String) {
        try {
            val json = JSONObject(reply)
            // optString reads the code as text, so a number and its string form both match the
            // constant's toString(). A missing code gives an empty string and falls to else.
            when (json.optString("code")) {
                AppParamUtils.HTTP_SUCCESS.toString() -> {
                    val avatar = json.optString("avatar")
                    // Null stored details become "{}", and stored text that is not valid JSON is
                    // replaced by an empty object. Either way, the avatar can be merged in and all
                    // other stored keys are kept.
                    val details = try {
                        JSONObject(AccountManager.userDetails ?: "{}")
                    } catch (e: JSONException) {
                        JSONObject()
                    }
                    // The details are stored before the listener runs, so the listener can read
                    // the updated avatar at once.
                    AccountManager.userDetails = details.put("avatar", avatar).toString()
                    listener.upImageSuccess(avatar)
                }
                AppParamUtils.HTTP_TOKEN_FAILED.toString() -> {
                    // A token rejection clears the stored account before the failure is reported.
                    AccountManager.logoutWithClear()
                    listener.upImageFailure("異地登錄，請重新登陸")
                }
                else -> listener.upImageFailure("上傳失敗")
            }
        } catch (e: JSONException) {
            listener.upImageFailure("上傳失敗")
        }
    }
}
