/*
 * Extends VersionBase directly. Login hides showBaiduMap and the title icon and recolors text when
 * the background changes. Settings hide push and turn on the video auto-close reset. Every other
 * switch keeps the base default.
 */
package com.symetia.ceibaii.version

open class VersionDuriteLive : VersionBase() {
    override val login: IVersion.ILogin
        get() = Login()

    override val setUp: IVersion.ISetup
        get() = Setup()

    /**
     * 隐藏百度地图与Title图标
     */
    class Login : VersionBase.Login(){
        override fun showBaiduMap(): Boolean {
            return false
        }
        override fun showLoginTitleIcon(): Boolean {
            return false
        }

        override fun resetLoginTextColor(): Boolean {
            return true
        }
    }

    /**
     * 隐藏推送，重置视频自动关闭时间
     */
    class Setup : VersionBase.Setup(){
        override fun showPush(): Boolean {
            return false
        }

        override fun resetAutoCloseVideoTime(): Boolean {
            return true
        }
    }

}
