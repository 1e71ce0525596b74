package com.symetia.ceibaii.version

/**
 * Redd
 */
class VersionRedd : VersionBase() {

    /**
     * Declared as the interfaces; Tab and StartUp are not overridden, so the VersionBase ones are
     * used.
     */
    override fun getSetUp(): ISetup {
        return Setup()
    }

    override fun getLogin(): ILogin {
        return Login()
    }

    class Setup : VersionBase.Setup() {
        override fun showPush(): Boolean {
            return false
        }
    }

    class Login : VersionBase.Login() {
        override fun showBaiduMap(): Boolean {
            return false
        }

        override fun showLoginTitleIcon(): Boolean {
            return false
        }
    }
}
