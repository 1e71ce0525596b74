package com.symetia.rmmapdemo.api;

import com.symetia.rmmapdemo.entity.RMGPSPoint;

/**
 * 地址与坐标互查（各地图的实现继承它）
 */
public abstract class GeoCodeMap {

    /**
     * 地址查坐标
     */
    public abstract void geocode();

    /**
     * 坐标查地址
     *
     * @param point 坐标
     */
    public abstract void reverseGeoCode(RMGPSPoint point);
}
