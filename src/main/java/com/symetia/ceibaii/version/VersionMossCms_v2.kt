package com.symetia.ceibaii.version

/**
 * @see VersionMvss
 */
class VersionMossCms_v2 : VersionMvss() {}
