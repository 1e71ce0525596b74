/*
 * Changes login and setup flags from VersionStandard: resetLoginTextColor returns true,
 * showLoginTitle returns false, and showPush returns false.
 */
package com.symetia.ceibaii.version

/**
 * Open, so another flag set can extend it and keep these login and setup answers.
 */
open class VersionEchomaster : VersionStandard() {

    class Login : VersionStandard.Login() {
        override fun resetLoginTextColor(): Boolean {
            return true
        }

        override fun showLoginTitle(): Boolean {
            return false
        }
    }

    class Setup : VersionStandard.Setup() {
        override fun showPush(): Boolean {
            return false
        }
    }

    override fun getLogin(): IVersion.ILogin {
        return Login()
    }

    override fun getSetUp(): IVersion.ISetup {
        return Setup()
    }

}
