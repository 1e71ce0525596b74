/*
 * Builds the version label shown in settings from a hard-coded build number and a fixed version
 * name.
 */
package com.symetia.ceibaii.setting.utils

import com.symetia.rmmapdemo.utils.DateUtils

object SettingUtils {

    fun getAppVersionStr(): String {
        // 构建版本号
        val configVersion = 2024031101

        val buildVersionStr = configVersion.toString()
        // A number this short cannot hold an eight-digit date, so the raw number is returned as
        // is.
        if (buildVersionStr.length < 8) {
            return buildVersionStr
        }

        // appVersion的data值
        val appDateStr = buildVersionStr.substring(0, 8)
        val formatDate = DateUtils.getInstance().formatDateTimeByHmsToDay(appDateStr)

        // app版本号格式：版本名 (日期)
        return String.format("%s (%s)", "3.2.4", formatDate)
    }
}
