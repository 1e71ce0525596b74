/*
 * Single-method callback through which map code hands on an address string.
 */
package com.symetia.ceibaii.map

fun interface OnAddressListener {
    fun setAddressFromMap(address:String)
}
