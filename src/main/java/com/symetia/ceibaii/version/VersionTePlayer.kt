/*
 * Adapts VersionGoogle for TePlayer. Setup turns off push and channel AES info, login shows the
 * password icon, and start-up returns false for baseVersion.
 */
package com.symetia.ceibaii.version

open class VersionTePlayer : VersionGoogle() {
    override val setUp: VersionGoogle.Setup get() = Setup()

    override val login: VersionGoogle.Login get() = Login()

    override val startUp: VersionGoogle.StartUp get() {
        return StartUp()
    }

    class Setup : VersionGoogle.Setup() {

        override fun showPush(): Boolean {
            return false
        }

        override fun openChannelAesInfo(): Boolean {
            return false
        }

    }

    class Login : VersionGoogle.Login() {
        override fun showPwdIcon(): Boolean {
            return true
        }

    }
    /**
     * Makes the same override as VersionTGuard and VersionSvms but is kept as a separate class for
     * this version.
     */
    class StartUp : VersionGoogle.StartUp() {
        override fun baseVersion(): Boolean {
            return false
        }
    }
}
