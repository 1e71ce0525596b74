/*
 * Holds a trip's text fields, plus DoorCount open and close counts for each IO usage.
 */
package com.symetia.ceibaii.map.entity

class LastTrip (var starttime:String, var endtime:String, var lat:String, var lng:String,
                var triptime:String, var distance:String, var overspeedcount:String,
                var doorcount:Array<DoorCount>) {
    class DoorCount (var iousage:Int, var opencount:Int, var closecount:Int)
}
