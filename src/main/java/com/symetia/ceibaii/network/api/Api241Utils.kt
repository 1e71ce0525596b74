/*
 * Supplies the request paths for the 2.4.1 server API as fixed strings. Only the key, group,
 * device and two log paths are non-empty; every other method returns an empty string.
 */
package com.symetia.ceibaii.network.api

/**
 * Api2.4.1版本接口
 */
class Api241Utils : IApiUtils {

    /**
     * The trailing question mark leaves the path ready for the caller to append a query string,
     * unlike the two log paths below.
     */
    override fun getKeyUrl(): String {
        return "/key?"
    }

    override fun getVehicleGroupUrl(): String {
        return "/center/group?"
    }

    override fun getVehicleListUrl(): String {
        return "/center/device?"
    }

    override fun getMediaFileAccessPathUrl(): String {
        return ""
    }

    override fun searchAuthorityUrl(): String {
        return ""
    }

    override fun searchEvidenceListUrl(): String {
        return ""
    }

    override fun searchEvidenceDetailUrl(): String {
        return ""
    }

    override fun uploadEvidenceRedUrl(): String {
        return ""
    }

    override fun getGpsDetailUrl(): String {
        return ""
    }

    override fun getGpsDayInfoUrl(): String {
        return ""
    }

    override fun evidenceOffsetListUrl(): String {
        return ""
    }

    override fun evidencePicListUrl(): String {
        return ""
    }

    override fun evidenceVideoListUrl(): String {
        return ""
    }

    override fun evidenceDetailUrl(): String {
        return ""
    }

    override fun alarmOffsetDetailUrl(): String {
        return ""
    }

    override fun logsUserOptUrl(): String {
        return "/opt/add"
    }

    override fun logsLoginOptUrl(): String {
        return "/logs/login/add"
    }
}
