/*
 * Open VersionBase variant. Its login hides showBaiduMap and the title icon, and its settings hide
 * push and turn on the video auto-close reset.
 */
package com.symetia.ceibaii.version

open class VersionFleetSense : VersionBase() {
    override val login: IVersion.ILogin
        get() = Login()

    override val setUp: IVersion.ISetup
        get() = Setup()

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

        // Returns the base value false, so text colours stay fixed when the background changes.
        override fun resetLoginTextColor(): Boolean {
            return false
        }
    }

    /**
     * 不显示推送，重置视频自动关闭时间
     */
    class Setup : VersionBase.Setup() {
        override fun resetAutoCloseVideoTime(): Boolean {
            return true
        }

        override fun showPush(): Boolean {
            return false
        }
    }
}
