package com.symetia.rmmapdemo.api;

import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;

/**
 * Track drawing and replay. Most operations take a groupId that selects the track they act on. The
 * listener fields stay null until set, so implementations must check them before calling.
 */
public abstract class TrackInfoMap {

    /**
     * 回放进度的回调
     */
    public TrackIndexCallBack callback;

    /**
     * 设置进度回调
     *
     * @param callBack 回调
     */
    public void setCallback(TrackIndexCallBack callBack) {
        // Replaces any earlier progress callback; null clears it.
        this.callback = callBack;
    }
    /**
     * 实时更新当前轨迹经过时间
     */
    public OnUpdateTrackTimeListener onUpdateTrackTimeListener;

    /**
     * 实时更新回调
     * @param onUpdateTrackTimeListener 回调
     */
    public void setOnUpdateTrackTimeListener(OnUpdateTrackTimeListener onUpdateTrackTimeListener) {
        this.onUpdateTrackTimeListener = onUpdateTrackTimeListener;
    }


    /**
     * Unlike the two public listener fields, this one is protected, so outside code can only set
     * it through setOnMarkerClickListener.
     */
    protected OnMyMarkerClickListener onMarkerClickListener;

    /**
     * 设置marker 点击监听
     * @param onMarkerClickListener 点击监听
     */
    public void setOnMarkerClickListener(OnMyMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }

    /**
     * Has a single method, so a lambda can be passed to setOnUpdateTrackTimeListener.
     */
    @FunctionalInterface
    public interface OnUpdateTrackTimeListener{
        /**
         * 更新轨迹时间
         * @param data 车辆信息
         */
        void onUpdateTrackTime(RMGPSData data);
    }
    /**
     * 添加实时轨迹
     * @param info 轨迹信息
     */
    public abstract void addRealTimeTrack(RMTrack info);
    /**
     * 添加实时轨迹数据
     * @param groupId 组id
     * @param rmgpsdata 实时数据
     */
    public abstract void addRealTimeRMGPSData(int groupId, RMGPSData rmgpsdata);
    /**
     * 从地图上清除当前实时跟踪轨迹线及偏航报警点
     * @param groupId 组id
     */
    public abstract void removeRealTimeTrack(int groupId);


    /**
     * 添加轨迹
     *
     *
     * @param info 	 info
     */
    public abstract void addTrack(RMTrack info);
    /**
     * 播放轨迹
     *
     *
     * @param groupId 组id
     * @param index 集合中的下标
     */
    public abstract void playTrack(int groupId, int index);
    /**
     * 设置轨迹中的进度
     *
     *
     * @param groupId 组id
     * @param index 下标
     */
    public abstract void setTrackProcess(int groupId, int index);

    //暫停
    /**
     *
     *
     * @param groupId 组id
     * @param isPause 是否暫停
     */
    public abstract void pause(int groupId, boolean isPause);

    //播放
    /**
     *
     *
     * @param groupId 组id
     */
    public abstract void play(int groupId);

    /**
     * seek
     *
     *
     * @param groupId 组id
     * @param isSeek isSeek
     */
    public abstract void seekTrack(int groupId,boolean isSeek);

    /**
     * 准备
     *
     *
     * @param groupId 组id
     * @param isPrepare isPrepare
     */
    public abstract void prepare(int groupId,boolean isPrepare);

    /**
     * 移除轨迹
     *
     *
     * @param groupId 组id
     */
    public abstract void removeTrack(int groupId);

    /**
     * 停止
     *
     *
     * @param groupId 组id
     */
    public abstract void stop(int groupId);

    /**
     * showOrHideTrack
     *
     *
     *
     * @param groupId  组id
     * @param isShow   isShow
     */
    public abstract void showOrHideTrack(int groupId,boolean isShow);

    /**
     * 设置速度
     *
     * @param trackId track id
     */
    public abstract void setSpeed(int trackId, int speed, boolean isPause);


    /**
     * 添加点位
     * @param location 坐标点位
     * @param markerId id 区分点位
     */
    public abstract void setMarker(RMGPSPoint location, int markerId);
}
