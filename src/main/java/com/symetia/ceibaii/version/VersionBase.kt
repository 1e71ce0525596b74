/*
 * Supplies the default answer for every version switch, so a variant only overrides the few flags
 * it changes. Each property getter builds a fresh nested strategy object on every read, so no
 * instance holds state, and a subclass swaps a whole group by overriding one getter. The nested
 * classes are open so variants can extend them. Most defaults return false; the login title icons,
 * password icon, showBaiduMap, uploadBuglyLog and most tab entries return true. The alarm module
 * is the only default that computes its result, and it checks the server type on each call.
 */
package com.symetia.ceibaii.version

import com.symetia.ceibaii.tab.utils.ServerVersionUtil

/**
 * 继承IVersion的策略的一个最大基类
 */
open class VersionBase : IVersion {
    /**
     * Every read returns a new instance, so overriding this getter in a subclass is how a variant
     * substitutes its own start-up rules.
     */
    override val startUp: IVersion.IStartUp
        get() = StartUp()

    override val userAgreement: IVersion.IUserAgreement
        get() = UserAgreement()

    override val alarmModule: IVersion.IAlarmModule
        get() = AlarmModule()

    override val map: IVersion.IMap
        get() = Map()

    override val login: IVersion.ILogin
        get() = Login()

    override val setUp: IVersion.ISetup
        get() = Setup()

    override val tab: IVersion.ITab
        get() = Tab()

    open class StartUp : IVersion.IStartUp {
        override fun baseVersion(): Boolean {
            return false
        }

        override fun resetStartUp(): Boolean {
            return false
        }
    }
    open class UserAgreement : IVersion.IUserAgreement {
        override fun showUserAgreement(): Boolean {
            return false
        }
    }


    open class AlarmModule : IVersion.IAlarmModule {
        // 按查询类型组装报警类型ID集合
        override fun getAlarmIdList(searchType: Int): Set<Int> {
            // LinkedHashSet keeps insertion order, so the IDs come out in the ascending order they
            // are added, and adding a duplicate would leave the set unchanged.
            val list: MutableSet<Int> = LinkedHashSet()
            // ID 0 is added only for searchType 1, and only when ServerVersionUtil.isCb3Server()
            // returns false; the check runs on each call, so the result follows the current
            // server.
            if (searchType == 1 && !ServerVersionUtil.isCb3Server()) {
                list.add(0)
            }
            // The range 1..20 is inclusive and adds twenty IDs.
            for (i in 1..20) {
                list.add(i)
            }
            list.add(29)
            list.add(36)
            list.add(38)
            list.add(47)
            for (i in 58..64) {
                list.add(i)
            }
            list.add(74)
            list.add(99)
            for (i in 160..166) {
                list.add(i)
            }
            list.add(169)
            list.add(172)
            list.add(173)
            list.add(174)
            list.add(175)
            list.add(176)
            // 194 depends only on searchType, not on the server check.
            if (searchType == 1) list.add(194)
            list.add(392)
            // Worked counts: 46 IDs are always present from 1 through 176. searchType 1 on a
            // non-Cb3 server adds 0, 194 and 392 for 49 in total. searchType 0 on a non-Cb3 server
            // adds 392 and 1000 for 48. Any other searchType gives 47.
            if (searchType == 0 && !ServerVersionUtil.isCb3Server()) list.add(1000)
            return list
        }
    }


    open class Map : IVersion.IMap {
        override val isNeedOffset: Boolean
            get() = false

        override fun showAddressReverseGeoCoding(): Boolean {
            return false
        }

        override fun showVehicleDetail(): Boolean {
            return false
        }

        override fun showRightVehicleStateIcon(): Boolean {
            return false
        }

        override fun showGroup(): Boolean {
            return false
        }

        override fun showMapMaxLevel(): Boolean {
            return false
        }

        override fun showRestoreOriginalLevelIcon(): Boolean {
            return false
        }
    }

    /**
     * 新定义的只作为配置信息
     */
    open class Login : IVersion.ILogin {
        /**
         * 是否显示Title主标图标
         */
        override fun showLoginTitleIcon(): Boolean {
            return true
        }

        /**
         * 是否显示自动登录
         * @return
         * flase 不需要 ； ture 需要
         */
        override fun showAutoLogout(): Boolean {
            return false
        }

        /**
         * True tells callers that UserManager and MobileConfigCache need no initialisation, per
         * the IVersion contract; no variant in these files overrides it.
         */
        override val isUnInit: Boolean
            get() = true

        /**
         * 登录Title是否显示图标
         */
        override fun showLoginTitle2Image(): Boolean {
            return true
        }

        override fun turnOnMosaic(): Boolean {
            return false
        }

        /**
         * 重设登录策略
         */
        override fun resetLoginStyle(): Boolean {
            return false
        }

        /**
         * 更换背景，Title
         */
        override fun resetLoginTextColor(): Boolean {
            return false
        }

        /**
         * 是否显示密码图标
         */
        override fun showPwdIcon(): Boolean {
            return true
        }

        /**
         * 是否展示advanceSetting按钮
         */
        override fun showAdvanceSetting(): Boolean {
            return false
        }

        /**
         * 登录密码是否需要MD5加密
         */
        override fun pwdUseMd5(): Boolean {
            return false
        }


        /**
         * Returning false keeps the login button visible, because the interface reads true as
         * hide.
         */
        override fun startAuthorization(): Boolean {
            return false
        }


        override fun showBottomStyle(): Boolean {
            return false
        }


        /**
         * Base default is true; most variants in these files override it to false.
         */
        override fun showBaiduMap(): Boolean {
            return true
        }


    }

    /**
     * 核心版本区分策略
     */
    open class Setup : IVersion.ISetup {
        override fun resetAutoCloseVideoTime(): Boolean {
            return false
        }

        override fun openVideoEncrypt(): Boolean {
            return false
        }

        override fun openChannelAesInfo(): Boolean {
            return false
        }

        override fun showSetupAutoLogout(): Boolean {
            return false
        }

        /**
         * Push is off by default; VersionGoogle, VersionControl and VersionEagelEye turn it on.
         */
        override fun showPush(): Boolean {
            return false
        }

        override fun showSpeedUnitOfMph(): Boolean {
            return false
        }

        override fun showPushSoundAlert(): Boolean {
            return false
        }

        override fun showBuglyPrintLog(): Boolean {
            return false
        }

        /**
         * False keeps log printing on, because the interface reads true as closing all logs.
         */
        override fun closePrintLog(): Boolean {
            return false
        }

        /**
         * This is the only Setup switch that defaults to true, and no variant here overrides it.
         */
        override fun uploadBuglyLog(): Boolean {
            return true
        }

        override fun openTalkRingTone(): Boolean {
            return false
        }
    }

    /**
     * 接口配置策略
     */
    open class Tab : IVersion.ITab {
        override val isOldVersion: Boolean
            get() = false

        override fun showDataCenter(): Boolean {
            return true
        }

        override fun showText(): Boolean {
            return true
        }

        override fun showPlaybackGps(): Boolean {
            return true
        }

        override fun showDevicePlay(): Boolean {
            return true
        }

        override fun showServerPlay(): Boolean {
            return true
        }

        override fun showEvidencePlay(): Boolean {
            return true
        }

        /**
         * Talk is off by default; VersionGoogle, VersionControl and VersionEagelEye turn it on.
         */
        override fun showTalk(): Boolean {
            return false
        }

        override fun resetLandBackIcon(): Boolean {
            return false
        }

        /**
         * False means three tabs are shown; VersionIcam returns true for four.
         */
        override fun showFourTab(): Boolean {
            return false
        }
    }

}
