/*
 * Configures the Pro8 product on top of VersionBase. Constructing it registers channel AES
 * settings with STManager, and its tab, login and setup getters each return a fresh fixed-flag
 * instance. The tab section turns off server play, data center, evidence play, talk, text and
 * playback GPS, and turns on device play and the four-tab layout.
 */
package com.symetia.ceibaii.version

import com.symetia.manager.STManager

open class VersionPro8 : VersionBase() {

    /**
     * Runs on every construction of VersionPro8 or a subclass, before any section is read from the
     * instance, so STManager holds these settings from the start; each new construction repeats
     * the call.
     */
    init {
        // Configure the AES settings used for channel data
        STManager.setAesInfo(192, "AES_KEY_PLACEHOLDER", true, false)
    }

    override val tab: VersionBase.Tab get() = Tab()

    override val login: VersionBase.Login get() = Login()

    override val setUp: VersionBase.Setup get() = Setup()

    class Tab : VersionBase.Tab() {
        override fun showServerPlay(): Boolean {
            return false
        }

        override fun showDataCenter(): Boolean {
            return false
        }

        override fun showEvidencePlay(): Boolean {
            return false
        }

        override fun showTalk(): Boolean {
            return false
        }

        override fun showText(): Boolean {
            return false
        }

        override fun showDevicePlay(): Boolean {
            return true
        }

        override val isOldVersion: Boolean get() {
            return true
        }

        override fun showPlaybackGps(): Boolean {
            return false
        }

        override fun showFourTab(): Boolean {
            return true
        }

    }

    class Login : VersionBase.Login() {
        override fun showBaiduMap(): Boolean {
            return false
        }

        override fun resetLoginTextColor(): Boolean {
            return true
        }

        override fun showLoginTitleIcon(): Boolean {
            return false
        }
    }

    class Setup : VersionBase.Setup() {

        override fun showPush(): Boolean {
            return false
        }

        override fun resetAutoCloseVideoTime(): Boolean {
            return true
        }

        override fun showBuglyPrintLog(): Boolean {
            return false
        }

    }
}
