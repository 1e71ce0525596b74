/*
 * Gson-mapped GPS record from the data center, with public fields bound to the server's JSON keys
 * by @SerializedName. For example, the JSON key alarm fills alarmType and carlicense fills
 * carLicense.
 */
package com.symetia.ceibaii.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 数据中心GPS实体类
 */
public class DataCenterGps implements Serializable {

    /**
     * 车牌号
     */
    @SerializedName("carlicense")
    public String carLicense;
    /**
     * 报警信息
     */
    @SerializedName("alarm")
    public int alarmType;
    /**
     * 方向
     */
    @SerializedName("angle")
    public int angle;
    /**
     * 经度
     */
    @SerializedName("lng")
    public double lng;
    /**
     * 纬度
     */
    @SerializedName("lat")
    public double lat;
    /**
     * 速度
     */
    @SerializedName("speed")
    public float speed;
    /**
     * 报警时间
     */
    @SerializedName("alarmtime")
    public String alarmTime;
    /**
     * 设备ID
     */
    @SerializedName("device")
    public String device;

    /**
     * @return 0 则是报警信息，非0不是报警信息
     */
    public boolean isAlarm() {
        // Returns true only when alarmType is 0, so a record with code 3 gives false.
        return alarmType == 0;
    }
}
