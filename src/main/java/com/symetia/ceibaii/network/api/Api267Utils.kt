/*
 * Derives the 2.6.7 paths from the 2.6.x table by taking each inherited path and replacing every
 * occurrence of basic with inner. All seventeen interface methods are overridden this way, so for
 * example /api/v1/basic/groups? becomes /api/v1/inner/groups?. Because each override calls super,
 * a change to a path in Api262Utils carries over here automatically. Keep an override for every
 * new interface method, or that request would keep the basic prefix.
 */
package com.symetia.ceibaii.network.api

/**
 * Api2.6.7版本接口
 */
class Api267Utils : Api262Utils() {

    override fun getKeyUrl(): String {
        // replace swaps every match, not only the first, so a path containing basic twice would
        // change in both places.
        return super.getKeyUrl().replace("basic", "inner")
    }

    override fun getVehicleGroupUrl(): String {
        return super.getVehicleGroupUrl().replace("basic", "inner")
    }

    override fun getVehicleListUrl(): String {
        return super.getVehicleListUrl().replace("basic", "inner")
    }

    override fun getMediaFileAccessPathUrl(): String {
        return super.getMediaFileAccessPathUrl().replace("basic", "inner")
    }

    override fun searchAuthorityUrl(): String {
        return super.searchAuthorityUrl().replace("basic", "inner")
    }

    override fun searchEvidenceListUrl(): String {
        // The parent returns an empty string here, and replace on an empty string yields an empty
        // string, so this request stays empty.
        return super.searchEvidenceListUrl().replace("basic", "inner")
    }

    override fun searchEvidenceDetailUrl(): String {
        return super.searchEvidenceDetailUrl().replace("basic", "inner")
    }

    override fun uploadEvidenceRedUrl(): String {
        return super.uploadEvidenceRedUrl().replace("basic", "inner")
    }

    override fun getGpsDetailUrl(): String {
        return super.getGpsDetailUrl().replace("basic", "inner")
    }

    override fun getGpsDayInfoUrl(): String {
        return super.getGpsDayInfoUrl().replace("basic", "inner")
    }

    override fun evidenceOffsetListUrl(): String {
        return super.evidenceOffsetListUrl().replace("basic", "inner")
    }

    override fun evidencePicListUrl(): String {
        return super.evidencePicListUrl().replace("basic", "inner")
    }

    override fun evidenceDetailUrl(): String {
        return super.evidenceDetailUrl().replace("basic", "inner")
    }

    override fun evidenceVideoListUrl(): String {
        return super.evidenceVideoListUrl().replace("basic", "inner")
    }

    override fun alarmOffsetDetailUrl(): String {
        return super.alarmOffsetDetailUrl().replace("basic", "inner")
    }

    override fun logsUserOptUrl(): String {
        return super.logsUserOptUrl().replace("basic", "inner")
    }

    override fun logsLoginOptUrl(): String {
        return super.logsLoginOptUrl().replace("basic", "inner")
    }
}
