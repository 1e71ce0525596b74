/*
 * Reuses every Mdr526 section except login, where only pwdUseMd5 changes to true.
 */
package com.symetia.ceibaii.version

/**
 * Mdr526系列-s版本
 */
class VersionMdr526s : VersionMdr526() {

    override val login: VersionMdr526.Login get() = Login()

    open class Login : VersionMdr526.Login() {
        override fun pwdUseMd5(): Boolean {
            return true
        }

    }
}
