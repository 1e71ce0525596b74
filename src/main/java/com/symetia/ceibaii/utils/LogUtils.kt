/*
 * Routes all app logging through Logcat and drops every message while the setup's closePrintLog
 * flag is true. The flag is checked on each call, so changing it takes effect at once. The
 * one-argument overloads tag messages with this class's simple name, and the two-argument ones use
 * the caller's tag. startLogCat sets up and initializes Logcat with a context, and that includes
 * the directory where log files are stored.
 */
package com.symetia.ceibaii.utils

import android.content.Context
import com.lazy.library.logging.Logcat
import com.symetia.baselibary.utils.FileUtils
import com.symetia.ceibaii.R
import com.symetia.ceibaii.version.VersionManager
import java.io.File

object LogUtils {
    private val TAG = LogUtils::class.java.simpleName


    fun i(msg: String) {
        if (VersionManager.getSetup().closePrintLog()) return
        Logcat.i(TAG, msg)
    }

    fun d(msg: String) {
        if (VersionManager.getSetup().closePrintLog()) return
        Logcat.d(TAG, msg)
    }

    fun e(msg: String) {
        if (VersionManager.getSetup().closePrintLog()) return
        Logcat.e(TAG, msg)
    }

    fun v(msg: String) {
        if (VersionManager.getSetup().closePrintLog()) return
        Logcat.v(TAG, msg)
    }

    fun i(tag: String, msg: String) {
        if (VersionManager.getSetup().closePrintLog()) return
        Logcat.i(tag, msg)
    }

    fun d(tag: String, msg: String) {
        if (VersionManager.getSetup().closePrintLog()) return
        Logcat.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (VersionManager.getSetup().closePrintLog()) return
        Logcat.e(tag, msg)
    }

    fun v(tag: String, msg: String) {
        if (VersionManager.getSetup().closePrintLog()) return
        Logcat.v(tag, msg)
    }


    /**
     * The log directory is the app's file base path, then the app_name string, then
     * "standard_google". It is created before the builder gets it. Log files are kept for two
     * days, and automatic saving to file is turned off.
     */
    fun startLogCat(context: Context) {
        val logPath = FileUtils.getFileBasePath(
            context
        ) + File.separator +
                context.getString(R.string.app_name) +
                "/standard_google"
        val builder = Logcat.newBuilder()
        FileUtils.createDirs(logPath)
        builder.logSavePath(logPath)
        builder.logCatLogLevel('\u0010')
        builder.fileLogLevel('\u0010')
        builder.deleteUnusedLogEntriesAfterDays(2)
        builder.autoSaveLogToFile(false)
        builder.showStackTraceInfo(true)
        builder.showFileTimeInfo(true)
        builder.showFilePidInfo(true)
        builder.showFileLogLevel(true)
        builder.showFileLogTag(false)
        builder.showFileStackTraceInfo(true)
        Logcat.initialize(context, builder.build())
    }
}
