/*
 * Holds a display_name string and an error string, both set at construction.
 */
package com.symetia.ceibaii.entity

class OpenStreetResult(var display_name: String, var error: String)
