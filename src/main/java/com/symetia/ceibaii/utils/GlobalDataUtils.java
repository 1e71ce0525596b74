/*
 * Holds app-wide state in one eagerly created instance: the current and focused channel, the
 * map-enlarge flag, GPS points and data, the device id, per-channel stream-open tags, a checkbox
 * visibility flag and an HTTP flag. Callers share it through getInstance and read or write each
 * value with plain getters and setters, so a value one screen sets is the value every other caller
 * reads. recycle resets the channel, focus, enlarge and stream-tag state, but leaves the GPS data,
 * device id, checkbox and HTTP flags as they were.
 */
package com.symetia.ceibaii.utils;

import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import java.util.List;
import java.util.Map;

public class GlobalDataUtils {

    private int mCurrentChannel;//获取当前的通道号
    private boolean isEnlargeMap;
    private int focusChannel;

    private List<RMGPSPoint> rmgpsPointList;
    private String deviceId;
    private RMGPSData rmgpsData;
    private Map<Integer,Boolean> isOpenStreamTag;
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final GlobalDataUtils instance = new GlobalDataUtils();
    private boolean isShowCheckbox;
    public static int sBottomHeight =0;
    public boolean isUseHttp;

    /**
     * Private so the static instance is the only one: the map starts not enlarged, the checkbox
     * shown and HTTP in use.
     */
    private GlobalDataUtils(){
        isEnlargeMap = false;
        isShowCheckbox = true;
        isUseHttp = true;
    }

    public static GlobalDataUtils getInstance() {
        return instance;
    }

    public void setRmgpsPointList(List<RMGPSPoint> rmgpsPointList) {
        this.rmgpsPointList = rmgpsPointList;
    }

    public List<RMGPSPoint> getRmgpsPointList() {
        return rmgpsPointList;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setRmgpsData(RMGPSData rmgpsData) {
        this.rmgpsData = rmgpsData;
    }

    public RMGPSData getRmgpsData() {
        return rmgpsData;
    }

    public void setIsOpenStreamTag(Map<Integer, Boolean> isOpenStreamTag) {
        this.isOpenStreamTag = isOpenStreamTag;
    }

    public Map<Integer, Boolean> getIsOpenStreamTag() {
        return isOpenStreamTag;
    }

    public int getCurrentChannel() {
        return mCurrentChannel;
    }

    public void setCurrentChannel(int mCurrentChannel) {
        this.mCurrentChannel = mCurrentChannel;
    }

    public void setFocusChannel(int focusChannel) {
        this.focusChannel = focusChannel;
    }
    public int getFocusChannel() {
        return focusChannel;
    }

    public void setEnlargeMap(boolean enlargeMap) {
        isEnlargeMap = enlargeMap;
    }
    public boolean isEnlargeMap() {
        return isEnlargeMap;
    }

    /**
     * Channels return to 0 and the stream-tag map to null, so getIsOpenStreamTag callers must
     * handle null after this.
     */
    public void recycle() {
        isOpenStreamTag = null;
        mCurrentChannel = 0;
        focusChannel = 0;
        isEnlargeMap = false;
    }

    public boolean isShowCheckbox() {
        return isShowCheckbox;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        isShowCheckbox = showCheckbox;
    }
}
