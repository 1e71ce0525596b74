/*
 * Holds a status, a message and a nullable result with a formatted_address; toString leaves the
 * message out.
 */
package com.symetia.ceibaii.entity

//百度地图定位API
class BdMapResult {
    var message = ""
    var status = 0
    /**
     * Defaults to an empty Result rather than null.
     */
    var result: Result? =
        Result()

    override fun toString(): String {
        return "BdMapResult(status=$status, result=$result)"
    }

    class Result {
        var formatted_address = ""

        override fun toString(): String {
            return "Result(formatted_address='$formatted_address')"
        }
    }
}
