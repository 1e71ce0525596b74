package com.symetia.ceibaii.version

/**
 * @name VersionMossCms
 */
class VersionMossCms : VersionMvss()
