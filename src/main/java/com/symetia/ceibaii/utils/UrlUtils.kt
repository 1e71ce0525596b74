/*
 * Encodes and decodes URL text as UTF-8, logging and returning an empty string if the charset is
 * reported unsupported.
 */
package com.symetia.ceibaii.utils

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

object UrlUtils {
    private const val ENCODE = "utf-8"


    fun getURLEncoderString(str: String?): String {
        var result = ""
        try {
            result = URLEncoder.encode(str, ENCODE)
            // URLEncoder writes spaces in form style as '+'; this turns them into %20, so "a b"
            // becomes "a%20b".
            result = result.replace("+", "%20")
        } catch (e: UnsupportedEncodingException) {
            LogUtils.e("getURLEncoderString", "UnsupportedEncodingException err:$e")
        }

        return result
    }

    /**
     * 编码字串中部分需要单独转换
     *
     * @return 编码后字串
     */
    fun getKeyUrlEncodeString(str: String?): String {
        // '%' is replaced first so the '%' that %3D adds is not escaped again: "a=1%" becomes
        // "a%3D1%25".
        var ret = str?.replace("%", "%25")
        ret = ret?.replace("=", "%3D")
        // A null input yields the text "null".
        return ret.toString()
    }

    /**
     * URL 解码
     *
     * @return 解码后的URL
     */
    fun getURLDecoderString(str: String?): String {
        var result = ""
        try {
            // Only the charset exception is caught; a malformed % sequence raises
            // IllegalArgumentException to the caller.
            result = URLDecoder.decode(str, ENCODE)
        } catch (e: UnsupportedEncodingException) {
            LogUtils.e("getURLDecoderString", "UnsupportedEncodingException err:$e")
        }

        return result
    }
}
