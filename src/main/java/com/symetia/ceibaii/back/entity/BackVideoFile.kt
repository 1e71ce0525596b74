/*
 * Gson model of a channel's playback file list, each entry holding times, type, storage, id and
 * size.
 */
package com.symetia.ceibaii.back.entity

import com.google.gson.annotations.SerializedName

class BackVideoFile {

    var channelNo: Int? = 0

    @SerializedName("fileList")
    var fileList = arrayOf<FileList>()


    class FileList{
        var beginTime = ""
        var endTime = ""
        var vodFileType = ""
        var storageType = ""
        var fileId = ""
        var fileSize: Long = 0
    }
}
