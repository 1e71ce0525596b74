/*
 * Wraps both map service keys in data, with defaults so a config can be built without arguments.
 */
package com.symetia.ceibaii.map.entity

class SystemConfig (var data: Data = Data())
{
    class Data (var baidukey:String = "", var googlekey:String = "")
}
