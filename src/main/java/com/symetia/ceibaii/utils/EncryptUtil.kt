/*
 * Passes encryption settings on to STManager or the platform network layer. Each method is gated
 * by a VersionHolder.setup flag and returns without effect when that flag is off. Boolean switches
 * are sent as 1 or 0.
 */
package com.symetia.ceibaii.utils

import com.symetia.ceibaii.biz.NetBizImpl
import com.symetia.ceibaii.version.VersionHolder
import com.symetia.manager.STManager

object EncryptUtil {

    /**
     * 音视频传输客户端 tls 加密信令
     */
    fun setMediaTlsEncrypt(isOpen: Boolean) {
        if (!VersionHolder.setup.openTlsEncrypt()) {
            return
        }
        STManager.setTlsEncrypt(if (isOpen) 1 else 0)
    }

    /**
     * 平台 tls 加密信令
     */
    fun setPlatformTlsEncrypt(isOpen: Boolean) {
        if (!VersionHolder.setup.openTlsEncrypt()) {
            return
        }
        NetBizImpl.getInstance().setTlsEncrypt(if (isOpen) 1 else 0)
    }

    /**
     * 属性值作为音视频通信之间的加密密钥，关闭音视频加密需调用该值为空。
     */
    fun setAvEncrypt(data: String) {
        if (!VersionHolder.setup.openVideoEncrypt()) {
            return
        }
        // StringUtil treats both "" and the literal text "null" as empty, and either turns
        // encryption off with mode 0 and empty strings.
        if (StringUtil.isEmpty(data)) {
            STManager.setAvEncrypt(0, "", "")
        } else {
            STManager.setAvEncrypt(1, "", data)
        }
    }

    /**
     * 设置音视频传输客户端的通道 aes 类型以及对应的密钥
     */
    fun setAllChannelAesInfo(aesType: Int, vararg realKey: String) {
        if (!VersionHolder.setup.openChannelAesInfo()) {
            return
        }
        // With no keys, both flags are false. With any number of keys, both are true and the keys
        // are spread along, e.g. setAllChannelAesInfo(2, "k") sends (2, true, true, "k").
        if (realKey.isEmpty()) {
            STManager.setAllChannelAesInfo(aesType, false, false)
        } else {
            STManager.setAllChannelAesInfo(aesType, true, true, *realKey)
        }
    }
}
