/*
 * Holds one GPS record's time, speeds, coordinates and park time as strings.
 */
package com.symetia.ceibaii.map.entity

class Location (var gpstime:String, var speed:String, var maxspeed:String, var lat:String, var lng:String, var parktime:String)
