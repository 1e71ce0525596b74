/*
 * Shows live vehicle positions on a map inside a fragment: it builds the map view, restores the
 * last zoom and centre, and turns batches of pushed GPS and alarm data into vehicle markers.
 * updateMapPointMsg drains the pending normal or alarm batch kept by the base class into
 * addMarkIconToMap, which converts coordinates, picks the icon state, posts the marker to the UI
 * thread and records the converted point for each device. Selecting a device, from the tree list
 * or by tapping a marker, sets mCurrSelectDevId, recentres the map, draws a highlight overlay and
 * opens the device info popup; while a device is selected, each new fix for it also refreshes the
 * popup and recentres. The base-class hooks checkAlarmPoint and checkGPSPoint clear alarm markers
 * older than 30 seconds and remove markers of devices no longer subscribed. The zoom level and
 * last centre are saved in onStop and read back when the map is initialised.
 */
package com.symetia.ceibaii.map.view;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.map.MapManager;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.AlarmTypeUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.ceibaii.view.DeviceInfoPopWindow_new;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.api.OnMyMarkerClickListener;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.MapUtils;
import com.symetia.rmmapdemo.utils.NumberUtils;
import com.symetia.rmmapdemo.utils.StringUtil;
import com.symetia.treeview.entity.Node;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentRealTimeMap extends BaseMapFragment
        implements OnMyMarkerClickListener, RmMapView.OnMyMapTouchListener
        , AbstractBaseInfoMap.OnBaseInfoListener, DeviceInfoPopWindow_new.OnDeviceInfoPopWndListener, RmMapView.OnMyMapReadyListener {

    private static final String TAG = FragmentRealTimeMap.class.getSimpleName();

    /**
     * Age in milliseconds after which an alarm with no newer alarm is cleared by checkAlarmPoint,
     * so 30000 is 30 seconds.
     */
    private static final int MAX_ALARM_TIME = 30000;

    @BindView(R.id.map_layout)
    FrameLayout frameLayout;
    @BindView(R.id.btn_vehicle_state)
    View mVehicleStateButton;
    @BindView(R.id.btn_map_reset)
    View mMapResetView;
    @BindView(R.id.btn_vehicle)
    Button mVehicleButton;

    /**
     * 存储gps点
     */
    private final Map<String, RMGPSPoint> mDeviceId_RmGpsPointMap = new ConcurrentHashMap<>();

    /**
     * Time in milliseconds of the last marker draw for each device; isNoDrawMapMarker reads it to
     * skip redraws that come within 100 ms of the previous one.
     */
    private final Map<String, Long> mDrawMapMarkerTimeMap = new ConcurrentHashMap<>();

    private RmMapView mRmMapView; // 设备地图
    /**
     * Handle of the last checkGPSPoint scan; it is disposed before each new scan and in onDestroy,
     * so at most one scan is pending.
     */
    private Disposable mCheckGPSPointDisposable;

    /**
     * Last map centre kept across sessions: loaded in initBaseInfoMap, replaced when the map
     * centres on a selected device, and written back in onStop.
     */
    private OSIGPSInfo mSaveLastGpsInfo;
    /**
     * Popup for the selected device; replaced on each showDeviceInfoPwd and updated in place when
     * a new fix for the selected device arrives.
     */
    private DeviceInfoPopWindow_new deviceInfoPopWindow_new;

    public static FragmentRealTimeMap newInstance() {
        return new FragmentRealTimeMap();
    }

    @Override
    public void initViews() {
        // Each toolbar button shows only when both the server version check and its own map
        // setting are true; otherwise it is GONE and takes no space.
        mVehicleStateButton.setVisibility(ServerVersionUtil.INSTANCE.isVersion321() && VersionManager.INSTANCE.getMap().showRightVehicleStateIcon() ? View.VISIBLE : View.GONE);
        mMapResetView.setVisibility(ServerVersionUtil.INSTANCE.isVersion321() && VersionManager.INSTANCE.getMap().showRestoreOriginalLevelIcon() ? View.VISIBLE : View.GONE);
        // The map view must be created and attached here before any of the calls below use
        // mRmMapView.
        addRmMap();
        mRmMapView.setVisibility(View.VISIBLE);

        // The map view gets its lifecycle calls from this fragment: onCreate here, then onResume,
        // onPause and onDestroy further down.
        mRmMapView.onCreate(baseSavedInstanceState);

        mRmMapView.setOnMyMarkerClickListener(this);
        mRmMapView.setOnMyMapTouchListener(this);

        ((MainActivity) baseActivity).setGPSSubscribeListener(this);

        // With the Baidu map the base map is set up at once; the other map sets it up only from
        // onMyMapReady, so until then mBaseInfoMap stays null and the methods that check it for
        // null do nothing.
        boolean baiduMap = MapTabUtils.Companion.get().getBaiduMap();
        if (baiduMap) {
            initBaseInfoMap();
        } else {
            mRmMapView.setOnMapReadyListener(this);
        }
    }

    @OnClick(R.id.btn_vehicle)
    public void toggleTreeList(View view) {
        // Opening the device tree also removes the selection overlay and dismisses the popup so
        // they do not stay over the map.
        eventBusPost(new MsgEvent.ToggleMenuEvent(true));
        removeOuterMarker();
        dismissDeviceInfoPwd();
    }

    /**
     * 添加地图
     */
    private void addRmMap() {
        mRmMapView = new MapManager().getRmMapView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        mRmMapView.setLayoutParams(params);
        frameLayout.addView(mRmMapView);
    }

    @Override
    public void doBusiness() {
        super.doBusiness();
        // Registration lets removeOuterMarker(DismissMarker) receive events on the main thread;
        // onDestroy unregisters.
        registerEventBus();
    }

    private void initBaseInfoMap() {
        mBaseInfoMap = mRmMapView.getBaseInfoMapUtil();
        mBaseInfoMap.setOnBaseInfoListener(this);
        mBaseInfoMap.setMapDrawType(1);
        mBaseInfoMap.showZoomControls(false);

        float zoomLevel = SharedPreferencesUtil.getInstance().getZoomLevel();
        mSaveLastGpsInfo = SharedPreferencesUtil.getInstance().getLastGpsInfo();
        // A saved point counts only when it exists and is not at (0,0): a saved point of latitude
        // 0 and longitude 0 only restores the zoom, while latitude 22.5 and longitude 114.0
        // centres the map there at the saved zoom.
        if (mSaveLastGpsInfo == null || !(0D != mSaveLastGpsInfo.getLatitude() || 0D != mSaveLastGpsInfo.getLongitude())) {
            mBaseInfoMap.setMapZoomLevel(zoomLevel);
        }else {
            LogUtils.INSTANCE.d("mSaveLastGpsInfo", mSaveLastGpsInfo.toString());
            mBaseInfoMap.setMapCenter(mSaveLastGpsInfo.getLatitude(), mSaveLastGpsInfo.getLongitude(), zoomLevel);
        }

    }

    @Override
    public void onMyMapReady() {
        // Called by the non-Baidu map once it is ready, as set up in initViews.
        initBaseInfoMap();
    }

    @Override
    public void onResume() {
        super.onResume();
        mRmMapView.onResume();
        // The screen is kept on while the map is in the foreground and released again in onPause.
        baseActivity.keepScreenOn();
    }

    /**
     * Returns true when the device was drawn 100 ms ago or less: drawn at t=1000 and checked at
     * t=1080 gives 80, which is at most 100, so the draw is skipped; a device with no entry is
     * never skipped.
     */
    private boolean isNoDrawMapMarker(String deviceId) {
        Long lastDrawMarkerTime = mDrawMapMarkerTimeMap.get(deviceId);
        return lastDrawMarkerTime != null && (System.currentTimeMillis() - lastDrawMarkerTime) <= 100;
    }

    /**
     * 处理普通的GPS数据
     */
    private void updateNormalGpsMarker() {
        // Without pending fixes or without any subscribed device the method returns before the
        // clear at the end, so the pending batch is left for the next call.
        if (mUploadGpsInfoMap.isEmpty() || mSubscribeDeviceIdList.isEmpty()) {
            return;
        }

        // The batch is merged into the full map first, so getNewestSpeed and later selections read
        // the newest fix even for devices skipped below.
        mAllUploadGpsInfoMap.putAll(mUploadGpsInfoMap);
        int count = 0;
        for (String deviceId : mUploadGpsInfoMap.keySet()) {
            OSIGPSInfo osiGPSInfo = mUploadGpsInfoMap.get(deviceId);
            // A device that is not subscribed keeps its entry in the full map but gets no marker.
            if (!isSubscribe(deviceId)) {
                continue;
            }
            if (mUploadGpsInfoMap.containsKey(deviceId)) { //报警GPS点跟普通GPS点重复，则报警中去掉
                mUploadAlarmInfoMap.remove(deviceId);
            }

            if (osiGPSInfo == null) {
                continue;
            }

            // A throttled device is skipped without updating its draw time.
            if (isNoDrawMapMarker(deviceId)) {
                continue;
            }
            addMarkIconToMap(deviceId, osiGPSInfo);

            // The draw time is stored after the draw, which starts the 100 ms window for this
            // device.
            mDrawMapMarkerTimeMap.put(deviceId, (System.currentTimeMillis()));
            // The loop stops after the 201st draw; the rest of the batch is then cleared below
            // rather than kept for the next call.
            if (++count > 200) {//大于200条时不再添加Mark
                break;
            }
        }

        // Clearing the pending map marks the batch as handled; its fixes stay in
        // mAllUploadGpsInfoMap.
        mUploadGpsInfoMap.clear();
    }

    /**
     * 更新报警的Marker
     */
    private void updateAlarmGpsMarker() {
        if (mUploadAlarmInfoMap.isEmpty()) {
            return;
        }
        // The full alarm map is what addMarkIconToMap reads to choose the alarm icon and the alarm
        // name.
        mAllUploadAlarmInfoMap.putAll(mUploadAlarmInfoMap);
        LogUtils.INSTANCE.d(TAG, "mOsiAlarmInfoMap len is " + mAllUploadAlarmInfoMap.size()
                + ", mTmpOsiAlarmInfoMap len is " + mUploadAlarmInfoMap.size());
        for (String deviceId : mUploadAlarmInfoMap.keySet()) {

            OSIAlarmInfo osiAlarmINfo = mUploadAlarmInfoMap.get(deviceId);
            // Each alarm object is drawn once: the isDrawMarker flag set below stops a later batch
            // holding the same object from drawing it again.
            if (osiAlarmINfo == null || osiAlarmINfo.isDrawMarker()) {
                continue;
            }

            osiAlarmINfo.setDrawMarker(true);
            // This timestamp starts the 30 second window after which checkAlarmPoint clears the
            // alarm; it is set even when the redraw below is throttled.
            mAlarmIntervalTimeMap.put(deviceId, System.currentTimeMillis());

            if (mUploadAlarmInfoMap.containsKey(deviceId)) { //报警GPS点跟普通GPS点重复，则普通GPS中去掉
                mAllUploadGpsInfoMap.remove(deviceId);
            }

            if (isNoDrawMapMarker(deviceId)) {
                continue;
            }

            // Unlike the normal path, the draw time is stored before the null check on the GPS
            // entry, so an alarm without a position still starts the 100 ms window.
            mDrawMapMarkerTimeMap.put(deviceId, (System.currentTimeMillis()));

            OSIGPSInfo osiGpsInfo = osiAlarmINfo.gpsEntity;
            if (osiGpsInfo == null)
                continue;

            addMarkIconToMap(deviceId, osiGpsInfo);
            // After drawing, the map may also move to the alarm position.
            updateAlarmAndCenterInMap(osiGpsInfo);
        }

        mUploadAlarmInfoMap.clear();
    }

    /**
     * 在地图上移动到报警点
     */
    private void updateAlarmAndCenterInMap(OSIGPSInfo osiGpsInfo) {
        if (mBaseInfoMap == null) {
            return;
        }
        // The map follows an alarm only when alarm centring is on, no device is selected, the fix
        // is not at (0,0) and the fragment is not hidden; the current zoom is kept.
        if (isAlarmCenter && mCurrSelectDevId == null //选中时不移动
                && !(osiGpsInfo.getLatitude() == 0 && osiGpsInfo.getLongitude() == 0)
                && !isHidden) {
            // Raw GPS coordinates go through transBdGps before being used as a centre, the same
            // conversion that addMarkIconToMap applies to markers.
            RMGPSPoint rmGpsPoint = mMapDealUtils.transBdGps(osiGpsInfo.latitude, osiGpsInfo.longitude);
            mBaseInfoMap.setMapCenter(rmGpsPoint.latitude, rmGpsPoint.longitude, mBaseInfoMap.getMapZoomLevel());
        }
    }

    @Override
    protected void updateMapPointMsg(int refreshType) {
        super.updateMapPointMsg(refreshType);
        // refreshType 0 drains the normal GPS batch; every other value drains the alarm batch.
        if (refreshType == 0) {
            updateNormalGpsMarker();
        } else {
            updateAlarmGpsMarker();
        }
    }

    /**
     * 添加点 这里的点应该是从推送接口过来的
     */
    private void addMarkIconToMap(String deviceId, OSIGPSInfo osiGPSInfo) {
        double latitude = osiGPSInfo.getLatitude(); //OSIGPSInfo 的经度纬度是原始的GPS的值
        double longitude = osiGPSInfo.getLongitude();
        int course = osiGPSInfo.getCourse();

        // Without a valid position the raw point is still stored for the device, so checkGPSPoint
        // can consider it later, and any marker or overlay it had is removed.
        if (!osiGPSInfo.isExistGps()) {
            mDeviceId_RmGpsPointMap.put(deviceId, new RMGPSPoint(latitude, longitude));
            LogUtils.INSTANCE.d("addMarkIconToMap", " 0 == latitude && 0 == longitude deviceId = " + deviceId);
            removeMarkerById(deviceId);
            return;
        }

        // Refreshes mLicenseMap and mOnlineStatusMap before they are read below.
        getDeviceLicenseAndOlStatus();
        RMGPSPoint rmGpsPoint = mMapDealUtils.transBdGps(latitude, longitude);

        // A device without a license name gets no marker and no stored converted point.
        if (mLicenseMap == null || mLicenseMap.get(deviceId) == null) {
            return;
        }

        int onlineStatus = MapUtils.isOnLine(mOnlineStatusMap, deviceId);
        boolean isAlarm = MapUtils.isAlarm(mAllUploadAlarmInfoMap, deviceId);
        // Icon state 2 is used for a device with an alarm and the online status otherwise, so an
        // alarm overrides online or offline.
        int result = isAlarm ? 2 : onlineStatus;

        View view = MapUtils.getBitMap(baseActivity, mLicenseMap.get(deviceId), course, result);

        String gpsTime = osiGPSInfo.getGpsTime();
        int speed = getNewestSpeed(deviceId, isAlarm);
        Node nodeInfo = createdNodeInfoFromNodeList(deviceId);
        // Without a tree node the channel count and link type are unknown, so no marker is drawn.
        if (nodeInfo == null) {
            return;
        }
        RMGPSData rmgpsData;
        int channelCount = nodeInfo.getChannelCount();
        String groupName = getGroupName(deviceId);
        RMGPSData.RMGPSDataBuild builder = new RMGPSData.RMGPSDataBuild();
        builder.setVehicleID(deviceId).setVisibleChannel(channelCount).setVehicleName(mLicenseMap.get(deviceId));
        builder.setGpsTime(gpsTime).setRMGPSPoint(rmGpsPoint).setSpeed(speed).setHasAlarm(isAlarm);
        builder.setCourse(course).setGroupName(groupName).setLinkType(nodeInfo.getLinkType());
        if (isAlarm) {
            OSIAlarmInfo osiAlarmINfo = mAllUploadAlarmInfoMap.get(deviceId);
            if (osiAlarmINfo != null) {
                builder.setAlarmName(AlarmTypeUtils.getAlarmNameByType(baseActivity, osiAlarmINfo.getAlarmType()));
            }
        }

        rmgpsData = builder.build();

        // For the selected device the popup is refreshed with the new data, and on the UI thread
        // the map recentres and the highlight overlay moves to the new position; this happens
        // before the hidden and activity checks below.
        if (mCurrSelectDevId != null && mCurrSelectDevId.equals(deviceId)) {
            if (deviceInfoPopWindow_new != null) {
                deviceInfoPopWindow_new.updateView(false, rmgpsData);
            }

            getActivity().runOnUiThread(() -> {
                float level = getNewestLevel();
                setMapCenter(rmGpsPoint.latitude, rmGpsPoint.longitude, level);
                addOverlayByNew(deviceId, mLicenseMap.get(deviceId), rmGpsPoint);
            });
        }

        // A hidden fragment, or one whose activity is gone or finishing, adds no marker and stores
        // no converted point.
        if (mBaseInfoMap == null || isHidden) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        // The marker is added on the UI thread while the converted point is stored at once;
        // createdNoSubscribeSet and removeInvalidMarkerFromMap read these stored points.
        getActivity().runOnUiThread(() -> mBaseInfoMap.addMarkIconToMap(view, rmgpsData, false));
        mDeviceId_RmGpsPointMap.put(deviceId, rmGpsPoint);
    }

    private float getNewestLevel() {
        float level;
        // When the version check and map setting both allow it, the selected device is shown at
        // the maximum zoom; otherwise the current zoom is kept.
        if (ServerVersionUtil.INSTANCE.isVersion321() && VersionManager.INSTANCE.getMap().showMapMaxLevel()) {
            level = mBaseInfoMap.getMaxZoomLevel();
        } else {
            level = mBaseInfoMap.getMapZoomLevel();
        }
        return level;
    }

    /**
     * Speed comes from the alarm entry for a device in alarm and from the latest normal fix
     * otherwise, divided by 100 and truncated: a raw value of 6050 gives 60.5, returned as 60. A
     * missing entry gives 0.
     */
    private int getNewestSpeed(String deviceId, boolean isAlarm) {
        int speed;
        if (isAlarm) {
            OSIAlarmInfo osiAlarmInfo = mAllUploadAlarmInfoMap.get(deviceId);
            if (osiAlarmInfo == null) {
                return 0;
            }
            speed = (int) (osiAlarmInfo.gpsEntity.speed / 100F);
        } else {
            OSIGPSInfo osiGPSInfo = mAllUploadGpsInfoMap.get(deviceId);
            if (osiGPSInfo == null) {
                return 0;
            }
            speed = (int) (osiGPSInfo.speed / 100F);
        }

        return speed;
    }

    /**
     * 地图上点击了某个车辆的车牌号，应该到地图上的哪个点
     */
    private void animateToMapPoint(String deviceId, int linkType) {
        if (mBaseInfoMap == null) {
            return;
        }
        removeOuterMarker();
        // The selection is set before any of the returns below, so it stays even when no data can
        // be shown.
        this.mCurrSelectDevId = deviceId;
        OSIGPSInfo osiGPSInfo = mAllUploadGpsInfoMap.get(deviceId);
        // An empty or missing license map is filled from MapTabUtils so the popup can show the
        // vehicle name.
        if (mLicenseMap == null || mLicenseMap.isEmpty()) {
            mLicenseMap = MapTabUtils.Companion.get().getCarLicenseMap();
        }
        RMGPSData rmgpsData = getRmGpsData(deviceId, mAllUploadAlarmInfoMap, mAllUploadGpsInfoMap, mLicenseMap);
        if (rmgpsData == null) {
            return;
        }
        rmgpsData.linkType = linkType;
        // A device without a fix, or with a fix at (0,0), still gets the popup but no marker and
        // no recentring.
        if (osiGPSInfo == null) {
            showDeviceInfoPwd(rmgpsData);
            return;
        }
        if (0D == osiGPSInfo.getLatitude() && 0D == osiGPSInfo.getLongitude()) {
            showDeviceInfoPwd(rmgpsData);
            return;
        }
        // Because mCurrSelectDevId now equals deviceId, this draw also recentres the map and
        // places the highlight overlay inside addMarkIconToMap.
        addMarkIconToMap(deviceId, osiGPSInfo);
        RMGPSPoint rmGpsPoint = mMapDealUtils.transBdGps(osiGPSInfo.getLatitude(), osiGPSInfo.getLongitude());
        // The popup gets the converted point, not the raw one.
        rmgpsData.mRMGPSPoint = rmGpsPoint;

        showDeviceInfoPwd(rmgpsData);
    }

    /**
     * Places the highlight overlay for a device at the given point, with the overlay id taken from
     * getMarkOuterId.
     */
    private void addOverlay(String deviceIdTv, String licensePlate, RMGPSPoint rmGpsPoint) {
        if (mBaseInfoMap == null) {
            return;
        }
        LogUtils.INSTANCE.d(TAG, "addOverlay deviceIdTv is " + deviceIdTv);
        mBaseInfoMap.addOverlay(deviceIdTv, licensePlate,
                getMarkOuterId(deviceIdTv), rmGpsPoint);
    }

    private void addOverlayByNew(String deviceIdTv, String licensePlate, RMGPSPoint rmGpsPoint) {
        if (mBaseInfoMap == null)
            return;

        try {
            Object obj = mBaseInfoMap.getProjection();

            // The projection is cast to the Google Maps Projection; if the cast or any later step
            // throws, the exception is caught and no overlay is added.
            Projection projection = (Projection) obj;
            Point point = projection.toScreenLocation(new LatLng(rmGpsPoint.getLatitude(), rmGpsPoint.getLongitude()));
            int circleRadius360 = (int) getActivity().getResources().getDimension(R.dimen.map_marker_circle_size);
            Drawable drawable = getResources().getDrawable(R.drawable.map_offline_360);
            // The overlay point moves down on screen by half the marker circle size minus half the
            // height of the offline icon, then converts back to coordinates: with the device at
            // y=500, a circle size of 80 px and an icon 40 px high, the overlay goes to
            // y=500+40-20=520 at the same x.
            int y360 = point.y + circleRadius360 / 2 - drawable.getIntrinsicHeight() / 2;
            Point new360Point = new Point(point.x, y360);
            LatLng latLng = projection.fromScreenLocation(new360Point);

            RMGPSPoint newRmGpsPoint = new RMGPSPoint();
            newRmGpsPoint.setLongitude(latLng.longitude);
            newRmGpsPoint.setLatitude(latLng.latitude);
            mBaseInfoMap.addOverlay(deviceIdTv, licensePlate,
                    getMarkOuterId(deviceIdTv), newRmGpsPoint);
        } catch (Exception e) {
        }
    }

    /**
     * 车辆订阅被取消时，应该把Map中去掉
     */
    private void clearAlarmPoint(String deviceId) {
        // Only an alarm still tracked for a non-empty id is removed; its marker and overlay go,
        // and dropping the entry means the next draw of the device no longer uses the alarm icon.
        if (!StringUtil.INSTANCE.isEmpty(deviceId) && mRmMapView != null && mAllUploadAlarmInfoMap.containsKey(deviceId)) {
            removeMarkerById(deviceId);
            LogUtils.INSTANCE.d(TAG, "clearAlarmPoint deviceId = " + deviceId);
            mAllUploadAlarmInfoMap.remove(deviceId);
        } else {
            LogUtils.INSTANCE.d(TAG, "deviceId = " + deviceId);
        }
    }

    @Override
    protected void checkAlarmPoint() {
        // An entry 29999 ms old is kept; one 30000 ms old or more is cleared, removed through the
        // iterator, and its id collected.
        Iterator<Map.Entry<String, Long>> alarmTimeIter = mAlarmIntervalTimeMap.entrySet().iterator();
        Set<String> noPushSet = new CopyOnWriteArraySet<>();
        while (alarmTimeIter.hasNext()) {
            Map.Entry<String, Long> mapEntry = alarmTimeIter.next();
            long alarmAge = System.currentTimeMillis() - mapEntry.getValue();
            //如果大于30秒没有报警，则移除
            if (alarmAge < MAX_ALARM_TIME) {
                continue;
            }
            clearAlarmPoint(mapEntry.getKey());
            alarmTimeIter.remove();
            noPushSet.add(mapEntry.getKey());
        }
        // All ids cleared in this pass go out in one RefreshAlarmStatus event; no event is posted
        // when none expired.
        if (noPushSet.isEmpty())
            return;
        LogUtils.INSTANCE.d(TAG, "checkAlarmPoint start");
        eventBusPost(new MsgEvent.RefreshAlarmStatus(noPushSet));
    }

    @Override
    protected void checkGPSPoint() {
        dispose(mCheckGPSPointDisposable);
        // The scan of stored points runs on a new thread and the marker removal on the main
        // thread; disposing the previous handle first drops a scan still pending from the last
        // call.
        mCheckGPSPointDisposable = Observable.fromCallable(() -> createdNoSubscribeSet(mSubscribeDeviceIdList))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::removeNoSubscribe,
                        e -> LogUtils.INSTANCE.e(TAG, "checkGPSPoint err = " + e.getLocalizedMessage()));
    }

    private void removeNoSubscribe(Set<String> subscribes) {

        if (subscribes.isEmpty()) {
            return;
        }
        for (String deviceId : subscribes) {
            removeMarkerById(deviceId);
        }
    }

    private Set<String> createdNoSubscribeSet(List<String> subscribeList) {
        Iterator<Map.Entry<String, RMGPSPoint>> streamAlarmTimeIterator = mDeviceId_RmGpsPointMap.entrySet().iterator();
        Set<String> noSubscribes = new CopyOnWriteArraySet<>();
        while (streamAlarmTimeIterator.hasNext()) {
            Map.Entry<String, RMGPSPoint> entry = streamAlarmTimeIterator.next();

            // A device with a tracked alarm is kept even when unsubscribed; any other device with
            // a stored point that is missing from subscribeList is returned for removal.
            if (mAllUploadAlarmInfoMap.containsKey(entry.getKey())) {
                continue;
            }
            if (!subscribeList.contains(entry.getKey())) {
                noSubscribes.add(entry.getKey());
            }
        }

        return noSubscribes;
    }

    @Override
    public void onSelectedDevId(String deviceId, int linkType) {
        super.onSelectedDevId(deviceId, linkType);
        animateToMapPoint(deviceId, linkType);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.INSTANCE.d(TAG, "onPause()");
        mRmMapView.onPause();
        baseActivity.keepScreenOff();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The zoom saved here, and the last centre below, are read back by initBaseInfoMap on the
        // next start.
        if (mBaseInfoMap != null) {
            float zoomLevel = mBaseInfoMap.getMapZoomLevel();
            SharedPreferencesUtil.getInstance().setZoomLevel(zoomLevel);
        }
        if (mSaveLastGpsInfo != null) {
            LogUtils.INSTANCE.d("mSaveLastGpsInfo", "onStop "+mSaveLastGpsInfo.toString());
            SharedPreferencesUtil.getInstance().putLastGpsInfo(mSaveLastGpsInfo);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.INSTANCE.v(TAG, "onDestroy()");
        super.onDestroy();
        recycleMapData();
        dispose(mCheckGPSPointDisposable);
        dismissDeviceInfoPwd();
        unRegisterEventBus();
    }

    private void recycleMapData() {
        mDeviceId_RmGpsPointMap.clear();
        mCurrSelectDevId = null;
        if (mRmMapView != null) {
            mRmMapView.onDestroy();
        }
    }

    /**
     * 根据id移除覆盖物和车辆marker图标
     */
    public void removeMarkerById(String deviceId) {
        if (mBaseInfoMap == null) {
            return;
        }
        // Both removals run in an Observable subscribed on the main thread, so the overlay and the
        // vehicle marker are removed on the UI thread whichever thread calls this; the stored
        // point in mDeviceId_RmGpsPointMap is kept.
        Observable.fromCallable(() -> {
            mBaseInfoMap.removeOverlay(deviceId);
            mBaseInfoMap.removeVehicleFromMap(deviceId);
            return 0;
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void onMyMarkerClick(RMGPSData rmgpsData) {
        if (mBaseInfoMap == null) {
            return;
        }
        removeOuterMarker();
        // The tapped marker becomes the selection before license and online data are refreshed and
        // the map recentres.
        this.mCurrSelectDevId = rmgpsData.mVehicleID;
        getDeviceLicenseAndOlStatus();

        removeInvalidMarkerFromMap();

        // Only a marker with a point recentres the map, moves the highlight overlay and is brought
        // forward with peakInMap; the popup is shown in both cases.
        if (rmgpsData.mRMGPSPoint != null) {
            float newestLevel = getNewestLevel();
            setMapCenter(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude, newestLevel);
            LogUtils.INSTANCE.d(TAG, "deviceIdTv is " + mCurrSelectDevId + ", level == " + mBaseInfoMap.getMapZoomLevel());
            addOverlayByNew(mCurrSelectDevId, mLicenseMap.get(mCurrSelectDevId),
                    rmgpsData.mRMGPSPoint);
            mBaseInfoMap.peakInMap(mCurrSelectDevId);
        }
        mCurrentCarLicense = mLicenseMap.get(mCurrSelectDevId);
        // The alarm flag is derived from the alarm name: any non-empty name marks the data as an
        // alarm.
        rmgpsData.isHasAlarm = StringUtil.INSTANCE.isNotEmpty(rmgpsData.mAlarmName);
        rmgpsData.mVehicleName = mCurrentCarLicense;
        showDeviceInfoPwd(rmgpsData);
    }

    /**
     * 如果该点车辆已经不需要订阅了，则移除
     */
    private void removeInvalidMarkerFromMap() {
        //如果面板中既没有报警信息也没有普通心跳信息，但是显示上该点还留在地图上，则移除该点
        if (mAllUploadAlarmInfoMap.isEmpty() && mAllUploadGpsInfoMap.isEmpty()
                && mDeviceId_RmGpsPointMap.containsKey(mCurrSelectDevId)) {
            // Removal happens only when both full maps are empty, so a single remaining fix for
            // any device keeps the selected marker.
            removeMarkerById(mCurrSelectDevId);
        }
    }

    private void showDeviceInfoPwd(RMGPSData rmGPSData) {
        // Any open popup is dismissed before the activity supplies the one for this data, which
        // then gets this fragment as its listener.
        dismissDeviceInfoPwd();
        deviceInfoPopWindow_new = ((MainActivity) baseActivity).getDeviceInfoPopWindow_new(rmGPSData);
        deviceInfoPopWindow_new.setOnDeviceInfoPopWndListener(this);
        deviceInfoPopWindow_new.showPopupWindow();
    }

    private void dismissDeviceInfoPwd() {
        if (deviceInfoPopWindow_new == null) {
            return;
        }
        deviceInfoPopWindow_new.dismissPwd();
    }

    private void setMapCenter(double latitude, double longitude, float zoomLevel) {
        if (mBaseInfoMap == null) {
            return;
        }
        // A request for (0,0) centres on the saved point instead when one exists; with no saved
        // point the map does centre on (0,0).
        if (NumberUtils.isEquals(0D, latitude) && NumberUtils.isEquals(0D, longitude)
                && mSaveLastGpsInfo != null) {
            mBaseInfoMap.setMapCenter(mSaveLastGpsInfo.getLatitude(), mSaveLastGpsInfo.getLongitude(), zoomLevel);
            return;
        }

        mBaseInfoMap.setMapCenter(latitude, longitude, zoomLevel);
        LogUtils.INSTANCE.d(TAG, "setMapCenter level == " + zoomLevel);

        // Without a selected device the saved point is left as it was.
        if (StringUtil.INSTANCE.isEmpty(mCurrSelectDevId)) {
            return;
        }

        // The saved point follows the selected device. The coordinates are written into a new
        // object, so the entry held in mAllUploadGpsInfoMap keeps its raw values.
        mSaveLastGpsInfo = new OSIGPSInfo();
        mSaveLastGpsInfo.setLongitude(longitude);
        mSaveLastGpsInfo.setLatitude(latitude);
        LogUtils.INSTANCE.d(TAG, "setMapCenter "+mSaveLastGpsInfo.toString());
    }

    @Override
    public void onRefreshData(String deviceId, RMGPSPoint rmGpsPoint) {
        // Keeps the stored point for a device in step with refreshes reported by the base map.
        mDeviceId_RmGpsPointMap.put(deviceId, rmGpsPoint);
    }

    @Override
    public void onMyMapTouch() {
        LogUtils.INSTANCE.d(TAG, "onMyMapTouch");
        removeOuterMarker();
        dismissDeviceInfoPwd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeOuterMarker(MsgEvent.DismissMarker dismissMarker) {
        removeOuterMarker();
    }

    @Override
    public void recycle() {
        if (mRmMapView != null) {
            mRmMapView.onDestroy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The tree button is usable and shown only while the fragment is visible to the user.
        mVehicleButton.setEnabled(isVisibleToUser);
        mVehicleButton.setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_realtime_map;
    }

    @OnClick(R.id.btn_vehicle_state)
    public void addVehicleStateFragment(View view) {
        eventBusPost(new MsgEvent.AddVehicleStateFragment());
    }

    @OnClick(R.id.btn_map_reset)
    public void resetMapLevel(View view) {
        // Reset keeps the saved centre and changes only the zoom to 3.02; with no saved point
        // setMapCenter receives (0,0), has nothing to fall back to, and centres on (0,0).
        if (mSaveLastGpsInfo == null) {
            setMapCenter(0D, 0D, 3.02f);
            return;
        }
        setMapCenter(mSaveLastGpsInfo.getLatitude(), mSaveLastGpsInfo.getLongitude(), 3.02f);
    }
}
