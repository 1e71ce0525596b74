/*
 * Forwards registration and removal of a device message callback straight to RMNetSDK, with no
 * checks of its own.
 */
package com.symetia.ceibaii.biz

import com.symetia.netdevice.STNetDeviceCallback
import com.symetia.rmmiddleware.RMNetSDK

/**
 * 注册/反注册sdk回调
 * */
object SdkMsgUtils {

    /**
     * 注册到sdk接口
     * */
    fun registerDevMsgCallback(callback: STNetDeviceCallback) {
        // Any handling of duplicate registration rests with RMNetSDK.
        RMNetSDK.registerDevMsgCallback(callback)
    }

    /**
     * 取消注册到sdk接口
     * */
    fun unregisterDevMsgCallback(callback: STNetDeviceCallback) {
        RMNetSDK.unregisterDevMsgCallback(callback)
    }
}
