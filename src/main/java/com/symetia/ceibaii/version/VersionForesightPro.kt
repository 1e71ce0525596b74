/*
 * Turns off showBaiduMap and showLoginTitle in login and showPush in setup. The map, tab, alarm,
 * start-up and user-agreement groups keep their VersionStandard values.
 */
package com.symetia.ceibaii.version

class VersionForesightPro : VersionStandard() {

    class Login : VersionStandard.Login() {
        override fun showBaiduMap(): Boolean {
            return false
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
