/*
 * A Serializable record, filled by Gson, for one evidence item's alarm, vehicle, driver, position
 * and time window. Several properties differ from their JSON keys: carlicense maps to carName,
 * driverphone to contact, and terid to deviceId. Keys missing from the JSON leave the 0 or ""
 * defaults.
 */
package com.symetia.ceibaii.evidence.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class EvidenceDetail : Serializable {
    @SerializedName("alarmtype")
    var alarmType: Int = 0
    @SerializedName("lat")
    var lat: Double = 0.toDouble()
    @SerializedName("lng")
    var lng: Double = 0.toDouble()
    @SerializedName("size")
    var size: Double = 0.toDouble()
    @SerializedName("speed")
    var speed: Float = 0.toFloat()
    @SerializedName("groupname")
    var carGroup = ""
    @SerializedName("carlicense")
    var carName = ""
    @SerializedName("drivername")
    var driverName = ""
    @SerializedName("driverphone")
    var contact = ""
    @SerializedName("driverlicense")
    var licenseCode = ""
    @SerializedName("certificate")
    var certificate = ""
    @SerializedName("driverimg")
    var driverHeaderPic = ""
    @SerializedName("starttime")
    var startTime = ""
    @SerializedName("endtime")
    var endTime = ""
    @SerializedName("location")
    var location = ""
    @SerializedName("terid")
    var deviceId = ""
}
