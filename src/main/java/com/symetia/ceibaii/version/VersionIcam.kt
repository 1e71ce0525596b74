/*
 * Extends VersionTePlayer and swaps in a Tab built on VersionBase.Tab that shows four tabs.
 */
package com.symetia.ceibaii.version

/**
 * Icam-tab4个
 */
open class VersionIcam : VersionTePlayer() {
    override val tab: VersionBase.Tab
        get() = Tab()

    /**
     * 显示4个Tab
     */
    class Tab : VersionBase.Tab(){
        override fun showFourTab(): Boolean {
            return true
        }
    }
}
