/*
 * Declares the seventeen request paths the app resolves per server version. Each implementation
 * returns one path string per method, and an empty string marks a request that version's table
 * leaves out.
 */
package com.symetia.ceibaii.network.api

/**
 * 接口访问工具抽象类
 */
interface IApiUtils {

    fun getKeyUrl(): String

    fun getVehicleGroupUrl(): String

    fun getVehicleListUrl(): String

    fun getMediaFileAccessPathUrl(): String

    fun searchAuthorityUrl(): String

    fun searchEvidenceListUrl(): String

    fun searchEvidenceDetailUrl(): String

    fun uploadEvidenceRedUrl(): String

    fun getGpsDetailUrl(): String

    fun getGpsDayInfoUrl(): String

    fun evidenceOffsetListUrl(): String

    fun evidencePicListUrl(): String

    fun evidenceVideoListUrl(): String

    fun evidenceDetailUrl(): String

    fun alarmOffsetDetailUrl(): String

    fun logsUserOptUrl(): String

    fun logsLoginOptUrl(): String
}
