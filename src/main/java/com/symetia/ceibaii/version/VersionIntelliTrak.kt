/*
 * Open VersionGoogle variant that skips the old start-up page. It hides push and channel AES info
 * while keeping mph, sets showBuglyPrintLog to true and hides the login title icon.
 */
package com.symetia.ceibaii.version

open class VersionIntelliTrak : VersionGoogle() {

    override val setUp: VersionGoogle.Setup
        get() = Setup()

    override val startUp: VersionGoogle.StartUp
        get() = StartUp()

    override val login: VersionGoogle.Login
        get() = Login()


    /**
     * 不显示推送，开启Bugly日志展示
     */
    class Setup : VersionGoogle.Setup(){
        override fun openChannelAesInfo(): Boolean {
            return false
        }

        override fun showPush(): Boolean {
            return false
        }

        override fun showBuglyPrintLog(): Boolean {
            return true
        }
    }
    class StartUp : VersionGoogle.StartUp(){
        override fun baseVersion(): Boolean {
            return false
        }
    }

    /**
     * Extends VersionGoogle.Login, so the password icon and showBaiduMap stay hidden.
     */
    class Login : VersionGoogle.Login(){
        override fun showLoginTitleIcon(): Boolean {
            return false
        }
    }
}
