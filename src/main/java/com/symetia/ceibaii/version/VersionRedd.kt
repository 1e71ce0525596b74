/*
 * Customises VersionBase for Redd by turning off push in setup and the Baidu map and title icon in
 * login.
 */
package com.symetia.ceibaii.version

/**
 * Redd
 */
class VersionRedd : VersionBase() {

    /**
     * Declared with IVersion interface types, so callers see only the interface members of these
     * sections.
     */
    override val setUp: IVersion.ISetup get() {
        return Setup()
    }

    override val login: IVersion.ILogin get() {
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
