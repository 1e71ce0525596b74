/*
 * Adapts VersionGoogle for Svms by replacing the start-up, map and login sections with fixed-flag
 * classes. The map section is open, so other versions can extend its five enabled flags.
 */
package com.symetia.ceibaii.version

/**
 * Svms
 */
open class VersionSvms : VersionGoogle() {

    override val startUp: VersionGoogle.StartUp get() = StartUp()

    override val map: VersionGoogle.Map get() = Map()

    override val login: VersionGoogle.Login get() = Login()

    open class Map : VersionGoogle.Map() {

        override fun showAddressReverseGeoCoding(): Boolean {
            return true
        }

        override fun showRestoreOriginalLevelIcon(): Boolean {
            return true
        }

        override fun showMapMaxLevel(): Boolean {
            return true
        }

        override fun showVehicleDetail(): Boolean {
            return true
        }

        override fun showRightVehicleStateIcon(): Boolean {
            return true
        }

    }

    /**
     * Unlike Map, this class is not open, so no other version can subclass it.
     */
    class StartUp : VersionGoogle.StartUp() {
        override fun baseVersion(): Boolean {
            return false
        }

    }

    /**
     * Private to VersionSvms, so code elsewhere reaches it only through the login property as a
     * VersionGoogle.Login.
     */
    private class Login : VersionGoogle.Login() {
        override fun showBaiduMap(): Boolean {
            return false
        }

        override fun showLoginTitleIcon(): Boolean {
            return true
        }
    }

}
