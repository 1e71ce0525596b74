/*
 * Draws recorded vehicle tracks on a Google map as polylines and replays them by moving one
 * vehicle marker along the points while drawing the travelled part on top. addTrack stores a track
 * and draws its full line; prepare rebuilds the point lists for one track and places the marker,
 * so it must run before play. Playback advances the shared index either on a Timer in GPS-only
 * mode (timer thread, then nativePlay() and addOverlayOptions() on the UI thread) or by time
 * through seekTrack(), which jumps to the point nearest a given second. The static TRACK_STATE
 * gates drawing and blocks removing or hiding tracks during playback, and each moved point is
 * published to the base map util's per-vehicle data and marker maps.
 */
package com.symetia.googlemapsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.symetia.rmmapdemo.api.TrackInfoMap;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.symetia.rmmapdemo.utils.MapUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轨迹回放
 */
public class TrackMapGoogleUtil extends TrackInfoMap {
    private final String TAG =TrackMapGoogleUtil.class.getSimpleName();
    private static final int TRACK_STATE_PLAY = 1;
    private static final int TRACK_STATE_PAUSE = 2;
    private static final int TRACK_STATE_STOP = 3;
    /**
     * Static, so every instance of this class shares one playback state. It starts as STOP, which
     * lets removeTrack and showOrHideTrack work before any playback.
     */
    private static int TRACK_STATE = TRACK_STATE_STOP;
    /**
     * Created on the constructing thread's looper. stop() and setTrackProcess() post their overlay
     * changes through it, so those changes run after the calling method returns.
     */
    private final Handler mHandler = new Handler();
    private final Context mContext;
    /**
     * 存储所有轨迹的HashMap
     */
    private final HashMap<Integer,RMTrack> rmTrackMap = new HashMap<>();
    /**
     * 存储所有轨迹的绘制覆盖物
     */
    private final HashMap<Integer, Polyline> trackPolylineMap = new HashMap<>();
    /**
     * 轨迹是否显示的HashMap
     */
    public HashMap<Integer,Boolean> trackIsShowMap = new HashMap<>();
    /**
     * Stays -1 until prepare() selects a track.
     */
    private int mTrackID  = -1;
    /**
     * 轨迹点集合的轨迹点索引
     */
    private int index = 0;
    /**
     * 轨迹播放时间间隔（毫秒）
     */
    private int speed = 1000;
    /**
     * 轨迹播放时间定时器
     */
    private Timer mTimer;
    /**
     * 轨迹播放task
     */
    private TimerTask mTimerTask;
    private final GoogleMapView mGoogleMapView;
    private final GoogleMap mGoogleMap;
    /**
     * Rebuilt from the track name and a point's direction each time the marker icon changes.
     */
    private BitmapDescriptor mIconDescriptor = null;
     private Marker marker = null;
    private final BaseMapGoogleUtil mBaseInfoMap;
    /**
     * setMapCenter() moves the camera only while this holds. addOverlayOptions() also moves the
     * marker only while it holds. stop() sets it to false, and nothing here sets it back.
     */
    private boolean isCenter = true;
    /**
     * Points of the current track. addTrack, prepare and minGpsIndex reassign it.
     */
    private List<RMGPSPoint> mRmgpsPoints;
    private boolean isOnlyGps;
    /**
     * Positions of the prepared track. Entry i matches point i of mRmgpsPoints and mRmgpsDataList,
     * and index points into all three.
     */
    private final List<LatLng> mLatLngList = new ArrayList<>();
    private String mRmTrackName;
    /**
     * switchLatlng appends to this list and prepare clears it. addTrack does not clear it, so
     * after several addTrack calls it holds the data of every added track, in order.
     */
    private final List<RMGPSData> mRmgpsDataList;
    /**
     * Segments drawn during playback over the full track line. seekTrack, stop and setTrackProcess
     * remove and clear them.
     */
    private final ArrayList<Polyline> callbackOverlays = new ArrayList<>();
    /**
     * Minimum gap in milliseconds between two drawn ticks in the timer-driven nativePlay().
     */
    private static final long DELAY_TIME = 200;
    private String mVehicleId;
    /**
     * Time of the last tick that drew a segment.
     */
    private long mStartTime = System.currentTimeMillis();
    /**
     * Last pause state that seekTrack() or nativePlay(int, boolean) applied, so pause() runs only
     * when that state changes.
     */
    private boolean lastAppliedPause = false;


