package com.symetia.ceibaii.version

/**
 * VmsPro
 */
class VersionVmsPro : VersionBase() {

    /**
     * Same Login and Setup flags as VersionTransmanager, but returned through the ILogin and
     * ISetup interfaces.
     */
    override fun getLogin(): ILogin = Login()

    override fun getSetUp(): ISetup = Setup()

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
