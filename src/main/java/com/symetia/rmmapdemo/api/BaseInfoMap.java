package com.symetia.rmmapdemo.api;

import android.view.View;

import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMMarkData;

import java.util.List;

/**
 * 地图的抽象基类
 * 派生类实现基类定义的方法
 */
public abstract class BaseInfoMap {
	/**
	 * 派生类的监听接口实例
	 */
	protected BaseInfoMap.OnBaseInfoListener onBaseInfoListener;

	/**
	 * 监听器接口，实现多态调用动作
	 */
	public interface OnBaseInfoListener {
		/**
		 * Receives a vehicle string and its point. Other methods here, such as
		 * removeVehicleFromMap and queryGPSDataByVehicleName, also identify vehicles by a String
		 * named vehicle.
		 */
		void onRefreshData(String vehicle, RMGPSPoint point);
	}

	/**
	 * 暴露给外部的监听器，实现多态调用动作
	 * 
	 * @param listener
	 */
	public void setOnBaseInfoListener(OnBaseInfoListener listener) {
		// There is only one listener slot: a later call replaces the earlier listener, and null
		// clears it. Subclasses must therefore null-check onBaseInfoListener before calling it.
		this.onBaseInfoListener = listener;
	}

	/**
	 * 添加车辆位置ICON标注
	 * 
	 */
	public abstract void addMarkIconToMap(View itemview, RMGPSData gpsData, boolean isClickAll);

	/**
	 * 添加车辆位置到地图
	 * 
	 */
	public abstract List<String> addVehicleGPSOnMap(List<RMGPSData> gpsData);

	/**
	 * 设置车辆地图中心
	 * 
	 */
	public abstract void setVehicleToMapCenter(String vehicle);

	/***
	 * 根据名称将标记踢出地图
	 * 
	 * @param vehicle
	 */
	public abstract void removeVehicleFromMap(String vehicle);

	/**
	 * 快速定位聚焦的标注，使其显示气泡
	 * 
	 * @param vehicle
	 */
	public abstract void peakInMap(String vehicle);

	/**
	 * 添加标记的ICON
	 * @param listMark
	 */
	public abstract void addMarkIconToMap(List<RMMarkData> listMark);

	/**
	 * 移除标记的ICON
	 * @param listID 要删除Mark的ID
	 */
	public abstract void removeMarkIconFromMap(List<Integer> listID);
	
	/**
	 * 在车辆在线状态下更新车辆位置
	 * 
	 * @param info
	 * @param gpsData
	 */
	public abstract void updateVehicleGPS(String info, RMGPSData gpsData);

	/**
	 * 批量更新车辆位置
	 * @param gpsDataList
	 */
	public abstract void updateVehicleGPS(List<RMGPSData> gpsDataList);

	/**
	 * 关闭infowindow
	 */
	public abstract void hideInfoWindow();

	/**
	 * 设置车辆状态
	 * 
	 * @param vehicle
	 * @param isOnline
	 */
	public abstract void lockVehicleByName(String vehicle, boolean isOnline);

	/**
	 * 删除车辆
	 * 
	 * @param vehicle
	 */
	public abstract void removeVehicle(String vehicle);

	/**
	 * 根据输入的车辆名称返回车辆的GPS信息
	 */
	public abstract RMGPSData queryGPSDataByVehicleName(String vehicle);

	/**
	 * 创建Overlay
	 * 
	 * @param overlayId
	 * @param title
	 * @param type
	 * @param point
	 */
	public abstract void addOverlay(String overlayId, String title, int type, RMGPSPoint point);

	/**
	 * 移除对应的标注Overlay
	 * 
	 * @param overlayId
	 */
	public abstract void removeOverlay(String overlayId);

	/**
	 * 自适应每辆车位置（地图调整会到合适的层级和中心点位置）
	 * 
	 */
	public abstract Object getBounds();

	/**
	 * 投影转换接口
	 */
	public abstract Object getProjection();

	/**
	 * 隐藏地图
	 */
	public abstract void hideMapView();

	/**
	 * 显示地图
	 */
	public abstract void showMapView();

	/**
	 * 获取地图的最小层级
	 * 
	 */
	public abstract float getMinZoomLevel();

	/**
	 * 获取地图的最大层级
	 * 
	 */
	public abstract float getMaxZoomLevel();

	/**
	 * 设置地图的层级
	 * 
	 */
	public abstract void setMapZoomLevel(float level);

	/**
	 * 获取地图层级
	 * 
	 */
	public abstract float getMapZoomLevel();

	/**
	 * 添加传感器跟随小圆点
	 * 
	 * @param isEnable
	 */
	public abstract void setMyLocationEnabled(boolean isEnable);

	/**
	 * One flag covers every user gesture at once; no per-gesture switch is declared here.
	 */
	public abstract void setAllGesturesEnabled(boolean isEnable);

	/**
	 * 显示infowindow
	 * 
	 * @param infoview
	 * @param point
	 */
	public abstract void showInfoWindow(View infoview, RMGPSPoint point);

	/**
	 * 设置地图类型，该地图参数为:普通地图 卫星地图
	 * 
	 * @param type
	 */
	public abstract void setMapDrawType(int type);

	/**
	 * 设置地图中心地址以及层级（初始化地图时调用）
	 * 
	 */
	public abstract void setMapCenter(double x, double y, float z);

	/**
	 * 得到当前地图的经纬度范围
	 */
	public abstract List<RMGPSPoint> getMapRange();

	/**
	 * 显示缩放控件
	 * @param isShow
	 */
	public abstract void showZoomControls(boolean isShow);

	/**
	 * 获取当前地图的中心位置的经纬度
	 */
	public abstract RMGPSPoint getMapCenter();
}
