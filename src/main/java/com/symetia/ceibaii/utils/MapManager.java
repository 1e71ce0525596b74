/*
 * Supplies the map widget for a context: every call builds a new GoogleMapView, returned as the
 * RmMapView type.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;

import com.symetia.googlemapsdk.GoogleMapView;
import com.symetia.rmmapdemo.api.RmMapView;

public class MapManager {
    /**
     * 获取GoogleMapView
     * @param context 上下文
     * @return 地图控件
     */
    public RmMapView getRmMapView(Context context) {
        return new GoogleMapView(context);
    }
}
