/*
 * Holds a list of results with formatted_address, plus any error_message.
 */
package com.symetia.ceibaii.entity

import java.util.ArrayList

class GoogleMapResult {
    val results =  ArrayList<Result>()
    var error_message = ""

    class Result{
        var formatted_address = ""
    }
}
