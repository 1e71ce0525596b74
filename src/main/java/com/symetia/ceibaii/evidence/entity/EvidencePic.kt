/*
 * A pair from Gson of an evidence file path and its channel number.
 */
package com.symetia.ceibaii.evidence.entity

import com.google.gson.annotations.SerializedName

class EvidencePic {
    @SerializedName("path")
    var evidencePath = ""//证据包完整的路径
    @SerializedName("channel")
    var channel: Int = 0//通道号
}
