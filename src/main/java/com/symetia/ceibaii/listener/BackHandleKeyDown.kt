/*
 * Functional interface with one no-argument, no-result callback, usable as a lambda.
 */
package com.symetia.ceibaii.listener

fun interface BackHandleKeyDown {
    fun onKeyDownByFragment()
}
