/*
 * Serves as the single entry point: version is fixed to VersionControl, and every accessor
 * forwards to it, so each read builds a new strategy object.
 */
package com.symetia.ceibaii.version

/**
 * 版本管理
 */
object VersionManager {

    val version: IVersion = VersionControl()

    val startUp: IVersion.IStartUp
        get() = version.startUp

    val login: IVersion.ILogin
        get() = version.login

    val map: IVersion.IMap
        get() = version.map

    /**
     * Settings are exposed as a function rather than a property, unlike the other groups.
     */
    fun getSetup(): IVersion.ISetup = version.setUp

    val tab: IVersion.ITab
        get() = version.tab

    val userAgreement: IVersion.IUserAgreement
        get() = version.userAgreement

    val alarmModule: IVersion.IAlarmModule
        get() = version.alarmModule

}
