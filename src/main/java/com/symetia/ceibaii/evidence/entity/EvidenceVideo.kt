/*
 * One channel's evidence video files, filled by Gson. videoInfos stays null when the "video" key
 * is missing.
 */
package com.symetia.ceibaii.evidence.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class EvidenceVideo : Serializable {
    @SerializedName("channel")
    var channel: Int = 0
    @SerializedName("video")
    var videoInfos: Array<VideoInfo>? = null

    /**
     * One video file, with its start and end times and its fileid.
     */
    class VideoInfo : Serializable {
        @SerializedName("starttime")
        var startTime = ""//视频文件开始时间
        @SerializedName("endtime")
        var endTime = ""//视频文件结束时间
        @SerializedName("fileid")
        var fileid = ""//视频文件完整路径，包括文件名
    }
}
