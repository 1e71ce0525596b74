/*
 * Maps each request of the 2.6.x server API to a path under /api/v1/basic. Compared with the 2.5.1
 * table, it adds the media file view path and the evidence-center and alarm offset paths. It
 * returns empty strings for the evidence list, evidence detail and evidence log requests. It is
 * open because Api267Utils extends it and rewrites every path it returns.
 */
package com.symetia.ceibaii.network.api

/**
 * Api2.6.x版本接口
 */
open class Api262Utils : IApiUtils {

    override fun getKeyUrl(): String {
        return "/api/v1/basic/key?"
    }

    override fun getVehicleGroupUrl(): String {
        return "/api/v1/basic/groups?"
    }

    override fun getVehicleListUrl(): String {
        return "/api/v1/basic/devices?"
    }

    /**
     * Ends with a question mark, ready for the caller to append a query string.
     */
    override fun getMediaFileAccessPathUrl(): String {
        return "/api/v1/basic/mediafile/view?"
    }

    override fun searchAuthorityUrl(): String {
        return "/api/v1/basic/authority?"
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
        return "/api/v1/basic/gps/detail"
    }

    override fun getGpsDayInfoUrl(): String {
        return "/api/v1/basic/gps/day"
    }

    /**
     * The evidence-center and alarm paths have no trailing question mark.
     */
    override fun evidenceOffsetListUrl(): String {
        return "/api/v1/basic/evidence-center/offsetlist"
    }

    override fun evidencePicListUrl(): String {
        return "/api/v1/basic/evidence-center/picture/list"
    }

    override fun evidenceVideoListUrl(): String {
        return "/api/v1/basic/evidence-center/video/list"
    }

    override fun evidenceDetailUrl(): String {
        return "/api/v1/basic/evidence-center/detail"
    }

    override fun alarmOffsetDetailUrl(): String {
        return "/api/v1/basic/alarm/offsetdetail"
    }

    override fun logsUserOptUrl(): String {
        return "/api/v1/basic/logs/opt"
    }

    override fun logsLoginOptUrl(): String {
        return "/api/v1/basic/logs/login"
    }
}