    /**
     * mContext must be an Activity, because many methods cast it to run work on the UI thread and
     * to build marker icons.
     */
    TrackMapGoogleUtil(Context context, GoogleMapView googleMapView) {
        mContext = context;
        mGoogleMapView = googleMapView;
        mGoogleMap = mGoogleMapView.getGoogleMap();
        mBaseInfoMap = (BaseMapGoogleUtil) mGoogleMapView.getBaseInfoMapUtil();
        mRmgpsDataList = new ArrayList<>();
    }

    /**
     * 添加实时回放轨迹
     * 添加一条新的轨迹
     * @param rmTrack
     */
    @Override
    public void addRealTimeTrack(RMTrack rmTrack) {

    }

    /**
     * 移除实时回放轨迹
     *
     * @param trackID 移除的的轨迹轨迹ID
     */
    @Override
    public void removeRealTimeTrack(int trackID) {

    }

    /**
     * 添加实时回放轨迹的同时添加实时数据源，按照自定义的线条添加轨迹点
     * @param trackID
     * @param rmGpsData
     */
    @Override
    public void addRealTimeRMGPSData(int trackID, RMGPSData rmGpsData) {

    }

    /**
     * 添加回放轨迹
     * 通过轨迹对象 轨迹数据集合
     *
     * @param rmTrack 添加的轨迹对象
     */
    @Override
    public void addTrack(RMTrack rmTrack) {
        // Null or empty tracks are ignored, and so is any track whose ID was already added.
        if (rmTrack == null || rmTrack.getPointList().isEmpty()) return;
        if (rmTrackMap.get(rmTrack.getTrackID()) != null) return;
        // The name and vehicle ID are set before switchLatlng, because that method copies them
        // into each RMGPSData it builds.
        mRmTrackName = rmTrack.getTrackName();
        mVehicleId = rmTrack.getVehicleId();
        mRmgpsPoints = rmTrack.getPointList();
        List<LatLng> latLngList = switchLatlng(rmTrack.getPointList());
        if (latLngList == null) {
            return;
        }
        // The track is stored only after conversion succeeds.
        rmTrackMap.put(rmTrack.getTrackID(), rmTrack);
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(rmTrack.getTrackLineType())
                .color(rmTrack.getTrackColor())
                .addAll(latLngList);
        ((Activity) mContext).runOnUiThread(()->{
            // runOnUiThread runs at once on the UI thread and posts otherwise. From another
            // thread, the trackPolylineMap entry appears only when the posted block runs.
            Polyline polyline = mGoogleMap.addPolyline(polylineOptions);
            trackPolylineMap.put(rmTrack.getTrackID(), polyline);
        });
        // Centers the map on the first point, and only while isCenter holds.
        setMapCenter(latLngList.get(0));


    }

    /**
     * 添加标记点，点击地图时回调点击位置
     *
     * @param rmGpsPoint 标记点位置
     * @param resId      图标资源ID
     */
    @Override
    public void setMarker(RMGPSPoint rmGpsPoint, int resId) {
        // The marker is added and never kept, so nothing here removes it later.
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(resId);
        LatLng latLng = new LatLng(rmGpsPoint.latitude, rmGpsPoint.longitude);
        MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(descriptor);
        mGoogleMap.addMarker(markerOption);
        // Replaces any earlier map click listener. Each tap reports the tapped position wrapped in
        // a new RMGPSData, not the marker's position.
        mGoogleMap.setOnMapClickListener(clickLatLng -> {
            if (onMarkerClickListener == null) return;
            RMGPSData rmGpsData = new RMGPSData();
            rmGpsData.mRMGPSPoint = new RMGPSPoint(clickLatLng.latitude, clickLatLng.longitude);
            onMarkerClickListener.onMyMarkerClick(rmGpsData);
        });
    }


