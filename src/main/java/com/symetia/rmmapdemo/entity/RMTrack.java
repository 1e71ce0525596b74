/*
 * Describes one track for TrackInfoMap.addTrack and addRealTimeTrack: its id, name, vehicle image,
 * point list and drawing style. The style has two sets of values, one for the whole track and one
 * for the part already driven during playback, and each starts with a default until a setter
 * changes it. It is a plain mutable bean with no validation.
 */
package com.symetia.rmmapdemo.entity;

import java.util.List;

/**
 * 历史轨迹
 */
public class RMTrack {
    /**
     * The colors are ARGB ints: red has alpha 0xAA (170 of 255), so it is partly see-through, and
     * blue is fully opaque.
     */
    public static final int COLOR_RED = 0xAAFF0000;
    public static final int COLOR_BLUE = 0xFF0000FF;
    /**
     * 单线
     */
    public static final int LINETYPE_SINGLE = 1;
    /**
     * 双线
     */
    public static final int LINETYPE_DOUBLE = 2;
    /**
     * 轨迹id
     */
    private int trackID;
    /**
     * 轨迹颜色
     */
    private int trackColor = COLOR_BLUE;
    /**
     * 轨迹线型
     * 默认单线
     */
    private int trackLineType = LINETYPE_SINGLE;
    /**
     * 轨迹宽度
     */
    private int trackLineWidth = 10;
    /**
     * 回放轨迹线型
     */
    private int callbackLineType = LINETYPE_SINGLE;
    /**
     * 回放轨迹宽度
     */
    private int callbackLineWidth = 12;
    /**
     * 回放已行驶轨迹颜色
     */
    private int callbackLineColor = COLOR_RED;
    /**
     * 轨迹名称
     */
    private String trackName;
    /**
     * 图片url
     */
    private String vehicleImage;
    /**
     * 車輛點位集合
     */
    private List<RMGPSPoint> pointList;

    /**
     * Set only through setVehicleId and left out of toString.
     */
    private String mVehicleId;

    public int getCallbackLineType() {
        return callbackLineType;
    }

    public void setCallbackLineType(int callbackLineType) {
        this.callbackLineType = callbackLineType;
    }

    public int getCallbackLineWidth() {
        return callbackLineWidth;
    }

    public void setCallbackLineWidth(int callbackLineWidth) {
        this.callbackLineWidth = callbackLineWidth;
    }

    public int getCallbackLineColor() {
        return callbackLineColor;
    }

    public void setCallbackLineColor(int callbackLineColor) {
        this.callbackLineColor = callbackLineColor;
    }

    @Override
    public String toString() {
        // Adds the whole point list, so for a long track this string can become very large.
        return "RMTrack [trackID=" + trackID + ", trackColor="
                + trackColor + ", trackLineType=" + trackLineType
                + ", trackLineWidth=" + trackLineWidth
                + ", callbackLineType=" + callbackLineType
                + ", callbackLineWidth=" + callbackLineWidth
                + ", callbackLineColor=" + callbackLineColor
                + ", trackName=" + trackName
                + ", vehicleImage=" + vehicleImage
                + ", pointList=" + pointList + "]";
    }

    /**
     * @return 轨迹id
     */
    public int getTrackID() {
        return trackID;
    }

    /**
     * 設置軌迹ID
     *
     * @param trackID 軌迹ID
     */
    public void setTrackID(int trackID) {
        this.trackID = trackID;
    }

    /**
     * @return 軌迹颜色
     */
    public int getTrackColor() {
        return trackColor;
    }

    /**
     * @param trackColor 轨迹颜色
     */
    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }

    /**
     * @return 轨迹类型
     */
    public int getTrackLineType() {
        return trackLineType;
    }

    /**
     * @param trackLineType 轨迹类型
     */
    public void setTrackLineType(int trackLineType) {
        this.trackLineType = trackLineType;
    }

    /**
     * @return 軌迹名称
     */
    public String getTrackName() {
        return trackName;
    }

    /**
     * @param trackName 轨迹名称
     */
    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    /**
     * @return 車輛頭像
     */
    public String getVehicleImage() {
        return vehicleImage;
    }

    /**
     * @param vehicleImage 车辆头像
     */
    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
    }

    /**
     * 获取轨迹点集合
     *
     * @return 轨迹数据
     */
    public List<RMGPSPoint> getPointList() {
        // Returns the stored list itself, not a copy, and null until setPointList is called.
        return pointList;
    }

    /**
     * 设置轨迹所有点数据
     *
     * @param pointList 轨迹数据
     */
    public void setPointList(List<RMGPSPoint> pointList) {
        // Keeps the caller's list reference, so any later change to that list changes this track
        // too.
        this.pointList = pointList;
    }

    /**
     * 宽度
     *
     * @return 轨迹宽度
     */
    public int getTrackLineWidth() {
        return trackLineWidth;
    }

    /**
     * 设置轨迹宽度
     *
     * @param trackLineWidth 轨迹宽度
     */
    public void setTrackLineWidth(int trackLineWidth) {
        this.trackLineWidth = trackLineWidth;
    }

    public void setVehicleId(String id) {
        this.mVehicleId = id;
    }

    public String getVehicleId() {
        return mVehicleId;
    }


}
