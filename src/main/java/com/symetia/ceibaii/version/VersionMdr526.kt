/*
 * Configures the Mdr526 series by overriding the tab, login, start-up and setup sections of
 * VersionGoogle with nested classes whose methods return fixed flags. Each property getter builds
 * a new instance on every read, so reads share no state and two reads never return the same
 * object. The nested classes are open, so VersionMdr526s can inherit all four and replace only the
 * login section.
 */
package com.symetia.ceibaii.version

/**
 * Mdr526系列-通用版本
 */
open class VersionMdr526 : VersionGoogle() {

    override val tab: VersionBase.Tab get() = Tab()

    override val login: VersionGoogle.Login get() = Login()

    override val startUp: VersionBase.StartUp get() {
        return StartUp()
    }

    override val setUp: VersionGoogle.Setup get() = Setup()

    /**
     * Extends VersionBase.Tab directly, so only the three flags below differ, and every other tab
     * flag keeps its VersionBase value.
     */
    open class Tab : VersionBase.Tab() {
        override fun showTalk(): Boolean {
            return false
        }

        override fun showText(): Boolean {
            return false
        }

        override fun resetLandBackIcon(): Boolean {
            return true
        }

    }

    open class StartUp : VersionGoogle.StartUp() {
        override fun baseVersion(): Boolean {
            return false
        }
    }

    open class Setup : VersionGoogle.Setup() {

        override fun showPush(): Boolean {
            return true
        }

        override fun openChannelAesInfo(): Boolean {
            return false
        }

        override fun closePrintLog(): Boolean {
            return true
        }

        override fun resetAutoCloseVideoTime(): Boolean {
            return true
        }

        override fun showPushSoundAlert(): Boolean {
            return true
        }

        override fun showBuglyPrintLog(): Boolean {
            return false
        }

        override fun showSpeedUnitOfMph(): Boolean {
            return true
        }

        override fun showSetupAutoLogout(): Boolean {
            return true
        }

    }

    open class Login : VersionGoogle.Login() {
        /**
         * Returns false here, and VersionMdr526s overrides it to true, which is the only
         * difference between the two versions.
         */
        override fun pwdUseMd5(): Boolean {
            return false
        }

        override fun showPwdIcon(): Boolean {
            return true
        }

        override fun showLoginTitleIcon(): Boolean {
            return false
        }

        override fun resetLoginTextColor(): Boolean {
            return true
        }

        override fun showAdvanceSetting(): Boolean {
            return true
        }

        override fun showAutoLogout(): Boolean {
            return true
        }

    }

}
