/*
 * Holds one alarm record parsed by Gson from compact JSON keys, together with its position as a
 * nested OSIGPSInfo and a few locally set fields. getAlarmTimeStr prefers the device's own time
 * string and otherwise formats alarmTime, which is in seconds. getGpsEntity creates the nested
 * object if it is null and copies this alarm's deviceId into it on every call. equals compares
 * only a chosen set of fields, while hashCode hashes every field.
 */
package com.symetia.rmmapdemo.entity;

import com.google.gson.annotations.SerializedName;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.io.Serializable;
import java.util.Objects;

public class OSIAlarmInfo implements Serializable {
    /**
     * Gson matches this field by the key "a"; the Java name can change freely, but changing the
     * annotation value stops the field from being filled.
     */
    @SerializedName("a")
    public String alarmId;
    @SerializedName("c")
    private int cmdType;
    @SerializedName("d")
    public String deviceId;
    @SerializedName("f")
    public String alarmDesc;
    @SerializedName("m")
    public String dealTime;
    @SerializedName("y")
    public int alarmType;
    @SerializedName("u")
    public String dealUsr;
    @SerializedName("t")
    public long alarmTime;
    @SerializedName("dt")
    public String deviceTime;
    /**
     * Starts as an empty object so callers get a non-null value, and getGpsEntity recreates it if
     * it has become null.
     */
    @SerializedName("p")
    public OSIGPSInfo gpsEntity = new OSIGPSInfo();
    @SerializedName("l")
    public int dealType;
    /**
     * These fields carry no SerializedName, so Gson's default naming matches them by their Java
     * names; they are normally filled through the setters.
     */
    private String mVehicleName;
    /**
     * The evidence fields start as empty strings, not null, so their getters return "" until a
     * value is set.
     */
    private String mEvidenceId = "";
    private String mEvidenceTime = "";

    public OSIAlarmInfo() {
    }

    public String getVehicleName() {
        return mVehicleName;
    }

    public void setVehicleName(String mVehicleName) {
        this.mVehicleName = mVehicleName;
    }

    public String getEvidenceId() {
        return mEvidenceId;
    }

    public void setEvidenceId(String mEvidenceId) {
        this.mEvidenceId = mEvidenceId;
    }

    public String getEvidenceTime() {
        return mEvidenceTime;
    }

    public void setEvidenceTime(String mEvidenceTime) {
        this.mEvidenceTime = mEvidenceTime;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAlarmDesc() {
        return alarmDesc;
    }

    public int getAlarmType() {
        return alarmType;
    }

    /**
     * A non-empty deviceTime is returned unchanged; otherwise the seconds are multiplied by 1000L
     * to give milliseconds, so alarmTime 1 becomes second2Date(1000, 0).
     */
    public String getAlarmTimeStr() {
        return StringUtil.INSTANCE.isEmpty(deviceTime) ?
                DateUtils.getInstance().second2Date(alarmTime * 1000L, 0L)
                : deviceTime;
    }

    /**
     * This getter changes state: each call overwrites the nested deviceId with this alarm's
     * deviceId, which keeps both objects in step.
     */
    public OSIGPSInfo getGpsEntity() {
        if (gpsEntity == null) {
            gpsEntity = new OSIGPSInfo();
        }
        gpsEntity.deviceId = deviceId;
        return gpsEntity;
    }

    @Override
    public String toString() {
        return "OSIAlarmInfo{" +
                "alarmId='" + alarmId + '\'' +
                ", cmdType=" + cmdType +
                ", deviceId='" + deviceId + '\'' +
                ", alarmDesc='" + alarmDesc + '\'' +
                ", dealTime='" + dealTime + '\'' +
                ", alarmType=" + alarmType +
                ", dealUsr='" + dealUsr + '\'' +
                ", alarmTime=" + alarmTime +
                ", gpsEntity=" + gpsEntity +
                ", dealType=" + dealType +
                ", mVehicleName='" + mVehicleName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals an OSIAlarmInfo, even
        // when every field matches.
        if (obj.getClass() != getClass()) {
            return false;
        }
        OSIAlarmInfo info = (OSIAlarmInfo) obj;
        // cmdType, alarmDesc, deviceTime, the vehicle name, the evidence fields and isDrawMarker
        // are not part of equality, and gpsEntity is compared through OSIGPSInfo.equals.
        return Objects.equals(this.alarmId, info.alarmId)
                && Objects.equals(this.deviceId, info.deviceId)
                && Objects.equals(this.dealTime, info.dealTime)
                && this.alarmType == info.alarmType
                && Objects.equals(this.dealUsr, info.dealUsr)
                && this.alarmTime == info.alarmTime
                && Objects.equals(this.gpsEntity, info.gpsEntity)
                && this.dealType == info.dealType;
    }

    @Override
    public int hashCode() {
        // Hashes every field, including cmdType, the evidence fields and isDrawMarker.
        return Objects.hash(alarmId, cmdType, deviceId, alarmDesc, dealTime, alarmType, dealUsr, alarmTime, gpsEntity, dealType, deviceTime, mVehicleName,
                isDrawMarker, mEvidenceId, mEvidenceTime);
    }

    public boolean isDrawMarker() {
        return isDrawMarker;
    }

    public void setDrawMarker(boolean drawMarker) {
        isDrawMarker = drawMarker;
    }

    /**
     * Display flag with no JSON key; it defaults to false and is only changed through
     * setDrawMarker.
     */
    private boolean isDrawMarker;
}
