/*
 * Overrides two flag groups from VersionStandard: its Tab returns true for showFourTab, and its
 * SetUp returns false for showPush. Every other flag keeps the inherited value.
 */
package com.symetia.ceibaii.version

class Version1318 : VersionStandard() {

    class Tab : VersionStandard.Tab() {
        override fun showFourTab(): Boolean {
            return true
        }
    }

    class SetUp : VersionStandard.Setup() {
        override fun showPush(): Boolean {
            return false
        }
    }

    override fun getTab(): VersionStandard.Tab {
        return Tab()
    }

    override fun getSetUp(): IVersion.ISetup {
        return SetUp()
    }
}
