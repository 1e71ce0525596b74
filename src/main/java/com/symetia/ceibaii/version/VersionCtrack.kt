/*
 * VersionGoogle variant that skips the old start-up page. It turns off push and channel AES info
 * while keeping mph, sets showBuglyPrintLog to true, shows the password icon and hides the second
 * title image.
 */
package com.symetia.ceibaii.version

class VersionCtrack : VersionGoogle() {
    /**
     * The property is narrowed to VersionGoogle.Setup, so this Setup keeps VersionGoogle's mph
     * value of true.
     */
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

    class Login : VersionGoogle.Login(){
        override fun showPwdIcon(): Boolean {
            return true
        }

        override fun showLoginTitle2Image(): Boolean {
            return false
        }
    }
}
