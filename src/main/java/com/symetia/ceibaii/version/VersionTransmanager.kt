package com.symetia.ceibaii.version

/**
 * Transmanager
 */
class VersionTransmanager : VersionBase(){

    /**
     * Return types narrow to the VersionBase classes; Tab and StartUp keep the VersionBase
     * defaults.
     */
    override fun getLogin(): VersionBase.Login {
        return Login()
    }

    override fun getSetUp(): VersionBase.Setup {
        return Setup()
    }

    class Login : VersionBase.Login() {
        override fun showBaiduMap(): Boolean {
            return false
        }

        override fun showLoginTitleIcon(): Boolean {
            return false
        }
    }

    class Setup : VersionBase.Setup() {
        override fun showPush(): Boolean {
            return false
        }
    }

}
