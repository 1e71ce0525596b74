/*
 * Adjusts VersionGoogle for Mvss by replacing the login and setup sections with fixed-flag
 * classes; VersionMossCms and VersionOtto inherit these settings unchanged.
 */
package com.symetia.ceibaii.version

open class VersionMvss : VersionGoogle() {
    override val login: VersionGoogle.Login get() = Login()

    override val setUp: VersionGoogle.Setup get() = Setup()

    class Login : VersionGoogle.Login() {
        override fun showLoginTitleIcon(): Boolean {
            return false
        }

        override fun showPwdIcon(): Boolean {
            return true
        }
    }

    class Setup : VersionGoogle.Setup() {
        override fun showPush(): Boolean {
            return false
        }

        override fun showBuglyPrintLog(): Boolean {
            return true
        }

        override fun openChannelAesInfo(): Boolean {
            return false
        }
    }
    /**
     * Implements IVersion.IStartUp directly instead of extending a base start-up class, so it
     * inherits no default flags and fixes both answers to false itself.
     */
    class StartUp: IVersion.IStartUp{

        override fun baseVersion(): Boolean {
            return false
        }

        override fun resetStartUp(): Boolean {
            return false
        }

    }
}
