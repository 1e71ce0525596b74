/*
 * Open VersionGoogle variant that skips the old start-up page and turns on every map display
 * switch except group and offset. On login it hides showBaiduMap and the title icon and recolors
 * text when the background changes. Its Setup extends VersionBase.Setup, so VersionGoogle's push,
 * channel AES and mph values are not inherited and all stay false.
 */
package com.symetia.ceibaii.version

open class VersionDss : VersionGoogle() {
    override val map: VersionGoogle.Map
        get() = Map()

    override val login: VersionGoogle.Login
        get() = Login()

    /**
     * Declaring the type as VersionBase.Setup is what lets this property return a Setup that
     * bypasses VersionGoogle.Setup.
     */
    override val setUp: VersionBase.Setup
        get() = Setup()

    override val startUp: VersionBase.StartUp
        get() = StartUp()


    class StartUp : VersionGoogle.StartUp() {
        override fun baseVersion(): Boolean {
            return false
        }
    }

    /**
     * 更换背景，Title
     * 隐藏loginIcon
     * 无需百度地图
     */
    private class Login : VersionGoogle.Login() {
        override fun showBaiduMap(): Boolean {
            return false
        }

        override fun showLoginTitleIcon(): Boolean {
            return false
        }

        override fun resetLoginTextColor(): Boolean {
            return true
        }
    }

    /**
     * 不显示推送
     */
    open class Setup : VersionBase.Setup() {
        override fun showPush(): Boolean {
            return false
        }


    }

    /**
     * 支持逆地理编码、车辆详情等地图功能
     */
    open class Map : VersionGoogle.Map() {
        override fun showAddressReverseGeoCoding(): Boolean {
            return true
        }


        override fun showMapMaxLevel(): Boolean {
            return true
        }

        override fun showRestoreOriginalLevelIcon(): Boolean {
            return true
        }

        override fun showRightVehicleStateIcon(): Boolean {
            return true
        }

        override fun showVehicleDetail(): Boolean {
            return true
        }
    }


}
