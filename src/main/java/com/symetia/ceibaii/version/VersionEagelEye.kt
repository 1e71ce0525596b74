/*
 * Extends VersionBase with private strategy classes. Login hides showBaiduMap and keeps the
 * password icon at the base value true, the tab shows talk, and settings show push. The private
 * classes are reachable only through the IVersion-typed properties.
 */
package com.symetia.ceibaii.version

class VersionEagelEye : VersionBase() {
    override val login: IVersion.ILogin
        get() = Login()

    override val tab: IVersion.ITab
        get() = Tab()

    override val setUp: IVersion.ISetup
        get() = SetUp()

    /**
     * 隐藏百度地图，展示Pwd Icon
     */
    private class Login : VersionBase.Login() {
        override fun showBaiduMap(): Boolean {
            return false
        }

        override fun showPwdIcon(): Boolean {
            return true
        }
    }

    /**
     * 需要对讲
     */
    private class Tab : VersionBase.Tab() {
        override fun showTalk(): Boolean {
            return true
        }
    }

    private class SetUp : VersionBase.Setup() {
        override fun showPush(): Boolean {
            return true
        }
    }

}
