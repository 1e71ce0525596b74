/*
 * Customises VersionBase for VmsPro by turning off push in setup and the Baidu map and title icon
 * in login, exposed through IVersion interface types.
 */
package com.symetia.ceibaii.version

/**
 * VmsPro
 */
class VersionVmsPro : VersionBase() {

    override val login: IVersion.ILogin get() = Login()

    override val setUp: IVersion.ISetup get() = Setup()

    class Login : VersionBase.Login() {
        override fun showBaiduMap(): Boolean {
            return false
        }

        override fun showLoginTitleIcon(): Boolean {
            return false
        }
    }

    class Setup : VersionBase.Setup() {
        override fun showPush(): Boolean {
            return false
        }
    }

}
