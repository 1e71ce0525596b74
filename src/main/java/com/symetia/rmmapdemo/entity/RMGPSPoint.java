/*
 * Holds a single position for maps and tracks: coordinates, time, direction and speed taken from
 * named JSON keys, plus a location text and alarm type that are set locally. getSecondTime takes
 * the time of day from gpsTime and turns it into seconds since midnight.
 */
package com.symetia.rmmapdemo.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * gps信息
 */
public class RMGPSPoint implements Serializable {
    @SerializedName("gpslat")
    public double latitude;
    @SerializedName("gpslng")
    public double longitude;
    @SerializedName("gpstime")
    public String gpsTime;
    @SerializedName("direction")
    public int direction;
    @SerializedName("speed")
    public float speed;

    /**
     * Neither of these has a SerializedName, so they are normally filled through their setters.
     */
    private String mLocation;
    private int mAlarmType;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    /**
     * gps时间
     *
     * @return 如 2020/05/29 16:35:47
     */
    public String getGpsTime() {
        return gpsTime;
    }

    public int getDirection() {
        return direction;
    }

    public RMGPSPoint() {
    }

    public String getLocation() {
        return this.mLocation;
    }

    public void setLocation(final String location) {
        this.mLocation = location;
    }

    /**
     * 记录gps时对应的报警类型
     */
    public void setAlarmType(int alarmType) {
        this.mAlarmType = alarmType;
    }

    public int getAlarmType() {
        return this.mAlarmType;
    }

    /**
     * Sets only the two coordinates; the time is null and the other numbers are 0 until they are
     * set.
     */
    public RMGPSPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * speed, location and alarm type are left out of the text.
     */
    @Override
    public String toString() {
        return "RMGPSPoint{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", gpsTime='" + gpsTime + '\'' +
                ", direction=" + direction +
                '}';
    }

    /**
     * 返回当天的秒数
     *
     * @return 时间
     */
    public int getSecondTime() {
        int time = 0;
        // With no time set, the result is 0, the same value returned for exactly midnight.
        if (gpsTime == null) {
            return time;
        }
        // gpsTime must be a date and a time separated by a space, with H:M:S after it; without a
        // space split[1] throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        String[] split = gpsTime.split(" ");
        String[] split1 = split[1].split(":");
        // For "2020/05/29 16:35:47": 16*3600 + 35*60 + 47 = 57600 + 2100 + 47 = 59747. The date
        // part is ignored.
        time = time + Integer.parseInt(split1[0]) * 3600;
        time = time + Integer.parseInt(split1[1]) * 60;
        time = time + Integer.parseInt(split1[2]);
        return time;
    }
}
