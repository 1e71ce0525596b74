/*
 * A Serializable list entry filled by Gson and shown by EvidenceNewAdapter, holding ids, the
 * picture path, times, position and package size.
 */
package com.symetia.ceibaii.evidence.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class EvidenceNewEntity : Serializable {
    @SerializedName("eid")
    var evidenceId = ""
    @SerializedName("pic")
    var evidencePicPath = ""
    @SerializedName("alarmtype")
    var alarmType: Int = 0
    @SerializedName("time")
    var alarmTime = ""
    @SerializedName("createtime")
    var createTime = ""
    /**
     * These have no SerializedName, so Gson matches the keys "starttime" and "endtime" by field
     * name. They are nullable because a JSON null can set them.
     */
    var starttime: String? = ""
    var endtime: String? = ""
    @SerializedName("ename")
    var evidenceName = ""
    @SerializedName("gpslat")
    var gpslat = 0.0//纬度
    @SerializedName("gpslng")
    var gpslng = 0.0//经度
    @SerializedName("terid")
    var terid = ""//设备id
    @SerializedName("vehicle")
    var carlicense = ""//车辆id
    @SerializedName("size")
    var evidenceSize = 0.0//证据包大小

    override fun toString(): String {
        // Prints alarmTime as createdTime and createTime as reportTime, the same pairing the
        // adapter uses for its labels.
        return "EvidenceNewEntity(evidenceId='$evidenceId', evidencePicPath='$evidencePicPath', alarmType=$alarmType, createdTime='$alarmTime', reportTime='$createTime', starttime=$starttime, endtime=$endtime, evidenceSize=$evidenceSize, terid='$terid')"
    }

    /**
     * Only the point (0, 0) counts as having no GPS data. For example, lat 0.0 with lng 113.9
     * returns true.
     */
    fun isExistGpsData(): Boolean {//是否存在GPS数据
        return 0.0 != gpslat || 0.0 != gpslng
    }
}
