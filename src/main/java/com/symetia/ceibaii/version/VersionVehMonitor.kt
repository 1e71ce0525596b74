/*
 * Customises VersionBase for VehMonitor with login, setup and start-up sections exposed through
 * IVersion interface types, each built anew on every read.
 */
package com.symetia.ceibaii.version

/**
 * VehMonitor
 */
class VersionVehMonitor : VersionBase() {


    override val login: IVersion.ILogin get() = Login()

    override val setUp: IVersion.ISetup get() = Setup()

    override val startUp: IVersion.IStartUp get() {
        return StartUp()
    }

    class Login : VersionBase.Login() {
        override fun showBottomStyle(): Boolean {
            return true
        }

        override fun showLoginTitleIcon(): Boolean {
            return true
        }
    }

    /**
     * This is the only start-up change from VersionBase, so every other start-up flag keeps its
     * base value.
     */
    class StartUp : VersionBase.StartUp() {
        override fun resetStartUp(): Boolean {
            return true
        }
    }

    class Setup : VersionBase.Setup() {
        override fun showPush(): Boolean {
            return false
        }
    }

}
