package com.symetia.ceibaii.version

import com.symetia.ceibaii.utils.LogUtils

/**
 * 版本控制类
 * 在VersionHolder初始化时进行版本的设置 （VersionXXX）(接口版本，控制UI显示和交互)
 *
 * 需要进行版本管理的地方
 * [StartUp]启动页提示框
 * [Login]登录界面显示
 * [Map]地图显示
 * [Setup]设置界面显示
 * [Alarm]报警界面显示
 * [Tab]主界面显示
 * [UserAgreement]用户协议提示
 */
object VersionHolder {

    /**
     * Set to VersionGoogle when the object is first used. If it is ever set to null, every getter
     * below falls back to the VersionBase flags.
     */
    var version: IVersion?

    init {
        LogUtils.d("VersionHolder", "init")
        version = VersionGoogle()
    }

    fun getStartUp(): IVersion.IStartUp {
        // Reads the current version on each call, so reassigning version takes effect on the next
        // lookup.
        return version?.startUp ?: VersionBase.StartUp()
    }

    fun getLogin(): IVersion.ILogin {
        return version?.login ?: VersionBase.Login()
    }

    fun getMap(): IVersion.IMap {
        return version?.map ?: VersionBase.Map()
    }

    val setup: IVersion.ISetup get() {
        return version?.setUp ?: VersionBase.Setup()
    }

    fun getAlarm(): IVersion.IAlarmModule {
        return version?.alarmModule ?: VersionBase.AlarmModule()
    }

    fun getTab(): IVersion.ITab {
        return version?.tab ?: VersionBase.Tab()
    }

    fun getUserAgreement(): IVersion.IUserAgreement {
        return version?.userAgreement ?: VersionBase.UserAgreement()
    }
}
