/*
 * Opens and closes voice talk through IBaseBiz.mNetDevice and returns its integer result
 * unchanged. When both the version setup and the user preference enable the ringtone, openTalk
 * copies the bundled ringtone.pcm asset into a ringtone folder under the app's base path and
 * passes that path to the device.
 */
package com.symetia.ceibaii.utils

import android.content.Context
import com.symetia.baselibary.utils.FileUtils
import com.symetia.ceibaii.biz.IBaseBiz
import com.symetia.ceibaii.version.VersionManager

/**
 * 打开语音对讲
 */
object TalkUtils {

    fun openTalk(context: Context): Int {
        // 开启提示音时，先把内置提示音文件复制到本地再打开对讲
        if (VersionManager.version.setUp.openTalkRingTone() && SharedPreferencesUtil.getInstance().isOpenRingTone) {
            val rootPath = FileUtils.getFileBasePath(context.applicationContext) + "/ringtone"
            // The directory must exist before the asset is copied into it.
            FileUtils.createDirs(rootPath)
            val fileName = "ringtone.pcm"
            val destPath = "${rootPath}/${fileName}"
            FileUtils.assetFile2Local(context.applicationContext, fileName, destPath)
            return IBaseBiz.mNetDevice.openTalk(false, destPath)
        }
        return IBaseBiz.mNetDevice.openTalk(false)

    }

    fun closeTalk(): Int{
        return IBaseBiz.mNetDevice.closeTalk()
    }



}
