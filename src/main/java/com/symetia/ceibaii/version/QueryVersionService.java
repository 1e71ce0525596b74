/*
 * Maps string keys to IVersion instances and returns the one registered for a name, or a fresh
 * VersionBase when the name has no entry. The map starts empty, so dispatcherInit must run before
 * getVersion; until then every lookup takes the fallback path.
 */
package com.symetia.ceibaii.version;

import java.util.HashMap;
import java.util.Map;

public class QueryVersionService {

    /**
     * Filled only by dispatcherInit; each key holds one prebuilt instance that every later lookup
     * for that key returns.
     */
    private final Map<String, IVersion> versionClassMap = new HashMap<>();

    /**
     * put overwrites existing keys, so calling this again replaces each entry with a new instance
     * rather than adding duplicates.
     */
    public void dispatcherInit() {
        versionClassMap.put("mvss_app", new VersionMvss());
        versionClassMap.put("te_player", new VersionTePlayer());
        versionClassMap.put("xian_skynet", new VersionSkynet());
        versionClassMap.put("icam_fleet", new VersionIcam());
        versionClassMap.put("ctrack_iris", new VersionCtrack());
        versionClassMap.put("mobile_view_2", new VersionMobileView());
        versionClassMap.put("mdr_526f", new VersionMdr526());
        versionClassMap.put("mdr_526s", new VersionMdr526s());
        versionClassMap.put("ifleet", new VersionIFleet());
        versionClassMap.put("otto", new VersionOtto());
        versionClassMap.put("moss_cms_v2", new VersionMossCms());
        versionClassMap.put("durite_live", new VersionDuriteLive());
        versionClassMap.put("vms_pro", new VersionVmsPro());
        versionClassMap.put("veh_monitor", new VersionVehMonitor());
        versionClassMap.put("manits_live", new VersionManitsLive());
        // Same class as the first entry, but a separate instance, so the two keys never share one
        // object.
        versionClassMap.put("menzel_mvss", new VersionMvss());
        versionClassMap.put("intelli_trak", new VersionIntelliTrak());
        versionClassMap.put("global_track", new VersionGlobalTrack());
        versionClassMap.put("g4_mobile", new VersionG4Mobile());
        versionClassMap.put("google_pro8", new VersionPro8());
        versionClassMap.put("transmanager", new VersionTransmanager());
        versionClassMap.put("azimut_liveview", new VersionAzimut());
        versionClassMap.put("fleet_sense", new VersionFleetSense());
        versionClassMap.put("svms_vn", new VersionSvms());
        versionClassMap.put("dss_vietnam", new VersionDss());
        versionClassMap.put("rastreosat_cam", new VersionRedd());
        versionClassMap.put("entel_cam", new VersionEntelCam());
        versionClassMap.put("eagel_eye", new VersionEagelEye());
        versionClassMap.put("t_guard", new VersionTGuard());
    }

    public IVersion getVersion(String versionName) {
        IVersion iVersion = versionClassMap.get(versionName);
        // Both a null name and an unregistered name end here. Each such call builds a new
        // VersionBase, so two fallback results are never the same object.
        if (iVersion == null) {
            return new VersionBase();
        }
        return iVersion;
    }

}
