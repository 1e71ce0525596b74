/*
 * Extends VersionBase and overrides only login, which hides the title icon and showBaiduMap, and
 * settings, which hide push. Start-up, map, tabs and alarm IDs stay at base defaults.
 */
package com.symetia.ceibaii.version

/**
 * 不显示推送，隐藏登录界面百度地图与Title图标
 */
class VersionGlobalTrack : VersionBase() {
     override val login: VersionBase.Login
          get() = Login()

     override val setUp: VersionBase.Setup
          get() = Setup()

     class Login : VersionBase.Login() {
          override fun showLoginTitleIcon(): Boolean {
               return false
          }
          override fun showBaiduMap(): Boolean {
               return false
          }
     }

     class Setup : VersionBase.Setup() {
          override fun showPush(): Boolean {
               return false
          }
     }

}
