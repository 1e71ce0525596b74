/*
 * OkHttp interceptor that logs each request URL, the response status and the body, then passes the
 * response on with the same content. The body stream is read once into memory for logging, so a
 * rebuilt body with the same bytes and content type is returned.
 */
package com.symetia.ceibaii.network

import android.text.TextUtils
import com.symetia.ceibaii.utils.LogUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class JsonLogInterceptor :Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val builder = request.newBuilder()

        LogUtils.i("JsonLogInterceptor", "request : " +  request.url)

        request = builder.build()
        val originalResponse: Response
        try {
            originalResponse = chain.proceed(request)
        } catch (e: IOException) {
            LogUtils.e("JsonLogInterceptor", "intercept err == " + e.localizedMessage)
            // The failure is logged and rethrown so callers still see the IOException.
            throw e
        }

        LogUtils.i("JsonLogInterceptor", "response : ${originalResponse.code} ${originalResponse.message},url = ${request.url}")

        val responseBody = originalResponse.body
        val bodyBytes = responseBody!!.bytes()
        var bodyText = String(bodyBytes)
        
        // Bodies of two characters or fewer, such as "{}", are not logged.
        if (!TextUtils.isEmpty(bodyText) && bodyText.length > 2) {
            LogUtils.i("JsonLogInterceptor", " respone : $bodyText")
            val first = bodyText.substring(0, 1)
            val last = bodyText.substring(bodyText.length - 1, bodyText.length)
            // Text that starts and ends with matching braces or brackets is treated as JSON and
            // logged a second time at error level.
            if ("{" == first && "}" == last || "[" == first && "]" == last) {
                LogUtils.e("JsonLogInterceptor", bodyText)
            }
        }
        // The original body has been consumed above, so always hand on a fresh copy
        val body = ResponseBody.create(originalResponse.body?.contentType(), bodyBytes)
        return originalResponse.newBuilder().body(body).build()
    }
}
