/*
 * Adapts VersionGoogle for TGuard with its own setup, login and start-up sections, each created
 * anew on every property read.
 */
package com.symetia.ceibaii.version

open class VersionTGuard : VersionGoogle(){
    override val setUp: VersionGoogle.Setup get() = Setup()

    override val login: VersionGoogle.Login get() = Login()

    override val startUp: VersionGoogle.StartUp get() = StartUp()

    class Setup : VersionGoogle.Setup() {

        override fun showPush(): Boolean {
            return true
        }

        override fun openChannelAesInfo(): Boolean {
            return false
        }

        // Returns false, whereas VersionMdr526 returns true for the same setup flag.
        override fun closePrintLog(): Boolean {
            return false
        }
    }

    class Login : VersionGoogle.Login() {

        override fun showPwdIcon(): Boolean {
            return true
        }

        override fun showLoginTitleIcon(): Boolean {
            return true
        }
        /**
         * Together with showLoginTitleIcon, both login title flags return true for this version.
         */
        override fun showLoginTitleText(): Boolean {
            return true
        }

    }
    class StartUp : VersionGoogle.StartUp() {
        override fun baseVersion(): Boolean {
            return false
        }
    }
}
