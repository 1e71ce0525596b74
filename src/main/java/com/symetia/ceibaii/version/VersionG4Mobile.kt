/*
 * Open VersionBase variant for tabs, settings and login. Each property is typed with the
 * VersionBase nested class, so subclasses may return any extension of it. Tabs drop evidence play
 * and text. Settings turn on video encryption and the auto-close reset while hiding push. Login
 * recolors text and hides showBaiduMap and the title icon.
 */
package com.symetia.ceibaii.version

open class VersionG4Mobile : VersionBase() {

    override val login: VersionBase.Login
        get() = Login()

    override val setUp: VersionBase.Setup
        get() = Setup()

    override val tab: VersionBase.Tab
        get() = Tab()

    /**
     * 隐藏取证、对讲与文字
     */
    open class Tab : VersionBase.Tab() {
        override fun showEvidencePlay(): Boolean {
            return false
        }

        // Restates the base value false for talk.
        override fun showTalk(): Boolean {
            return false
        }

        override fun showText(): Boolean {
            return false
        }

    }

    /**
     * 开启视频加密，不显示推送，重置视频自动关闭时间
     */
    open class Setup : VersionBase.Setup() {
        override fun openVideoEncrypt(): Boolean {
            return true
        }

        override fun showPush(): Boolean {
            return false
        }
        override fun resetAutoCloseVideoTime(): Boolean {
            return true
        }
    }

    /**
     * 更换背景时改变字体色值，隐藏百度地图与Title图标
     */
    open class Login : VersionBase.Login() {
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

}
