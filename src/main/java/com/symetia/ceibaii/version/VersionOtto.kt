/*
 * Uses every VersionMvss section unchanged and adds no overrides of its own.
 */
package com.symetia.ceibaii.version

class VersionOtto : VersionMvss()