    /**
     * 将RMPOINT 类型　集合转换为 LatLng 类型集合
     *
     * @return List<LatLng> 对象
     */
    private List<LatLng> switchLatlng(List<RMGPSPoint> list) {
        // Returns null only for a null list. For each point it also appends one RMGPSData to
        // mRmgpsDataList, built from the current mRmTrackName and mVehicleId.
        if (list == null) return null;
        List<LatLng> latlnglst = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            RMGPSPoint rmGpsPoint = list.get(i);
            latlnglst.add(new LatLng(rmGpsPoint.latitude, rmGpsPoint.longitude));
            RMGPSData rmGpsData = new RMGPSData.RMGPSDataBuild()
                    .setVehicleName(mRmTrackName)
                    .setGpsTime(rmGpsPoint.getGpsTime())
                    .setVehicleID(mVehicleId)
                    .setRMGPSPoint(rmGpsPoint)
                    .setSpeed(rmGpsPoint.speed)
                    .build();
            mRmgpsDataList.add(rmGpsData);
        }
        return latlnglst;
    }

    /**
     * 移除回放轨迹
     * @param trackID 移除的轨迹航迹ID
     */
    @Override
    public void removeTrack(int trackID) {
        // Tracks can only be removed while playback is stopped.
        if (TRACK_STATE != TRACK_STATE_STOP) return;

        if (trackPolylineMap.get(trackID) != null) {
            trackPolylineMap.get(trackID).remove();
            trackPolylineMap.remove(trackID);
        }
        if (rmTrackMap.get(trackID) != null) {
            rmTrackMap.remove(trackID);
        }
    }

    /**
     * 显示或隐藏轨迹
     * @param trackID - 需要显示或隐藏的轨迹的航迹ID
     * @param isShow - 是否显示
     */
    @Override
    public void showOrHideTrack(int trackID, boolean isShow) {
        // Visibility changes are ignored unless playback is stopped.
        if (TRACK_STATE != TRACK_STATE_STOP) return;

        if (trackPolylineMap.get(trackID) != null) {
            trackPolylineMap.get(trackID).setVisible(isShow);
        }
    }

    /**
     * 准备播放轨迹
     *
     * @param isOnlyGps 是否仅播放
     */
    @Override
    public void prepare(int trackID, boolean isOnlyGps) {
        mTrackID = trackID;
        this.isOnlyGps = isOnlyGps;
        // mLatLngList and mRmgpsDataList are rebuilt from this track's points, so positions in
        // them line up with the track's point list and with index.
        if (rmTrackMap.containsKey(mTrackID) && rmTrackMap.get(mTrackID).getPointList() != null) {
            // Both lists are cleared first so that their positions restart at 0 for this track.
            mLatLngList.clear();
            mRmTrackName = rmTrackMap.get(mTrackID).getTrackName();
            mVehicleId = rmTrackMap.get(mTrackID).getVehicleId();
            mRmgpsPoints = rmTrackMap.get(mTrackID).getPointList();
            mRmgpsDataList.clear();
            // The returned list is dropped. Only the side effect of refilling mRmgpsDataList is
            // used here.
            switchLatlng(mRmgpsPoints);
            for (RMGPSPoint point : rmTrackMap.get(mTrackID).getPointList()) {
                mLatLngList.add(new LatLng(point.latitude, point.longitude));
            }
            // The first point's direction sets the starting heading of the marker icon.
            RMGPSPoint rmGpsPoint = rmTrackMap.get(mTrackID).getPointList().get(0);

            mIconDescriptor = BitmapDescriptorFactory
                    .fromBitmap(convertViewToBitmap(
                            MapUtils.getBitMap(
                                    (Activity) mContext,
                                    mRmTrackName,
                                    100 * rmGpsPoint.direction,
                                    1)));


            LatLng latLng = new LatLng(mLatLngList.get(0).latitude, mLatLngList.get(0).longitude);
                // The anchor places the icon's horizontal center, three quarters of the way down
                // the icon, on the point. zIndex 4 draws the marker above overlays with lower z.
                MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(mIconDescriptor).zIndex(4)
                        .anchor(0.5f, 0.75f);
            // The old marker is removed so that only one playback marker stays on the map.
            if (marker != null) {
                marker.remove();
            }
            marker = mGoogleMap.addMarker(markerOption);
            // Publishes the first point's data and the new marker under the vehicle ID. Later
            // ticks in addOverlayOptions overwrite these entries.
            mBaseInfoMap.allSourceDataHashMap.put(mVehicleId, mRmgpsDataList.get(0));
            mBaseInfoMap.allVehicleNameMarker.put(mVehicleId, marker);
        }

    }

    /**
     * 播放轨迹
     *
     */
    @Override
    public void play(int seconds) {
        // GPS-only mode ticks through the timer. The first tick comes one interval (speed ms)
        // after this call, then one every speed ms.
        TRACK_STATE = TRACK_STATE_PLAY;
        if (isOnlyGps) {
            resetTimer();
            mTimer.schedule(mTimerTask, speed, speed);
        } else {
            // Called from the playback callback's thread; the overlays are changed on the UI thread.
            ((Activity) mContext).runOnUiThread(() -> seekTrack(seconds, false));
        }
    }
    /**
     * 定位指定时间轨迹
     *
     * @Param second -秒数
     * @param isPause 是否暂停
     */
    @Override
    public void seekTrack(int second, boolean isPause) {
        // Every segment drawn so far is removed. The path up to the nearest point is redrawn as
        // one polyline.
        if (!callbackOverlays.isEmpty()) {
            for (Polyline polyline : callbackOverlays) {
                polyline.remove();
            }
        }
        callbackOverlays.clear();
        // For example, with point times 0, 10 and 20 and second 12, this returns 1.
        int minGpsIndex = minGpsIndex(second);
        // At or past the last point, playback is paused once; later calls return early until
        // lastAppliedPause is cleared.
        if ((minGpsIndex + 1) >= mLatLngList.size()) {
            if (lastAppliedPause) return;
            lastAppliedPause = true;
            pause(mTrackID, true);
            return;
        }
        // A change of isPause is applied once and remembered, so repeated seeks with the same flag
        // do not call pause() again.
        if (lastAppliedPause != isPause) {
            pause(mTrackID, isPause);
            lastAppliedPause = isPause;
        }
        List<LatLng> subLatLngList = new ArrayList<>();

        // Inclusive bound: minGpsIndex 3 gives points 0 to 3, four positions.
        for (int i = 0; i <= minGpsIndex; i++) {
            subLatLngList.add(mLatLngList.get(i));
        }
       // A polyline needs at least two points. The options are built on an io thread and added on
       // the main thread, so the new polyline joins callbackOverlays only after this method
       // returns.
       if (subLatLngList.size() >= 2) {
           Observable.fromCallable(()->{
               PolylineOptions polylineOptions = new PolylineOptions();
               polylineOptions.addAll(subLatLngList);
               return polylineOptions;
           }).subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(options->{
                       Polyline polyline = mGoogleMap.addPolyline(options);
                       callbackOverlays.add(polyline);
                   });
          }
          // When index jumps, second snaps to that point's time, so the indexTime == seconds test
          // in nativePlay passes. In the 0/10/20 example, with index 0, index becomes 1 and second
          // becomes 10.
          if (index != minGpsIndex) {
              index = minGpsIndex;
              second = mRmgpsPoints.get(index).getSecondTime();
          }
          // Draws the next segment from the updated index, or pauses.
          nativePlay(second, isPause);
    }

    /**
     * 查找时间最接近指定秒数的轨迹点索引
     */
    private int minGpsIndex(int seconds) {
        // Scans forward and stops at the first point farther from seconds than the one before it,
        // which assumes times only rise. Returns 0 when there is no track or no points.
        if (rmTrackMap.get(mTrackID) == null) return 0;
        mRmgpsPoints = rmTrackMap.get(mTrackID).getPointList();
        if ((mRmgpsPoints == null) || (mRmgpsPoints.size() == 0))
            return 0;
        int index = 0;
        int lastGpsPointInterval = 0;
        int gpsPointInterval = mRmgpsPoints.get(0).getSecondTime();
        for (int i = 1; i < mRmgpsPoints.size(); i++) {
            lastGpsPointInterval = gpsPointInterval;
            gpsPointInterval = mRmgpsPoints.get(i).getSecondTime();
            // On a tie the scan moves on, so seconds 5 between times 0 and 10 gives index 1.
            if ((Math.abs(gpsPointInterval - seconds) > Math.abs(lastGpsPointInterval - seconds))) {
                index = i - 1;
                break;
            } else {
                index = i;
            }
        }
        return index;
    }
    /**
     * 初始化定时器
     */
    private void resetTimer() {
        // A cancelled Timer cannot schedule again, so a new Timer and TimerTask are made each
        // time. The task runs on the timer thread and posts nativePlay() to the UI thread.
        freeTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(TrackMapGoogleUtil.this::nativePlay);
            }

        };
    }


    /**
     * 释放定时器
     */
    private void freeTimer() {
        // Cancels the timer and its task and drops both references. It is safe to call when
        // neither exists.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
    /**
     * 按时间间隔绘制覆盖物
     */
    private void nativePlay() {
        // Posted to the UI thread by the timer task, so drawing and index changes share one thread.
        if (TRACK_STATE == TRACK_STATE_PLAY) {
            // At the last point, playback pauses, which also frees the timer.
            if ((index + 1) >= mLatLngList.size()) {
                pause(mTrackID, true);
                return;
            }
            final long currentTimeMillis = System.currentTimeMillis();
            Log.d(TAG, "index ==  "  + index + ", mRmgpsPoints.size() - 1 == " + (mRmgpsPoints.size() - 1) );
            // A tick drawn less than DELAY_TIME after the last drawn one still advances index
            // without drawing or calling back. At the second-to-last point it always draws, so the
            // final segment appears.
            if ((currentTimeMillis - mStartTime) >= DELAY_TIME || index == (mRmgpsPoints.size() - 2)) {
                ((Activity) mContext).runOnUiThread(this::addOverlayOptions);
                // Runs after addOverlayOptions. runOnUiThread runs that method at once here,
                // because this code is already on the UI thread.
                updateTrackTime();
                Log.d(TAG, "mRmgpsPoints size is " + mRmgpsPoints.size());
                if (callback != null) {
                    // The callback receives index before it is incremented, which is the start
                    // point of the segment just drawn.
                    callback.callback(index);
                }
                mStartTime = currentTimeMillis;
            }
            // Advances one point per tick, whether or not the tick drew.
            index++;
        }
    }

    /**
     * Reports the next point's data (index + 1). The check at 406 keeps that position inside the
     * prepared lists.
     */
    private void updateTrackTime() {
        if (onUpdateTrackTimeListener != null && mRmgpsDataList.size() > 0) {
            RMGPSData rmGpsData = mRmgpsDataList.get(index + 1);
            onUpdateTrackTimeListener.onUpdateTrackTime(rmGpsData);

        }
    }

    /**
     * 添加覆盖物绘制轨迹以及表钵标志
     */
    private void addOverlayOptions() {
        // A pause or stop that lands before this posted call runs cancels the drawing.
        if (TRACK_STATE != TRACK_STATE_PLAY) return;

        // With 5 points, index runs up to 3 here, so the last segment drawn ends at point 4.
        if ((index < (mLatLngList.size() - 1)) && (index < (mRmgpsPoints.size() - 1))) {

            // The segment runs from point index to point index + 1.
            ArrayList<LatLng> latlnglst = new ArrayList<>();
            latlnglst.add(mLatLngList.get(index));
            latlnglst.add(mLatLngList.get(index + 1));
            PolylineOptions polylineOptions = new PolylineOptions()
                    /* define the polyLine width */
                    .width(5)
                    /* define the polyLine color */
                    .color(0xaaff0000)
                    .addAll(latlnglst);
            polylineOptions.addAll(latlnglst);
            Polyline polyline = mGoogleMap.addPolyline(polylineOptions);
            callbackOverlays.add(polyline);
            if (mRmgpsPoints.size()==0) {
                return;
            }
            // The icon turns to the direction of the segment's start point.
            RMGPSPoint rmGpsPoint = mRmgpsPoints.get(index);

            mIconDescriptor = BitmapDescriptorFactory
                    .fromBitmap(convertViewToBitmap(
                            MapUtils.getBitMap(
                                    (Activity) mContext,
                                    mRmTrackName,
                                    100 * rmGpsPoint.direction,
                                    1)));

            // The camera and the marker follow the segment's end point only while isCenter holds.
            if (isCenter) {
                setMapCenter(latlnglst.get(1));
                if (mIconDescriptor != null && marker != null) {
                    marker.setIcon(mIconDescriptor);
                    marker.setPosition(latlnglst.get(1));
                }
            }
            // Publishes the data of the segment's start point, both to the listener and to the
            // base map util.
            if (mRmgpsDataList.size() > 0) {
                if (onUpdateTrackTimeListener != null) {
                    onUpdateTrackTimeListener.onUpdateTrackTime(mRmgpsDataList.get(index));
                }
                mBaseInfoMap.allSourceDataHashMap.put(mVehicleId, mRmgpsDataList.get(index));
            }
            mBaseInfoMap.allVehicleNameMarker.put(mVehicleId, marker);
        }
    }

    /**
     * 按时间绘制覆盖物
     */
    private void nativePlay(int seconds, boolean isPause) {
        // Draws only when not paused and a next point exists. Otherwise it pauses, which also
        // covers reaching the end.
        if ((index + 1) < mLatLngList.size() && !isPause) {
            if (lastAppliedPause != isPause) {
                pause(mTrackID,isPause);
                lastAppliedPause = isPause;
            }

            // indexTime is compared with seconds, and lastTime is the last point's time. A segment
            // is drawn when seconds equals the current point's time or is still before the last
            // point's time.
            int indexTime = mRmgpsPoints.get(index).getSecondTime();
            int lastTime = mRmgpsPoints.get(mRmgpsPoints.size() - 1).getSecondTime();
            if (indexTime == seconds ||  seconds < lastTime) {
                ((Activity) mContext).runOnUiThread(this::addOverlayOptions);
                index++;
            }
        } else {
            pause(mTrackID,true);
        }
    }

    /**
     * 暂停轨迹
     * @Param trackID - 暂停或继续轨迹的航迹ID
     * @param isPause - 暂停或继续
     */
    @Override
    public void pause(int trackID, boolean isPause) {
        // Pausing frees the timer, so no ticks run while paused.
        if (isPause) {
            TRACK_STATE=TRACK_STATE_PAUSE;
            freeTimer();
        } else {
            TRACK_STATE=TRACK_STATE_PLAY;
            // In GPS-only mode, resuming waits one full interval before the first tick. Otherwise
            // seekTrack() drives playback and no timer is started.
            if (isOnlyGps) {
                resetTimer();
                mTimer.schedule(mTimerTask, speed, speed);
            }
        }
    }

    /**
     * 设置速度
     * @Param trackID - 轨迹ID
     * @param speed   播放时间间隔（毫秒）
     * @param isPause 暂停状态
     */
    @Override
    public void setSpeed(int trackID, int speed, boolean isPause) {

        // At the last point, changing speed only pauses.
        if ((index + 1) >= mLatLngList.size()) {
            pause(mTrackID,true);
            return;
        }
        // The timer is reset even when stopped, but it is only scheduled in GPS-only playback while
        // playing or paused; otherwise seekTrack() drives playback. The new interval applies at
        // once, with no delay.
        resetTimer();//取消定时任务
        if (TRACK_STATE != TRACK_STATE_STOP) {
            // The interval is stored only when not stopped. stop() resets it to 1000 ms.
            this.speed = speed;
            if (isOnlyGps) mTimer.schedule(mTimerTask, 0, speed);//新加定时任务
        }
    }

    @Override
    public void stop(int trackID) {
        // Returns index, speed, state and overlays to their starting values. The marker and the
        // segments are removed later through mHandler.
        freeTimer();
        index=0;
        speed=1000;
        if (!callbackOverlays.isEmpty()) {
            for (Polyline polyline :
                    callbackOverlays) {
                // Each removal is posted, but the list is cleared at once below.
                mHandler.post(polyline::remove);
            }
        }
        // After a stop the camera no longer follows, and addOverlayOptions no longer moves the
        // marker.
        isCenter = false;
        callbackOverlays.clear();
        TRACK_STATE = TRACK_STATE_STOP;
        mIconDescriptor = null;
        if (marker != null) {
            // marker is set to null only when the posted block runs, so until then it still refers
            // to the old marker.
            mHandler.post(()->{
                marker.remove();
                marker = null;
            });
        }
    }

    /**
     * 设置指定轨迹进度
     * @param trackID  - 轨迹ID
     * @param progress - 进度
     */
    @Override
    public void setTrackProcess(int trackID, int progress) {
        // Ignored while stopped. The change runs on mHandler's thread, with the state set to PAUSE
        // while overlays and index are changed, and set to PLAY afterwards.
        if (TRACK_STATE != TRACK_STATE_STOP) {
            mHandler.post(()->{
                TRACK_STATE=TRACK_STATE_PAUSE;
                // Progress equal to the point count draws from index to the end and leaves index
                // at the second-to-last point.
                if (progress==mLatLngList.size()){
                    List<LatLng> list = mLatLngList.subList(index, mLatLngList.size() );
                    index=mLatLngList.size()-2;
                    PolylineOptions polylineOptions = new PolylineOptions()
                            .width(rmTrackMap.get(trackID).getCallbackLineWidth())//设置线条宽度
                            .color(rmTrackMap.get(trackID).getCallbackLineColor())  //设置线条颜色
                            .addAll(list);
                    Polyline callbackOverlay=mGoogleMapView.getGoogleMap().addPolyline(polylineOptions);
                    callbackOverlays.add(callbackOverlay);
                }
                else if (progress==0){//重置
                    // Progress 0 resets to the start and removes all drawn segments.
                    index=0;
                    for (int i = 0; i < callbackOverlays.size(); i++) {
                        callbackOverlays.get(i).remove();
                    }
                    callbackOverlays.clear();
                }else {
                    // For example, progress 5 draws points 0 to 4 and sets index to 4. At most two
                    // points draw nothing.
                    List<LatLng> list = mLatLngList.subList(0, progress);
                    if (list.size() > 2) {
                        PolylineOptions polylineOptions = new PolylineOptions()
                                .width(rmTrackMap.get(trackID).getCallbackLineWidth())//设置线条宽度
                                .color(rmTrackMap.get(trackID).getCallbackLineColor())  //设置线条颜色
                                .addAll(list);
                        Polyline callbackOverlay = mGoogleMapView.getGoogleMap().addPolyline(polylineOptions);
                        callbackOverlays.add(callbackOverlay);
                    }
                    index = progress - 1;
                }
                TRACK_STATE=TRACK_STATE_PLAY;
            });
        }

    }

    /**
     * 播放轨迹
     * @param trackID
     * @param index 点开始播放
     */
   @Override
    public void playTrack(int trackID,int index){
       // The parameter index shadows the field, so the playback index is not changed here.
       ArrayList<LatLng> latlnglst = new ArrayList<>();
       if (index + 1 >= mLatLngList.size()) {
           return;
       }
        if (mLatLngList.size() == 0) {
            if (!rmTrackMap.containsKey(trackID)) {
                return;
            }
            if (rmTrackMap.get(trackID).getPointList() == null) {
                return;
            }
            mLatLngList.clear();
            for (RMGPSPoint mgpsPoint : rmTrackMap.get(trackID).getPointList()) {
                mLatLngList.add(new LatLng(mgpsPoint.latitude, mgpsPoint.longitude));
            }

            mIconDescriptor = BitmapDescriptorFactory
                    .fromBitmap(convertViewToBitmap(
                            MapUtils.getBitMap(
                                    (Activity) mContext,
                                    mRmTrackName,
                                    0,
                                    1)));

            setMapCenter(latlnglst.get(1));
            if (mIconDescriptor != null && marker != null) {
                marker.setIcon(mIconDescriptor);
                marker.setPosition(latlnglst.get(1));
            }
        }



       // The segment from the given point to the next one is drawn in the same style as during
       // timer playback.
       latlnglst.add(mLatLngList.get(index));
       latlnglst.add(mLatLngList.get(index + 1));
       PolylineOptions polylineOptions = new PolylineOptions()
               /* define the polyLine width */
               .width(5)
               /* define the polyLine color */
               .color(0xaaff0000)
               .addAll(latlnglst);
       ((Activity) mContext).runOnUiThread(()->{
           Polyline polyline = mGoogleMap.addPolyline(polylineOptions);
           // The map entry for the prepared track is replaced by this segment. The earlier
           // polyline stays on the map.
           trackPolylineMap.put(mTrackID, polyline);
       });

       setMapCenter(latlnglst.get(1));

       // marker must already exist, for example from prepare(). setPosition is called on it
       // directly.
       marker.setPosition(latlnglst.get(1));
    }

    /**
     * 设置中心点
     * @param latLng
     */
    private void setMapCenter(LatLng latLng) {
        // Moves the camera on the UI thread and keeps the current zoom level.
        if (isCenter ) {
            ((Activity) mContext).runOnUiThread(() -> mBaseInfoMap
                    .setMapCenter(latLng.latitude, latLng.longitude, mBaseInfoMap.getMapZoomLevel()));
        }
    }

    /**
     * 转换view to bitmap
     *
     * @param view
     * @return
     */
    private Bitmap convertViewToBitmap(View view) {
        // 测量视图大小
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the view measure at the size it wants. The layout then applies that
        // size before the view is drawn into its cache.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // 创建位图
        view.buildDrawingCache();
        // Returns the view's own drawing cache bitmap rather than a separate copy made here.
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

}
