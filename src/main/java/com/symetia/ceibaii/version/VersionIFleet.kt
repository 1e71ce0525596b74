package com.symetia.ceibaii.version

/**
 * VersionIFleet 版本
 */

open class VersionIFleet : VersionMobileView() {
}
