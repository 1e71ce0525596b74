/*
 * Null-tolerant emptiness checks in which the literal text "null" also counts as empty, plus a
 * check that every character is a digit.
 */
package com.symetia.ceibaii.utils

object StringUtil {

    fun isNotEmpty(str: String?): Boolean {
        return !isEmpty(str)
    }

    fun isEmpty(str: String?): Boolean {
        return str == null || "" == str || "null" == str
    }

    fun isNumeric(str: String): Boolean {
        // The scan runs from the end. An empty string returns true because the loop never runs,
        // and Character.isDigit also accepts non-ASCII digits.
        var i = str.length
        while (--i >= 0) {
            if (!Character.isDigit(str[i])) {
                return false
            }
        }
        return true
    }

}
