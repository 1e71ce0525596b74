/*
 * Customises VersionBase for Transmanager by turning off push in setup and the Baidu map and title
 * icon in login, the same flags that VersionRedd and VersionVmsPro set.
 */
package com.symetia.ceibaii.version

/**
 * Transmanager
 */
class VersionTransmanager : VersionBase(){

    override val login: VersionBase.Login get() {
        return Login()
    }

    override val setUp: VersionBase.Setup get() {
        return Setup()
    }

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
