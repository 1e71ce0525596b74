/*
 * Functional interface that hands a map of string keys to integer values to one callback.
 */
package com.symetia.ceibaii.listener

fun interface OnRefreshOlListener {
    fun refreshOlState(olMap: Map<String, Int>)
}
