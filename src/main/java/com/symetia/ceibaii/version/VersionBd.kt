/*
 * Turns on two flags that are off in VersionStandard: showUserAgreement and openChannelAesInfo.
 * Its private nested subclasses reach callers only through this class's getters, typed as the
 * IVersion interfaces.
 */
package com.symetia.ceibaii.version

open class VersionBd : VersionStandard() {

    private class UserAgreement : VersionStandard.UserAgreement() {
        override fun showUserAgreement(): Boolean {
            return true
        }
    }

    private class Setup : VersionStandard.Setup() {
        override fun openChannelAesInfo(): Boolean {
            return true
        }
    }

    override fun getUserAgreement(): IVersion.IUserAgreement {
        return UserAgreement()
    }

    override fun getSetUp(): IVersion.ISetup {
        return Setup()
    }

}
