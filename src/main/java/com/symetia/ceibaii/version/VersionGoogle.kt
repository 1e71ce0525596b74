/*
 * Open VersionBase profile that VersionAzimut, VersionCtrack, VersionDss and VersionIntelliTrak
 * extend. Start-up jumps to the old page, and settings enable push, channel AES info and mph. Tabs
 * enable talk, and login hides the password icon and showBaiduMap.
 */
package com.symetia.ceibaii.version

/**
 * 谷歌版本定制
 */
open class VersionGoogle : VersionBase() {
    /**
     * Properties are typed with VersionBase nested classes, so subclasses such as VersionDss can
     * return a Setup built on VersionBase.Setup instead of this one.
     */
    override val startUp: VersionBase.StartUp
        get() = StartUp()

    override val userAgreement: VersionBase.UserAgreement
        get() = UserAgreement()
    override val map: VersionBase.Map
        get() = Map()
    override val login: VersionBase.Login
        get() = Login()
    override val setUp: VersionBase.Setup
        get() = Setup()
    override val tab: VersionBase.Tab
        get() = Tab()

    open class StartUp : VersionBase.StartUp(){
        override fun baseVersion(): Boolean {
            return true
        }
    }

    open class Login : VersionBase.Login() {
        override fun showPwdIcon(): Boolean = false
        override fun showBaiduMap(): Boolean {
            return false
        }
    }

    open class Map : VersionBase.Map() {
        /**
         * Restates the base value false for offset.
         */
        override val isNeedOffset: Boolean
            get() = false
    }

    open class Setup : VersionBase.Setup() {
        override fun openChannelAesInfo(): Boolean {
            return true
        }

        override fun showPush(): Boolean {
            return true
        }

        override fun showSpeedUnitOfMph(): Boolean {
            return true
        }
    }

    open class Tab : VersionBase.Tab() {
        override fun showTalk(): Boolean {
            return true
        }
    }

    class UserAgreement : VersionBase.UserAgreement() {
        override fun showUserAgreement(): Boolean {
            return false
        }
    }

}
