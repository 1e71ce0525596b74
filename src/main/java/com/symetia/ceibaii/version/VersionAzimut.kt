/*
 * Builds on VersionGoogle but skips the old start-up page and swaps in its own Setup, which hides
 * push.
 */
package com.symetia.ceibaii.version

class VersionAzimut : VersionGoogle() {
    override val startUp: VersionBase.StartUp
        get() = StartUp()

    override val setUp: VersionBase.Setup
        get() = Setup()
    class StartUp : VersionGoogle.StartUp(){
        override fun baseVersion(): Boolean {
            return false
        }
    }

    /**
     * 不显示推送功能
     */
    open class Setup : VersionBase.Setup(){
        /**
         * This Setup extends VersionBase.Setup rather than VersionGoogle.Setup, so
         * openChannelAesInfo and showSpeedUnitOfMph fall back to false here.
         */
        override fun showPush(): Boolean = false

    }

}
