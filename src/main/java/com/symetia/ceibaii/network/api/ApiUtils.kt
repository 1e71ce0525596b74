/*
 * Picks the path table for the connected server version, creating a new instance on every call.
 */
package com.symetia.ceibaii.network.api

import com.symetia.ceibaii.tab.utils.ServerVersionUtil

/**
 * api版本信息处理
 */
object ApiUtils {

    /**
     * 获取对应版本接口
     */
    fun getApiUtils(): IApiUtils {
        // The order matters: 2.6.7 and 2.6.8 are checked before isLater262, so they get the inner
        // paths whatever isLater262 returns for them. Any unmatched version falls back to 2.4.1.
        return if (ServerVersionUtil.isVersion267() || ServerVersionUtil.isVersion268()) {
            Api267Utils()
        } else if (ServerVersionUtil.isLater262()) {
            Api262Utils()
        } else if (ServerVersionUtil.isVersion251()) {
            Api251Utils()
        } else {
            Api241Utils()
        }
    }
}
