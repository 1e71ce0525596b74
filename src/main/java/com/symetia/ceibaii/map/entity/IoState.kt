/*
 * Groups an IO entry's number, state text, name and usage value.
 */
package com.symetia.ceibaii.map.entity

class IoState (var num:Int,var state:String,var name:String, var usage:Int) {

}
