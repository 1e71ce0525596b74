package com.symetia.ceibaii.version

/**
 * 版本中控接口
 */
interface IVersion {

    /**
     * 启动页跳转策略
     */
    val startUp: IStartUp

    /**
     * 是否增加用户协议Web
     */
    val userAgreement: IUserAgreement

    /**
     * 服务器智能推送的警情ID接口
     */
    val alarmModule: IAlarmModule

    /**
     * 地图相关策略
     */
    val map: IMap

    /**
     * 登录页相关策略
     */
    val login: ILogin

    /**
     * 设置相关策略
     */
    val setUp: ISetup

    /**
     * 多个Tabview 控制的策略
     */
    val tab: ITab

    /**
     * 当前启动策略的配置类
     */
    interface IStartUp {
        /**
         * 判断当前版本是否是跳转基础老版本
         * @return true 跳转老版本StartUp; false 直接跳转登录页
         */
        fun baseVersion(): Boolean

        /**
         * 重置得到启动页样式
         */
        fun resetStartUp(): Boolean
    }

    /**
     * 是否增加用户协议
     */
    interface IUserAgreement {
        /**
         * 是否显示用户协议
         * @return 是否显示用户协议
         */
        fun showUserAgreement(): Boolean
    }

    /**
     * 服务器智能推送的警情ID 具体范围
     */
    interface IAlarmModule {
        /**
         * 获取报警类型ID集合
         *
         * @param searchType 查询类型
         */
        fun getAlarmIdList(searchType: Int): Set<Int>
    }

    /**
     * Map display flags. VersionBase answers false to every member here, and VersionControl and
     * VersionGoogle also keep isNeedOffset false. VersionDss.Map turns on reverse geocoding,
     * vehicle detail, the right-side state icon, the max map level and the restore-level icon. It
     * leaves showGroup and isNeedOffset false. When showAddressReverseGeoCoding is false,
     * coordinates are shown instead of address text. Implementations build a new object on every
     * property read, so treat these as fixed answers, not as state that can be changed.
     */
    interface IMap {
        /**
         * 是否显示地址详细位置显示
         *
         * 应用目的 对于逆地理编码识别详细信息
         *
         * @return false 不需要，直接显示坐标 true 展示文字
         */
        fun showAddressReverseGeoCoding(): Boolean

        /**
         * 是否显示车辆详情，单击位置弹出
         *
         * @return false 不需要车辆详细信息展示;true 展示
         */
        fun showVehicleDetail(): Boolean

        /**
         * 地图是否显示车辆状态图标
         *
         * @return false 不需要; ture 图标状态
         */
        fun showRightVehicleStateIcon(): Boolean

        /**
         * 当前是否需要判断地图偏移问题
         */
        val isNeedOffset: Boolean

        /**
         * 是否显示小组
         */
        fun showGroup(): Boolean

        /**
         * 地图显示是否允许显示最大级别
         *
         * @return false 不允许；true 允许
         */
        fun showMapMaxLevel(): Boolean

        /**
         * 是否显示地图上的"恢复远程原始等级" 的图标
         */
        fun showRestoreOriginalLevelIcon(): Boolean
    }

    /**
     * 登录页配置
     */

    interface ILogin {
        /**
         * 是否展示Title图标
         * @return true 正常显示; false 不显示
         */
        fun showLoginTitleIcon(): Boolean

        /**
         * 是否开启自动登录
         * @return true 正常显示；false 不开启
         */
        fun showAutoLogout(): Boolean

        /**
         * 是否初始化配置 UserManager 与初始化 MobileConfigCache
         * @return true 不需要 进行初始化 ; false 需要进行初始化
         */
        val isUnInit: Boolean

        /**
         * 是否展示Title上的图标
         * @return true 显示; false 不显示
         */
        fun showLoginTitle2Image(): Boolean
        fun showLoginTitleText(): Boolean = false

        /**
         * 是否循环播放背景图片
         *
         * @return true 正常播放； false 不播放
         */
        fun turnOnMosaic(): Boolean

        /**
         * 重置得到当前登录页样式
         */
        fun resetLoginStyle(): Boolean

