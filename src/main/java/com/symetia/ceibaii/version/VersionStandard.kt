/*
 * Supplies default Boolean answers for seven flag groups it implements from IVersion: start-up,
 * user agreement, map, login, setup, alarm and tab. Each getter builds an instance of an open
 * nested class whose methods return fixed values. A subclass overrides one getter to return its
 * own nested subclass, which overrides only the flags it changes. Version1318, VersionBd,
 * VersionEchomaster and VersionForesightPro follow this pattern, and any flag they leave alone
 * comes from here.
 */
package com.symetia.ceibaii.version

/**
 * 实现相关派生类，可以只实现内部的派生类(谨慎使用)。
 * 当子类没有实现时,默认使用当前类中实现(如派生类只做登录页更改,其余方法则根据父类实现)
 */
open class VersionStandard : IVersion {

    /**
     * Each getter returns a new object on every call. The nested classes shown have no fields, so
     * callers can fetch them as often as they need.
     */
    override fun getStartUp(): IVersion.IStartUp {
        return StartUp()
    }

    override fun getUserAgreement(): IVersion.IUserAgreement {
        return UserAgreement()
    }

    override fun getMap(): IVersion.IMap {
        return Map()
    }

    override fun getLogin(): IVersion.ILogin {
        return Login()
    }

    override fun getSetUp(): IVersion.ISetup {
        return Setup()
    }

    override fun getAlarm(): IVersion.IAlarm {
        return Alarm()
    }

    override fun getTab(): IVersion.ITab {
        return Tab()
    }

    /**
     * The open nested classes are the extension points. A subclass extends one and overrides just
     * the answers that differ, as VersionBd.UserAgreement does.
     */
    open class StartUp : IVersion.IStartUp {
        override fun resetStartUp(): Boolean {
            return false
        }
    }

    open class UserAgreement : IVersion.IUserAgreement {
        override fun showUserAgreement(): Boolean {
            return false
        }
    }

    open class Map : IVersion.IMap {
        override fun showGroupAndLocation(): Boolean {
            return false
        }

        override fun isNeedOffset(): Boolean {
            return true
        }
    }

    /**
     * Login defaults: showLoginTitle, showPwdIcon, showBaiduMap and isUnInit return true, and the
     * rest return false. VersionEchomaster and VersionForesightPro both turn the title off.
     */
    open class Login : IVersion.ILogin {
        override fun showAutoLogout(): Boolean {
            return false
        }

        override fun showLoginTitle(): Boolean {
            return true
        }

        override fun showPwdIcon(): Boolean {
            return true
        }

        override fun showAdvanceSetting(): Boolean {
            return false
        }

        override fun showBaiduMap(): Boolean {
            return true
        }

        override fun resetLoginTextColor(): Boolean {
            return false
        }

        override fun showBottomStyle(): Boolean {
            return false
        }

        override fun isUnInit(): Boolean {
            return true
        }

        override fun resetLoginStyle(): Boolean {
            return false
        }
    }

    /**
     * Setup defaults: showPush and uploadBuglyLog return true, and the rest return false.
     * Version1318, VersionEchomaster and VersionForesightPro turn push off, and VersionBd turns
     * openChannelAesInfo on.
     */
    open class Setup : IVersion.ISetup {
        override fun showPush(): Boolean {
            return true
        }

        override fun showPushSoundAlert(): Boolean {
            return false
        }

        override fun showBuglyPrintLog(): Boolean {
            return false
        }

        override fun closePrintLog(): Boolean {
            return false
        }

        override fun showSetupAutoLogout(): Boolean {
            return false
        }

        override fun openVideoEncrypt(): Boolean {
            return false
        }

        override fun resetAutoCloseVideoTime(): Boolean {
            return false
        }

        override fun uploadBuglyLog(): Boolean {
            return true
        }

        override fun openTlsEncrypt(): Boolean {
            return false
        }

        override fun showSpeedUnitOfMph(): Boolean {
            return false
        }

        override fun openChannelAesInfo(): Boolean {
            return false
        }

    }

    open class Alarm : IVersion.IAlarm {
        override fun showAlarmRight(): Boolean {
            return false
        }

    }

    /**
     * Every tab flag here returns true except showFourTab and isOldVersion. Version1318 turns
     * showFourTab on.
     */
    open class Tab : IVersion.ITab {
        override fun showText(): Boolean {
            return true
        }

        override fun showDataCenter(): Boolean {
            return true
        }

        override fun showFourTab(): Boolean {
            return false
        }

        override fun isOldVersion(): Boolean {
            return false
        }

        override fun showDevicePlay(): Boolean {
            return true
        }

        override fun showServerPlay(): Boolean {
            return true
        }

        override fun showTalk(): Boolean {
            return true
        }

        override fun showPlaybackGps(): Boolean {
            return true
        }

        override fun showEvidencePlay(): Boolean {
            return true
        }
    }
}
