/*
 * Holds one map marker in public fields that are set by the constructor and can be read and
 * changed directly.
 */
package com.symetia.rmmapdemo.entity;

/**
 * 地图标注点：标注 ID、名称、位置和描述
 */
public class RMMarkData {
    public String mMarkID;
    public String mMarkName;
    public RMGPSPoint mRMGPSPoint;
    public String mMarkDesc;

    public RMMarkData(String markID, String markName, RMGPSPoint point, String markDesc) {
        this.mMarkID = markID;
        this.mMarkName = markName;
        this.mRMGPSPoint = point;
        this.mMarkDesc = markDesc;
    }
}
