/*
 * Extends VersionBase and overrides only login, which hides showBaiduMap and the title icon, and
 * settings, which hide push. All other switches keep base defaults.
 */
package com.symetia.ceibaii.version

class VersionManitsLive : VersionBase(){

    override val login: IVersion.ILogin
        get() = Login()

    override val setUp: IVersion.ISetup
        get() = Setup()

    /**
     * 不显示推送
     */

    class Setup : VersionBase.Setup() {
        override fun showPush(): Boolean {
            return false
        }
    }

    /**
     * 隐藏百度地图与Title图标
     */
    class Login : VersionBase.Login() {
        override fun showBaiduMap(): Boolean {
            return false
        }

        override fun showLoginTitleIcon(): Boolean {
            return false
        }

    }
}
