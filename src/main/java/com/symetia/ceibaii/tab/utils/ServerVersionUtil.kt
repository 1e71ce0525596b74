/*
 * Turns a dotted server version string into one numeric level, kept in a single shared field that
 * the boolean queries below compare against. Until setVersionType accepts a string, every query
 * answers for the default level 241. Because the state lives in an object, all callers see the
 * last level that was set.
 */
package com.symetia.ceibaii.tab.utils

import com.symetia.rmmapdemo.utils.StringUtil

object ServerVersionUtil {
    private var versionType = 241

    fun setVersionType(version: String) {
        if (StringUtil.isEmpty(version) || version.length < 9) {
            return
        }
        val versionArray = version.split("\\.".toRegex()).toTypedArray()
        if (versionArray.size < 3) {
            return
        }
        // Only the first three parts are read, and a non-numeric part makes toInt throw before the
        // level changes.
        val version0 = versionArray[0].toInt()
        val version1 = versionArray[1].toInt()
        val version2 = versionArray[2].toInt()

        if(version0 > 3 || (version0 == 3 && (version1 > 2 || (version1 == 2 && version2 >= 1)))){
            // 3.2.1.x以及3.2.1以上版本
            versionType = 321
        }else if(version0 == 3 && version1 > 0){
            // 3.1.x.x以及3.1.x以上版本
            versionType = 310
        }else if(version0 == 2 && version1 == 6 && version2 >= 8){
            // 2.6.8.x及以上版本
            versionType = 268
        }else if(version0 == 2 && version1 == 6 && version2 >= 7){
            // 2.6.7.x及以上版本
            versionType = 267
        }else if(version0 == 2 && version1 == 6 && version2 >= 4){
            // 2.6.4.x及以上版本
            versionType = 264
        }else if((version0 == 2 && version1 == 6 && version2 >= 2) || (version0 == 2 && version1 > 6)){
            // 2.6.2.x及以上版本
            versionType = 262
        }else if((version0 == 2 && version1 == 5 && version2 >= 2) || (version0 == 2 && version1 == 6)){
            // 2.5.2.x及以上版本
            versionType = 251
        }else{
            versionType = 241
        }
    }

    fun isCb3Server(): Boolean {
        return versionType >= 310
    }

    fun isLater241(): Boolean {
        return versionType > 241
    }

    fun isLater262(): Boolean {
        return versionType >= 262
    }

    fun isVersion321(): Boolean {
        return versionType == 321
    }

    fun isVersion251(): Boolean {
        return versionType == 251
    }

    fun isVersion264(): Boolean {
        return versionType == 264
    }

    fun isVersion267(): Boolean {
        return versionType == 267
    }
    fun isVersion268(): Boolean {
        return versionType == 268
    }
}
