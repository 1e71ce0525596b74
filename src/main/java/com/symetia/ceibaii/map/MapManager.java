/*
 * Supplies the app's map view, which the shown code always builds as a Google map view.
 */
package com.symetia.ceibaii.map;

import android.content.Context;

import com.symetia.googlemapsdk.GoogleMapView;
import com.symetia.rmmapdemo.api.RmMapView;

public  class MapManager  {
    public RmMapView getRmMapView(Context context) {
        //Google地图
        return new GoogleMapView(context);
    }
}
