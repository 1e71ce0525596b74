package com.symetia.rmmapdemo.api;

import com.symetia.rmmapdemo.entity.RMGPSData;

/**
 * 車輛點位點擊监听
 */
@FunctionalInterface
public interface OnMyMarkerClickListener {

    /**
     * 點擊回調
     *
     * @param data 車輛點位信息
     */
    void onMyMarkerClick(RMGPSData data);

}
