/*
 * Holds one cluster of vehicle GPS records keyed by vehicle name, with screen-based bounds and a
 * marker. The four-argument constructor projects the record's point to the screen, widens it by
 * dimension pixels each way and projects the corners back, so bound spans 2×dimension pixels at
 * the current zoom. Callers fill and read the maps through the getters.
 */
package com.symetia.googlemapsdk;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.symetia.rmmapdemo.entity.RMGPSData;

import java.util.HashMap;

public class RMGoogleClusterItem {
    private final HashMap<String , RMGPSData > dataMap    = new HashMap<>();
    private final HashMap<String, Marker>      noClusterMap = new HashMap<>();
    private LatLngBounds bound;
    private Marker mMarker;

    public RMGoogleClusterItem() {
    }

    public RMGoogleClusterItem(Context context, Projection projection, RMGPSData RMGPSData, int dimension) {
        LatLng position = new LatLng(RMGPSData.mRMGPSPoint.latitude, RMGPSData.mRMGPSPoint.longitude);
        Point initPoint = projection.toScreenLocation(position);
        Point southwestPoint =
                new Point(initPoint.x - dimension, initPoint.y + dimension);
        Point northeastPoint =
                new Point(initPoint.x + dimension, initPoint.y - dimension);
        // Example: dimension 50 at screen point (300, 400) gives corners (250, 450) and (350,
        // 350); screen y grows downward, hence + for southwest.
        bound = new LatLngBounds.Builder().include(projection.fromScreenLocation(southwestPoint)).include(projection.fromScreenLocation(northeastPoint)).build();
        dataMap.put(RMGPSData.mVehicleName, RMGPSData);
    }

    public HashMap<String, RMGPSData> getDataMap() {
        return dataMap;
    }

    public HashMap<String, Marker> getNoClusterMap() {
        return noClusterMap;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker marker) {
        this.mMarker = marker;
    }

    public LatLngBounds getBound() {
        return bound;
    }
}
