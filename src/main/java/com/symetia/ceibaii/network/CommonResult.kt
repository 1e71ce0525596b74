/*
 * Generic response envelope pairing an integer error code with optional data.
 */
package com.symetia.ceibaii.network

class CommonResult<T> {
    var errorcode: Int = 0
    var data: T?=null
}
