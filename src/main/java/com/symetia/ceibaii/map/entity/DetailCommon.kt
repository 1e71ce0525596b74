package com.symetia.ceibaii.map.entity

/**
 * One row of the vehicle detail list: a label and its shown value (null or empty shows "-").
 */
data class DetailCommon(val title: String, val value: String?)
