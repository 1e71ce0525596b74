/*
 * Holds one day's trip summary, with every value kept as text.
 */
package com.symetia.ceibaii.map.entity

class DayTrip (var triptime:String, var distance:String, var stopcount:String, var overspeedcount:String, var maxspeed:String)
