/*
 * String helpers: emptiness checks that also treat the literal text "null" as empty, a digits-only
 * test, and a lowercase hex MD5 digest padded to 32 characters. Each method is independent and
 * keeps no state.
 */
package com.symetia.rmmapdemo.utils

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object StringUtil {
    fun isNotEmpty(str: String?): Boolean {
        return !isEmpty(str)
    }

    fun isEmpty(str: String?): Boolean {
        // The literal text "null" counts as empty, as well as null and "".
        return if (null == str || "" == str || "null" == str) {
            true
        } else false
    }

    /**
     * An empty string returns true. Signs and decimal points fail, and `Character.isDigit` also
     * accepts non-ASCII digits.
     */
    fun isNumeric(str: String): Boolean {
        var i = str.length
        while (--i >= 0) {
            if (!Character.isDigit(str[i])) {
                return false
            }
        }
        return true
    }

    fun stringToMD5(plainText: String): String {
        var secretBytes: ByteArray? = null
        try {
            val md = MessageDigest.getInstance("md5")
            // Kotlin's `toByteArray()` encodes as UTF-8.
            secretBytes = md.digest(plainText.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("没有这个md5算法！")
        }
        // Signum 1 makes the digest a positive number, but `toString(16)` drops leading zeros. For
        // example, a digest starting with byte 0x0a gives 31 characters, and the loop restores one
        // zero.
        var md5code = BigInteger(1, secretBytes).toString(16)// 16进制数字
        // 如果生成数字未满32位，需要前面补0
        for (i in 0 until 32 - md5code.length) {
            md5code = "0$md5code"
        }
        return md5code
    }

}
