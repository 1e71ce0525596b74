/*
 * Keeps every VersionBase section except the map, where address reverse geocoding and grouping are
 * switched on.
 */
package com.symetia.ceibaii.version

class VersionSkynet : VersionBase() {

    override val map: IVersion.IMap get() = Map()

    class Map : VersionBase.Map(){

        override fun showAddressReverseGeoCoding(): Boolean {
            return true
        }

        override fun showGroup(): Boolean {
            return true
        }

    }

}
