package com.symetia.ceibaii.datacenter.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//alarmtype :0;//报警码
//alarmid: "55310041"// 报警ID
//alarmdesc: ""// 报警结果描述
//alarmtime: ""//报警结果时间2019-01-30 08:19:05
//gpslat: 23.142199176886836//纬度
//gpslng: 113.47094322034848//经度
//speed: 5//速度
//direction: 233//方向
//dealtype: 0// 处理状态
//dealuser: "" //处理人
//dealtime: "" //处理时间

/**
 * 报警信息
 * */
class AlarmNewEntity : Serializable {
    /**
     * These key strings must match the JSON keys exactly. Property names can be renamed freely,
     * but changing a key breaks parsing.
     */
    @SerializedName("alarmtype")
    var alarmType: Int = 0

    @SerializedName("dealtype")
    var dealType: Int = 0

    @SerializedName("direction")
    var direction: Int = 0

    @SerializedName("gpslat")
    var gpsLat: Double = 0.0

    @SerializedName("gpslng")
    var gpsLng: Double = 0.0

    /**
     * Speed is a Float, so a whole-number value such as 5 still parses.
     */
    @SerializedName("speed")
    var speed: Float = 0f

    @SerializedName("terid")
    var terId: String = ""

    /**
     * The JSON key eid fills evidenceId.
     */
    @SerializedName("eid")
    var evidenceId: String = ""

    @SerializedName("alarmid")
    var alarmId: String = ""

    @SerializedName("alarmdesc")
    var alarmDesc: String = ""

    @SerializedName("alarmtime")
    var alarmTime: String = ""

    @SerializedName("dealuser")
    var dealUsr: String = ""

    @SerializedName("dealtime")
    var dealTime: String = ""
}
