/*
 * Builds on VersionIcam and replaces its login and tab sections with fixed flags; every read of
 * either property creates a new instance.
 */
package com.symetia.ceibaii.version

open class VersionMobileView : VersionIcam() {

    override val login: VersionGoogle.Login get() = Login()

    override val tab: VersionBase.Tab get() = Tab()

    /**
     * Flags not listed here come from VersionGoogle.Login, not from any login section that
     * VersionIcam defines.
     */
    class Login : VersionGoogle.Login() {
        override fun showPwdIcon(): Boolean {
            return true
        }

        override fun showLoginTitleIcon(): Boolean {
            return false
        }

        override fun showBaiduMap(): Boolean {
            return true
        }
    }

    /**
     * Extends VersionBase.Tab, so flags not overridden below keep their VersionBase values,
     * whatever tab section VersionIcam defines.
     */
    class Tab : VersionBase.Tab() {
        override fun showServerPlay(): Boolean {
            return false
        }

        override fun showDevicePlay(): Boolean {
            return false
        }

        override fun showDataCenter(): Boolean {
            return false
        }

        override fun showTalk(): Boolean {
            return true
        }

        override fun showText(): Boolean {
            return true
        }

        override fun showEvidencePlay(): Boolean {
            return false
        }

        override val isOldVersion: Boolean get() {
            return true
        }

    }
}
