/*
 * Maps each request of the 2.5.1 server API to a path under /api/v1/basic, and is open so a
 * subclass can override single paths. Key, group, device, authority and evidence detail paths end
 * in a question mark for a query string, while the evidence list, evidence log, GPS and log paths
 * do not. The media file, evidence-center and alarm offset paths are empty.
 */
package com.symetia.ceibaii.network.api

/**
 * Api2.5.1版本接口
 */
open class Api251Utils : IApiUtils {

    override fun getKeyUrl(): String {
        return "/api/v1/basic/key?"
    }

    override fun getVehicleGroupUrl(): String {
        return "/api/v1/basic/groups?"
    }

    override fun getVehicleListUrl(): String {
        return "/api/v1/basic/devices?"
    }

    override fun getMediaFileAccessPathUrl(): String {
        return ""
    }

    override fun searchAuthorityUrl(): String {
        return "/api/v1/basic/authority?"
    }

    /**
     * Evidence list and detail live under /evidence here; the 2.6.x table leaves these empty and
     * fills the evidence-center paths instead.
     */
    override fun searchEvidenceListUrl(): String {
        return "/api/v1/basic/evidence/list"
    }

    override fun searchEvidenceDetailUrl(): String {
        return "/api/v1/basic/evidence/detail?"
    }

    override fun uploadEvidenceRedUrl(): String {
        return "/api/v1/basic/evidence/log"
    }

    override fun getGpsDetailUrl(): String {
        return "/api/v1/basic/gps/detail"
    }

    override fun getGpsDayInfoUrl(): String {
        return "/api/v1/basic/gps/day"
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
        return "/api/v1/basic/logs/opt"
    }

    override fun logsLoginOptUrl(): String {
        return "/api/v1/basic/logs/login"
    }
}
