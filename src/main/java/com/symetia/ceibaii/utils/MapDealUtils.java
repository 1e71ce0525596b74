/*
 * transBdGps works in two stages. First, transformLat and transformLng give an offset from a
 * series in the distance from the reference point (105, 35), which is scaled to degrees by the
 * ellipsoid radius A and eccentricity term EE at the point's latitude. Then the BD-09 stage scales
 * and rotates that point around the origin by small terms and adds a fixed shift. Points outside a
 * rough latitude and longitude box, or maps needing no offset, are returned as given.
 */
package com.symetia.ceibaii.utils;

import com.symetia.ceibaii.version.VersionManager;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

/**
 * Turns a device GPS point (WGS-84) into the point the map shows. Only versions whose map needs
 * an offset (IMap.isNeedOffset, the Baidu map) convert it, to BD-09 via GCJ-02; the others show
 * it unchanged.
 */
public class MapDealUtils {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public RMGPSPoint transBdGps(double lat, double lng) {
        // Checked first, so points outside the box, or maps without offset, skip all the math.
        if (!VersionManager.INSTANCE.getMap().isNeedOffset() || outOfChina(lat, lng)) {
            return new RMGPSPoint(lat, lng);
        }
        // WGS-84 -> GCJ-02
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        // Both series take the offset from (105, 35): x is the longitude difference, y the
        // latitude difference.
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // The offsets are arc lengths turned into degrees by the meridian radius
        // A(1-EE)/(1-EE·sin²φ)^1.5 for latitude and by A·cosφ/√(1-EE·sin²φ) for longitude.
        double gLat = lat + (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        double gLng = lng + (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        // GCJ-02 -> BD-09
        double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * X_PI);
        // The point is treated as a vector: its length z and angle theta are nudged by small sine
        // and cosine terms of X_PI, then the point is rebuilt and shifted 0.006 north and 0.0065
        // east.
        double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * X_PI);
        // Latitude comes first, as in the unconverted return above.
        return new RMGPSPoint(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    private static boolean outOfChina(double lat, double lng) {
        // A plain rectangle: any point inside it is converted, whatever country it lies in.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        // sqrt(|x|) keeps the term defined for points west of the reference longitude, where x is
        // negative.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        // Same structure as transformLat, with different weights, and x in place of y in the
        // longer-period terms.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
