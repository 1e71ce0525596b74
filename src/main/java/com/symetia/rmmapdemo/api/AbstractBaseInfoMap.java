package com.symetia.rmmapdemo.api;

import android.view.View;

import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMMarkData;

import java.util.List;

/**
 * 基本信息地圖
 */
public abstract class AbstractBaseInfoMap {


    /**
     * Holds the refresh callback. It stays null until setOnBaseInfoListener is called, so
     * subclasses must check for null before calling onRefreshData.
     */
    protected OnBaseInfoListener onBaseInfoListener;

    /**
     * Replaces any earlier listener; passing null clears it, and later refreshes then go
     * unreported.
     */
    public void setOnBaseInfoListener(OnBaseInfoListener onBaseInfoListener) {
        this.onBaseInfoListener = onBaseInfoListener;
    }



    /**
     * Has a single method, so a lambda or method reference can be passed to setOnBaseInfoListener.
     */
    @FunctionalInterface
    public interface OnBaseInfoListener {
        /**
         * 刷新
         * @param vehicleId 車輛id
         * @param position 坐標位置
         */
        void onRefreshData(String vehicleId, RMGPSPoint position);
    }




    /**
     * 顯示地圖視圖
     */
    public abstract void showMapView();


    /**
     * 隱藏地圖視圖
     */
    public abstract void hideMapView();

    /**
     * 是否顯示縮放控件
     * @param isShow true 顯示 false 不顯示
     */
    public abstract void showZoomControls(boolean isShow);


    /**
     * 更新車輛定位
     * @param vehicleMark 車輛標識
     * @param gpsData 構造RMGPSData 可獲取
     */
    public abstract void updateVehicleGPS(String vehicleMark, RMGPSData gpsData);


    /**
     * 设置地图中心
     * @param latitude 纬度
     * @param longitude 经度
     * @param zoomLevel 比例尺
     */
    public abstract void setMapCenter(double latitude, double longitude, float zoomLevel);


    /**
     * 地图显示状态
     * @param mapType 地图类型
     */
    public abstract void setMapDrawType(int mapType);


    /**
     * 更新顯示車輛
     * @param vehicleGPSList 車輛列表
     */
    public abstract void updateVehicleGPS(List<RMGPSData> vehicleGPSList);


    /**
     * 更新車輛列表
     * @param vehicleGPSList 車輛list
     */
    public abstract void addVehicleGPSOnMap(List<RMGPSData> vehicleGPSList);


    /**
     * 根据车牌号查询RMGPSData信息
     */
    public abstract RMGPSData queryGPSDataByVehicleName(String vehicleName);

    /**
     * 根据条件进行车辆锁定
     * @param vehicleName 车牌号
     * @param isLock 是否被锁定
     */
    public abstract void lockVehicleByName(String vehicleName, boolean isLock);

    /**
     * 设置车辆为地图中心
     * @param vehicleId 車輛id
     */
    public abstract void setVehicleToMapCenter(String vehicleId);


    /**
     * 比例尺
     * @param zoomLevel 比例尺
     */
    public abstract void setMapZoomLevel(float zoomLevel);


    /**
     * 获取当前比例尺
     */
    public abstract float getMapZoomLevel();

    /**
     * 获取最小比例尺
     */
    public abstract float getMinZoomLevel();

    /**
     * 获取最大比例尺
     * @return 最大比例尺
     */
    public abstract float getMaxZoomLevel();

    /**
     * 获取地图中心坐标
     * @return 坐标点
     */
    public abstract RMGPSPoint getMapCenter();


    /**
     * 获取地图坐标系统类
     * @return 坐标系统
     */
    public abstract Object getProjection();

    /**
     * 获取地图界面
     * @return 地图界面
     */
    public abstract Object getBounds();

    /**
     * 获取地图可视范围内的最大矩形边界地理坐标
     * @return 地图可视范围
     */
    public abstract List<RMGPSPoint> getMapRange();


    /**
     * 设置所有手势开启状态
     * @param isEnable false 禁用所有手势 true 不禁用
     */
    public abstract void setAllGesturesEnabled(boolean isEnable);


    /**
     * 刪除车辆
     * @param vehicleId 车牌号
     */
    public abstract void removeVehicle(String vehicleId);


    /**
     * Takes the same vehicle id string as removeVehicle. How the two differ on the map is decided
     * by each subclass.
     */
    public abstract void removeVehicleFromMap(String vehicleId);

    public abstract void peakInMap(String vehicleId);


    /**
     * 添加圖標
     * @param markDataList 集合
     */
    public abstract void addMarkIconToMap(List<RMMarkData> markDataList);

    /**
     * 删除圖標
     * @param typeList 刪除圖標
     */
    public abstract void removeMarkIconFromMap(List<Integer> typeList);


    /**
     * 添加覆盖物
     *
     */
    public abstract void addOverlay(String kayItem, String id, int iconResId, RMGPSPoint markPoint);


    /**
     * 刪除覆盖物
     * @param kayItem key
     */
    public abstract void removeOverlay(String kayItem);


    /**
     * 详情弹框
     * @param infoView 详情view
     * @param markPoint 点击点位信息
     */
    public abstract void showInfoWindow(View infoView, RMGPSPoint markPoint);


    /**
     * 隐藏详情弹框
     */
    public abstract void hideInfoWindow();


    /**
     * 添加定位圖標
     * @param marker marker
     * @param location 位置
     * @param isFullWindow 是否全屏
     */
    public abstract void addMarkIconToMap(View marker, RMGPSData location, boolean isFullWindow);


    /**
     * 设置是否显示我的位置圖標
     * @param isVisible 是否可見
     */
    public abstract void setMyLocationEnabled(boolean isVisible);


}
