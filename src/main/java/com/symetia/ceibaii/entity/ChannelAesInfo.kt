/*
 * Holds an error code and a list of key entries, each with its channels and key type.
 */
package com.symetia.ceibaii.entity

import java.util.ArrayList

//上传派发key和关联的通道
class ChannelAesInfo() {
    var errorcode = 0
    var data = ArrayList<Data>()

    class Data {
        var key = "" //aes密钥key
        var channels = "" //通道
        var keyType = 0  //key类型
    }
}
