package com.symetia.ceibaii.version

/**
 * VehMonitor
 */
class VersionVehMonitor : VersionBase() {


    override fun getLogin(): ILogin = Login()

    override fun getSetUp(): ISetup = Setup()

    /**
     * resetStartUp true replaces the VersionBase start-up default; baseVersion is left as
     * inherited.
     */
    override fun getStartUp(): IStartUp {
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
