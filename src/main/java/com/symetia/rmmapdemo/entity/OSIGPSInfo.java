/*
 * Holds one GPS fix parsed by Gson from single-letter JSON keys, with a deviceId that
 * OSIAlarmInfo.getGpsEntity fills in. getGpsTime uses the device time string if there is one, and
 * otherwise formats the time field, which is in seconds. isExistGps treats a fix at exactly zero
 * for both coordinates as having no position.
 */
package com.symetia.rmmapdemo.entity;

import com.google.gson.annotations.SerializedName;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.NumberUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.io.Serializable;
import java.util.Objects;

public class OSIGPSInfo implements Serializable {
    @SerializedName("j")
    public double longitude;
    @SerializedName("w")
    public double latitude;
    @SerializedName("c")
    public int course;
    @SerializedName("s")
    public float speed;
    @SerializedName("h")
    public int altitude;
    @SerializedName("t")
    public long time;
    @SerializedName("dt")
    public String deviceTime;
    /**
     * No JSON key here; OSIAlarmInfo.getGpsEntity copies the alarm's deviceId into this field.
     */
    public String deviceId;

    public OSIGPSInfo() {
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getCourse() {
        return course;
    }


    public float getSpeed() {
        return speed;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Same rule as the alarm time: a non-empty deviceTime wins, otherwise time in seconds is
     * turned into milliseconds and formatted.
     */
    public String getGpsTime() {
        return StringUtil.INSTANCE.isEmpty(deviceTime) ?
                DateUtils.getInstance().second2Date(time * 1000L, 0L)
                : deviceTime;
    }

    /**
     * 判断是否存在有效的gps坐标
     *
     * @return Boolean
     */
    public boolean isExistGps() {
        // A fix counts as missing only when both coordinates match 0.0 under NumberUtils.isEquals;
        // for example, (0, 0) gives false and (0, 22.5) gives true.
        return !(NumberUtils.isEquals(0.0d, longitude) && NumberUtils.isEquals(0.0d, latitude));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        OSIGPSInfo info = (OSIGPSInfo) obj;
        // Equality covers longitude, latitude, course, speed and time only; altitude, deviceTime
        // and deviceId are ignored, while hashCode also includes them.
        return NumberUtils.isEquals(this.longitude, info.longitude)
                && NumberUtils.isEquals(this.latitude, info.latitude)
                && this.course == info.course
                && NumberUtils.isEquals(this.speed, info.speed)
                && this.time == info.time;
    }

    @Override
    public int hashCode() {
        return Objects.hash(longitude, latitude, course, speed, altitude, time, deviceTime, deviceId);
    }
}
