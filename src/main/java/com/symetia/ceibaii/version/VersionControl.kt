/*
 * Defines the profile that VersionManager instantiates. Start-up jumps to the old page, and push,
 * channel AES info, mph speed and talk are on, while login hides the password icon and
 * showBaiduMap. Its overrides match VersionGoogle value for value, but it extends VersionBase
 * directly, so neither class inherits from the other.
 */
package com.symetia.ceibaii.version

/**
 * 版本控制
 */
class VersionControl : VersionBase() {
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

    /**
     * Restates the base value false, so this Map behaves like VersionBase.Map.
     */
    open class Map : VersionBase.Map() {
        override val isNeedOffset: Boolean
            get() = false
    }

    open class Login : VersionBase.Login() {
        override fun showBaiduMap(): Boolean {
            return false
        }

        override fun showPwdIcon(): Boolean {
            return false
        }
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

    /**
     * Also returns the base false, so the user agreement stays hidden.
     */
    class UserAgreement : VersionBase.UserAgreement() {
        override fun showUserAgreement(): Boolean {
            return false
        }
    }

}
