/*
 * Carries one vehicle's GPS snapshot (name, id, position, speed, alarm and online state) to and
 * from the map API. An instance is made either with the no-argument constructor and public fields,
 * or through RMGPSDataBuild's chained setters followed by build(), which copies every builder
 * field across.
 */
package com.symetia.rmmapdemo.entity;

import java.io.Serializable;

/**
 * 车辆gps信息
 */
public class RMGPSData implements Serializable {
    public String mVehicleName;
    public String mVehicleID;
    public RMGPSPoint mRMGPSPoint;
    public int mAngle;
    public float mSpeed;
    public int mHigh;
    public int mAlarmType;
    public int mGPSStatus;
    public int mSatelliteNum;
    public String mGpsTime;

    /**
     * 报警信息
     */
    public RMAlarmData mRMAlarmData;

    /**
     * Separate from mAngle; the builder fills the two fields from different inputs, angle and
     * course.
     */
    public int course;

    public boolean isHasAlarm;
    public String mAlarmName;
    public boolean isOnLine;
    /**
     * isOnLine and isOffLine are stored independently, and no code here keeps them opposite to
     * each other.
     */
    public boolean isOffLine;

    public int mVisibleChannel;

    public String mGroupName;

    public int linkType;


    /**
     * The text includes only some fields; course, the alarm name, the online flags, the channel,
     * the group and linkType are left out.
     */
    @Override
    public String toString() {
        return "RMGPSData [mVehicleName=" + mVehicleName
                + ", mVehicleID=" + mVehicleID + ", mGPSStatus="
                + mGPSStatus + ", mRMGPSPoint=" + mRMGPSPoint + ", mAngle="
                + mAngle + ", mSpeed=" + mSpeed + ", mHigh=" + mHigh
                + ", mSatelliteNum=" + mSatelliteNum + ", mAlarmType="
                + ", mTime=" + mGpsTime + ", mRMAlarmData="
                + mRMAlarmData + "]";
    }

    /**
     * Copies every builder field one by one; the point and alarm objects are shared references, so
     * later changes to them through the builder also show up in the built object.
     */
    private RMGPSData(RMGPSDataBuild build) {
        super();
        this.mVehicleName = build.vehicleName;
        this.mVehicleID = build.vehicleID;
        this.mGPSStatus = build.gPSStatus;
        this.mRMGPSPoint = build.rMGPSPoint;
        this.mAngle = build.angle;
        this.mSpeed = build.speed;
        this.mHigh = build.high;
        this.mSatelliteNum = build.satelliteNum;
        this.mAlarmType = build.alarmType;
        this.mGpsTime = build.mGpsTime;
        this.mRMAlarmData = build.rmAlarmData;
        this.course = build.course;
        this.isHasAlarm = build.isHasAlarm;
        this.mAlarmName = build.mAlarmName;
        this.isOnLine = build.isOnLine;
        this.isOffLine = build.isOffLine;
        this.mVisibleChannel = build.mVisibleChannel;
        this.mGroupName = build.mGroupName;
        this.linkType = build.linkType;
    }

    /**
     * Leaves every field at its Java default (null, 0 or false), ready to be filled directly.
     */
    public RMGPSData() {
        super();
    }

    /**
     * Setters exist for only some fields, so rmAlarmData, angle, high, gPSStatus, satelliteNum,
     * isOnLine and isOffLine have to be set by assigning the public fields directly.
     */
    public static class RMGPSDataBuild implements Serializable {
        public String vehicleName;
        public String vehicleID;
        public RMGPSPoint rMGPSPoint;
        public float speed;
        public String mGpsTime;
        public RMAlarmData rmAlarmData;
        public int angle;
        public int high;
        public int gPSStatus;
        public int satelliteNum;
        public int alarmType;
        public String mAlarmName;
        public int course;
        public boolean isHasAlarm;
        public boolean isOnLine;
        public boolean isOffLine;
        public int mVisibleChannel;
        public String mGroupName;
        public int linkType;


        public RMGPSDataBuild setVehicleName(String vehicleName) {
            this.vehicleName = vehicleName;
            return this;
        }

        public RMGPSDataBuild setVehicleID(String vehicleID) {
            this.vehicleID = vehicleID;
            return this;
        }

        public RMGPSDataBuild setRMGPSPoint(RMGPSPoint rMGPSPoint) {
            this.rMGPSPoint = rMGPSPoint;
            return this;
        }

        public RMGPSDataBuild setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public RMGPSDataBuild setAlarmType(int alarmType) {
            this.alarmType = alarmType;
            return this;
        }

        public RMGPSDataBuild setAlarmName(String mAlarmName) {
            this.mAlarmName = mAlarmName;
            return this;
        }

        public RMGPSDataBuild setGpsTime(String gpsTime) {
            this.mGpsTime = gpsTime;
            return this;
        }

        public RMGPSDataBuild setCourse(int mCourse) {
            this.course = mCourse;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be used inside a chain and must be
         * called as a separate statement.
         */
        public void setHasAlarm(boolean mHasAlarm) {
            this.isHasAlarm = mHasAlarm;
        }

        public RMGPSDataBuild setVisibleChannel(int mVisibleChannel) {
            this.mVisibleChannel = mVisibleChannel;
            return this;
        }

        public RMGPSDataBuild setLinkType(int linkType) {
            this.linkType = linkType;
            return this;
        }

        public RMGPSDataBuild setGroupName(String groupName) {
            this.mGroupName = groupName;
            return this;
        }

        /**
         * Can be called repeatedly; each call makes a new RMGPSData from the builder's current
         * values.
         */
        public RMGPSData build() {
            return new RMGPSData(this);
        }
    }
}
