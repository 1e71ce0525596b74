/*
 * Extends VersionBase. Settings hide push, and login hides showBaiduMap and the title icon, while
 * showPwdIcon restates the base value true. Alarm IDs, tabs, map and start-up keep base behaviour.
 */
package com.symetia.ceibaii.version

class VersionEntelCam : VersionBase() {
    override val setUp: IVersion.ISetup
        get() = Setup()

    override val login: IVersion.ILogin
        get() = Login()

    /**
     * 不显示推送
     */
    class Setup : VersionBase.Setup() {
        override fun showPush(): Boolean {
            return false
        }
    }

    /**
     * 隐藏百度地图与Title图标，显示Pwd Icon
     */
    class Login : VersionBase.Login() {
        override fun showBaiduMap(): Boolean {
            return false
        }

        override fun showPwdIcon(): Boolean {
            return true
        }

        override fun showLoginTitleIcon(): Boolean {
            return false
        }
    }
}