        /**
         * 切换背景图片时，是否改变Logo Title, button字体色值
         * @return true 是；false 否
         */
        fun resetLoginTextColor(): Boolean

        /**
         * 是否显示密码图标
         *
         * @return true 正常显示 ; false 不显示
         */
        fun showPwdIcon(): Boolean

        /**
         * 是否展示advanceSetting按钮
         *
         * @return  true 正常显示 ; false 不显示
         */
        fun showAdvanceSetting(): Boolean

        /**
         * 登录密码是否使用md5加密
         */
        fun pwdUseMd5(): Boolean

        /**
         * 是否展示登录按钮 startAuthorization
         * 1. true 隐藏
         * 2. false 显示
         */
        fun startAuthorization(): Boolean

        /**
         * 是否展示底部大圆角样式
         *
         * @return true 底部大圆角显示
         * @return false 底部小圆角显示
         */
        fun showBottomStyle(): Boolean

        /**
         *  是否需要添加百度地图
         *
         * @return true 展示 ，false 不展示
         */
        fun showBaiduMap(): Boolean
    }

    /**
     * 设置页配置
     */

    interface ISetup {
        /**
         * 重置视频自动关闭的时间策略
         */
        fun resetAutoCloseVideoTime(): Boolean

        /**
         * 是否添加视频加密
         *
         * @return 默认是 false
         */
        fun openVideoEncrypt(): Boolean

        /**
         * 是否开启通道AES信息
         *
         * @return false 不需要 ;true 需要
         */
        fun openChannelAesInfo(): Boolean

        /**
         * 是否开启 tls 加密信令（EncryptUtil）
         */
        fun openTlsEncrypt(): Boolean = false

        /**
         * 是否开启自动登录
         * @return true 正常显示 false 不显示
         */
        fun showSetupAutoLogout(): Boolean

        /**
         * 是否显示推送
         *
         * @return true:满足条件，显示推送Setup; false:不满足条件，不显示推送
         */
        fun showPush(): Boolean

        /**
         * 是否显示英里 Mph
         *
         * @return true 正常显示 false 不显示
         */
        fun showSpeedUnitOfMph(): Boolean

        /**
         * 是否需要push叠加声音提醒
         */
        fun showPushSoundAlert(): Boolean

        /**
         * 是否需要Bugly日志展示
         */
        fun showBuglyPrintLog(): Boolean

        /**
         * 是否关闭所有日志打印
         *
         * @return false 打开 ; true 关闭
         */
        fun closePrintLog(): Boolean

        /**
         * 是否上传Bugly日志
         *
         * return true 正常上传； false 不上传
         */
        fun uploadBuglyLog(): Boolean

        /**
         * 是否需要设置Tab-Push对讲铃声提醒
         */
        fun openTalkRingTone(): Boolean
    }

    /**
     * Tab 配置策略
     */
    interface ITab {
        /**
         * 是否显示数据中心
         */
        fun showDataCenter(): Boolean

        /**
         * 是否显示文字
         */
        fun showText(): Boolean

        /**
         * 是否显示GPS 回放
         * @return false 不需要设备GPS回放；true 正常显示设备GPS 回放
         */
        fun showPlaybackGps(): Boolean

        /**
         * 是否显示设备播放
         * @return false 不需要设备播放；true 正常显示设备播放
         */
        fun showDevicePlay(): Boolean

        /**
         * 是否显示服务器播放
         * @return false 不需要服务器播放；true 正常显示服务器播放
         */
        fun showServerPlay(): Boolean

        /**
         * 是否显示本地取证
         */
        fun showEvidencePlay(): Boolean

        /**
         * 是否需要对讲
         *
         * @return true 正常显示 ; false 不显示
         */
        fun showTalk(): Boolean

        /**
         * 重置横屏返回图标
         */
        fun resetLandBackIcon(): Boolean

        /**
         * 是否显示4个Tab
         *
         * @return true显示4个, false显示3个
         */
        fun showFourTab(): Boolean

        /**
         * 是否为旧版的管理元素
         */
        val isOldVersion: Boolean
    }
}
