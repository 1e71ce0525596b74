/*
 * Abstract map screen base that keeps per-device GPS, alarm, online-state and subscription data
 * and drives the actions offered from a vehicle's info popup. EventBus handlers merge incoming GPS
 * and alarm batches into the upload maps, and a main-thread timer asks subclasses every 2 seconds
 * to redraw through checkAlarmPoint and checkGPSPoint. Playback runs in a fixed order: onPlayBack
 * registers the SDK message callback, loginServerTask logs in through LoginViewModel, and the
 * login observer either waits for the message server (deviceMsgCallback then
 * dealConnectMsgServerSuccess) or calls playbackLogin2Back directly, which starts
 * RealPlaybackActivity. doBusiness must run before any playback because it creates the view model
 * and loads balanceServer. mCurrentCarInfoEntity, mCurrSelectDevId and mCurrentCarLicense are
 * shared between the actions, so the most recent action's values win.
 */
package com.symetia.ceibaii.map.view;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.back.view.RealPlaybackActivity;
import com.symetia.ceibaii.base.BaseFragment;
import com.symetia.ceibaii.biz.SdkMsgUtils;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.listener.GPSSubscribeListener;
import com.symetia.ceibaii.login.viewmodel.LoginViewModel;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.network.BalanceServer;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.talk.TalkDialogFragment;
import com.symetia.ceibaii.utils.AlarmTypeUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.PermissionsChecker;
import com.symetia.ceibaii.utils.ScreenUtil;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.ceibaii.view.DeviceInfoPopWindow_new;
import com.symetia.ceibaii.view.RemoteCaptureWindow;
import com.symetia.ceibaii.view.SendTextWindow;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.StringUtil;
import com.symetia.treeview.entity.Node;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseMapFragment extends BaseFragment implements GPSSubscribeListener,
        DeviceInfoPopWindow_new.OnDeviceInfoPopWndListener, PermissionsChecker.PermissionCheckListener, STNetDeviceCallback {

    protected final static String TAG = BaseMapFragment.class.getSimpleName();

    /**
     * Used by Observable.interval as both the initial delay and the period, so the first redraw
     * check happens 2000 ms after the timer starts.
     */
    protected final static int CHECK_MAP_DELAYED_TIME = 2000;

    protected static final int MAX_VEHICLE_NUM = 200;
    /**
     * updateMapPointMsg receives these marker types; the base implementation here does not branch
     * on them.
     */
    protected static final int UPDATE_MARKER_GPS = 0;

    protected static final int UPDATE_MARKER_ALARM = 1;

    /**
     * Any device with an entry here gets the alarm outer marker in getMarkOuterId, and
     * olState2ChangeMarker restores its alarm ahead of its GPS data.
     */
    protected final Map<String, OSIAlarmInfo> mAllUploadAlarmInfoMap = new ConcurrentHashMap<>();

    /**
     * 上传的数据，使用ConcurrentHashMap
     */
    protected Map<String, OSIAlarmInfo> mUploadAlarmInfoMap = new ConcurrentHashMap<>();

    /**
     * Source that olState2ChangeMarker uses to restore GPS points, and only for devices that are
     * currently subscribed.
     */
    protected Map<String, OSIGPSInfo> mAllUploadGpsInfoMap = new ConcurrentHashMap<>();

    //绘制当前的地图点 使用ConcurrentHashMap
    protected Map<String, OSIGPSInfo> mUploadGpsInfoMap = new ConcurrentHashMap<>();

    /**
     * 车牌号
     */
    protected Map<String, String> mLicenseMap;
    protected String mCurrentCarLicense;

    /**
     * Value 0 means offline in getMarkOuterId. getDeviceLicenseAndOlStatus replaces the whole
     * reference, while setOLStatus and onChangeOLStatus modify its contents in place.
     */
    protected Map<String, Integer> mOnlineStatusMap = new ConcurrentHashMap<>();

    protected RemoteCaptureWindow mCaptureWindow;

    /**
     * A copy-on-write list, so it can be iterated while being changed. The add and remove helpers
     * also synchronize on it so their contains-then-add step is atomic between them.
     */
    protected final List<String> mSubscribeDeviceIdList = new CopyOnWriteArrayList<>();

    // 是否设置了是否订阅报警中心
    protected boolean isAlarmCenter = false;

    /**
     * 选中当前车的ID
     */
    protected String mCurrSelectDevId = null;
    /**
     * Stays null until doBusiness creates it.
     */
    protected Map<String, Boolean> mDeviceId_BooleanCenterMap;

    protected final Map<String, Long> mAlarmIntervalTimeMap = new ConcurrentHashMap<>();

    /**
     * Used only to re-enable the talk trigger view 1000 ms after the talk dialog opens.
     */
    private final Handler handler = new Handler();

    protected boolean isHidden = false;
    /**
     * Loaded in doBusiness. The login observer and deviceMsgCallback read it, so it must be set
     * before a playback login starts.
     */
    private BalanceServer balanceServer;

    /**
     * Called on the main thread on every timer tick, before checkGPSPoint.
     */
    protected abstract void checkAlarmPoint();

    protected abstract void checkGPSPoint();

    /**
     * May be null. updateMapPointMsg, removeOuterMarker and onHiddenChanged check for null before
     * using it.
     */
    protected AbstractBaseInfoMap mBaseInfoMap;

    /**
     * Disposed before each restart, so at most one redraw timer from this field is running at a
     * time.
     */
    private Disposable startTimerTaskDisposable;

    /**
     * Set by onTalk, onCapture and onPlayBack. Later callbacks (the permission results, the login
     * observer, playbackLogin2Back and the EventBus permission events) all act on whichever entity
     * was stored last.
     */
    private ConnectedCarInfoEntity mCurrentCarInfoEntity;

    /**
     * Holds the button that started a talk request so it can be re-enabled once the permission
     * check resolves.
     */
    private View mTriggerView;

    private PermissionsChecker mPermissionsChecker;
    private LoginViewModel mLoginViewModel;

    // 回放时使用的车辆GPS时间
    private String currentDeviceGpsTime;

    //初始化viewModel，监听设备登录结果
    private void initLoginViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // survives configuration changes while the fragment lives.
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // For each login result, the error code is stored on the entity first. On a new-balance
        // server that is not version 2.6.4, the flow waits for the message-server connection;
        // otherwise it goes straight to playbackLogin2Back, which stops by itself when the stored
        // error code is non-zero.
        mLoginViewModel.mLoginDeviceLiveData.observe(this, errorCode -> {
            mCurrentCarInfoEntity.setLoginErrorCode(errorCode);
            if (balanceServer.gtBalance.isNewBalance() && !ServerVersionUtil.INSTANCE.isVersion264()) {
                dealConnectMsgServer();
            } else {
                playbackLogin2Back();
            }

        });
    }

    @Override
    public void dealConnectMsgServerTimeOut() {
        // The progress dialog shown by loginServerTask is closed here; the SDK callback is removed
        // so a late online message cannot start playback after the timeout.
        hideMainDialog();
        showToast(mCurrentCarInfoEntity.getName() + " " + getString(R.string.back_tip_connect_fail));
        SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
        super.dealConnectMsgServerTimeOut();
    }

    @Override
    public void dealConnectMsgServerSuccess() {
        // Unregistering before starting playback means later device messages no longer reach
        // deviceMsgCallback and cannot launch playback a second time.
        SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
        playbackLogin2Back();
        super.dealConnectMsgServerSuccess();
    }

    @Override
    public void onResume() {
        // onPause only unregisters EventBus. The timer keeps running until onHiddenChanged(true)
        // or onDestroy disposes it, and it is restarted here.
        super.onResume();
        startTimerTask();
        registerEventBus();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the timer, any open capture window, the dialog and the SDK callback registered
        // by onPlayBack.
        dispose(startTimerTaskDisposable);
        dismissCaptureWindow();
        hideMainDialog();
        SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
    }

    protected void updateMapPointMsg(int markerType) {
        if (mBaseInfoMap == null) {
            return;
        }
        // Only turns on the my-location layer; the markerType argument is not used here.
        mBaseInfoMap.setMyLocationEnabled(true);

    }

    public abstract void recycle();

    /**
     * 获取指挥view的车牌号和状态信息
     */
    protected void getDeviceLicenseAndOlStatus() {
        // Replaces both map references with the shared maps from MapTabUtils, rather than copying
        // their entries.
        mLicenseMap = MapTabUtils.Companion.get().getCarLicenseMap();
        mOnlineStatusMap = MapTabUtils.Companion.get().getCarOLStatus();
    }

    /**
     * Priority is alarm, then online state. For example, a device with an alarm entry and state 1
     * gets the alarm marker; with no alarm and no state, or with state 0, it gets the offline
     * marker; any other state gets the online marker.
     */
    protected int getMarkOuterId(String deviceId) {
        if (mAllUploadAlarmInfoMap.containsKey(deviceId)) {
            return R.drawable.maker_outer_alarm;
        }
        Integer onlineStatus = mOnlineStatusMap.get(deviceId);
        if (onlineStatus == null) {
            return R.drawable.maker_outer_offline;
        }
        if (onlineStatus == 0) {
            return R.drawable.maker_outer_offline;
        } else {
            return R.drawable.maker_outer_online;
        }
    }

    private void startTimerTask() {
        //每2秒，重新检查一下绘制车点
        dispose(startTimerTaskDisposable);
        // Ticks run on the main thread. If checkAlarmPoint or checkGPSPoint throws, RxJava routes
        // the exception to the error handler and ends the stream, so redraws stop until
        // startTimerTask runs again.
        startTimerTaskDisposable = Observable
                .interval(CHECK_MAP_DELAYED_TIME, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    LogUtils.INSTANCE.d(TAG, "Observable.interval");
                    checkAlarmPoint();
                    checkGPSPoint();
                }, throwable -> {
                    LogUtils.INSTANCE.e("pauseVideo", "startTimerTask err == " + throwable.getLocalizedMessage());
                });
    }

    /**
     * 开始对讲
     *
     * @param triggerView           button
     * @param connectedCarInfoEntity 车的信息
     */
    @Override
    public void onTalk(View triggerView, ConnectedCarInfoEntity connectedCarInfoEntity) {
        // The entity is stored before any checks so the permission callbacks and
        // openTalkPermission can reuse it. Each path that does not open the talk dialog re-enables
        // triggerView, which may be null when called from openTalkPermission.
        this.mCurrentCarInfoEntity = connectedCarInfoEntity;
        if (mCurrentCarInfoEntity.getOlState() == 0) {//如果是离线，则不弹对讲窗口，并提示不能对讲
            showToast(mCurrentCarInfoEntity.getName() + " " + getResources().getString(R.string.map_tip_offline));
            if (triggerView != null) {
                triggerView.setEnabled(true);
            }
            return;
        }
        // Talk is supported only on a CB3 server or an N9M link; the trigger view is kept so that
        // permissionAccess or permissionDenied can re-enable it.
        if (ServerVersionUtil.INSTANCE.isCb3Server() || this.mCurrentCarInfoEntity.getLinkType() == STLinkType.LINK_N9M.getValue()) {
            this.mTriggerView = triggerView;
            //检查录音权限
            mPermissionsChecker.doCheck(getContext(), Manifest.permission.RECORD_AUDIO, this);
        } else {
            showToast(getString(R.string.dev_tip_notsupport));
            if (triggerView != null) {
                triggerView.setEnabled(true);
            }
        }
    }

    @Override
    public void onCapture(ConnectedCarInfoEntity connectedCarInfoEntity) {
        // Unsupported servers or links, and devices with no visible channels, get only a toast.
        // The window is opened with mCurrentCarLicense and mCurrSelectDevId, which come from the
        // last getRmGpsData call, not from the entity.
        this.mCurrentCarInfoEntity = connectedCarInfoEntity;
        if (!ServerVersionUtil.INSTANCE.isCb3Server() && connectedCarInfoEntity.getLinkType() != STLinkType.LINK_N9M.getValue()) {
            showToast(getString(R.string.dev_tip_notsupport));
            return;
        }
        if (0 == connectedCarInfoEntity.getVisibleChannels()) {
            showToast(getString(R.string.map_tip_nochannelpower));
        } else {
            // 弹出远程抓图窗口
            popCaptureWindow(mCurrentCarLicense, mCurrSelectDevId, mCurrentCarInfoEntity.getVisibleChannels());
        }
    }

    @Override
    public void onPlayBack(ConnectedCarInfoEntity connectedCarInfoEntity, String gpsTime) {
        // A device with no visible channels cannot play back, so the flow stops before any login
        // or callback registration.
        if (0 == connectedCarInfoEntity.getVisibleChannels()) {
            showToast(getString(R.string.map_tip_nochannelpower));
            return;
        }

        // Registered before the login starts so that an NMSG_REG_ONLINE message arriving during
        // login is not missed.
        SdkMsgUtils.INSTANCE.registerDevMsgCallback(this);
        removeOuterMarker();
        // Saved for playbackLogin2Back; an empty value there falls back to the current time.
        currentDeviceGpsTime = gpsTime;
        this.mCurrentCarInfoEntity = connectedCarInfoEntity;
        loginServerTask();

    }

    @Override
    public void doBusiness() {

        // Must run before onPlayBack, because loginServerTask and the login observer use
        // mLoginViewModel and balanceServer set here.
        mDeviceId_BooleanCenterMap = new HashMap<>();

        //获取权限监测工具类
        mPermissionsChecker = baseActivity.getPermissionsChecker();

        //初始化viewModel
        initLoginViewModel();
        balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();

    }

    private void loginServerTask() {
        // The dialog is closed later by playbackLogin2Back or dealConnectMsgServerTimeOut.
        showMainDialog();
        mCurrentCarInfoEntity.setPlayBackItem(0);
        mLoginViewModel.login(mCurrentCarInfoEntity, balanceServer);
    }

    private void playbackLogin2Back() {
        // The preference value is in minutes and is passed as milliseconds; for example, 5 becomes
        // 5 × 60 × 1000 = 300000.
        int backAutoPlayTime = SharedPreferencesUtil.getInstance().getBackAutoPlayTime();
        if (StringUtil.INSTANCE.isEmpty(currentDeviceGpsTime)) {
            //如果当前时间为空，设置为现在的时间
            currentDeviceGpsTime = DateUtils.getInstance().second2Date(System.currentTimeMillis(), 0L);
        }
        // The GPS time string is converted to milliseconds, then formatted together with the
        // offset above to produce the playback start string.
        String startTime = DateUtils.getInstance().seconds2DateByHms(DateUtils.getInstance().date2Millisecond(currentDeviceGpsTime), backAutoPlayTime * 60 * 1000);

        mCurrentCarInfoEntity.setStartTime(startTime);
        // Keeps all but the last six characters of startTime and appends 235959, so the end shares
        // the start's prefix. startTime must be at least six characters long, or substring throws.
        mCurrentCarInfoEntity.setEndTime(startTime.substring(0, startTime.length() - 6) + "235959");
        mCurrentCarInfoEntity.setExistGps(true);
        // Every channel the user may see is selected for playback.
        mCurrentCarInfoEntity.setSelectedChannelBits(mCurrentCarInfoEntity.getVisibleChannels());
        mCurrentCarInfoEntity.setExistVideo(true);

        // Video is turned off for servers and links that do not support it, which leaves a
        // GPS-only playback.
        if (!ServerVersionUtil.INSTANCE.isCb3Server() && mCurrentCarInfoEntity.getLinkType() != STLinkType.LINK_N9M.getValue()) {
            mCurrentCarInfoEntity.setExistVideo(false);
        }

        // The dialog is hidden before the error check so that a failed login does not leave it
        // open.
        hideMainDialog();

        if (mCurrentCarInfoEntity.getLoginErrorCode() != 0) {
            return;
        }
        //启动显示回放
        mCurrentCarInfoEntity.setPlayBackItem(0);
        Bundle bundle = new Bundle();
        // RealPlaybackActivity reads the entity under this key, so the entity must be
        // Serializable.
        bundle.putSerializable("ConnectedCarInfoEntity", mCurrentCarInfoEntity);
        startActivity(RealPlaybackActivity.class, bundle, false);
    }

    /**
     * 点击实时视频的回调
     */
    @Override
    public void onRealTimeVideo(ConnectedCarInfoEntity connectedCarInfoEntity) {
        // With no visible channels, the selection is still cleared so the outer marker does not
        // stay on the map.
        if (0 == connectedCarInfoEntity.getVisibleChannels()) {
            // 没有权限
            showToast(getString(R.string.map_tip_nochannelpower));
            removeOuterMarker();
            return;
        }
        if (baseActivity instanceof MainActivity) {
            ((MainActivity) baseActivity).setPlayBackItem(3);
        }
        // The event is posted while mCurrSelectDevId still holds the device; removeOuterMarker
        // sets it to null right after, so this order matters.
        eventBusPost(new MsgEvent.StartPlayVideoEvent(mCurrSelectDevId));
        removeOuterMarker();
    }

    @Override
    public void onSendText(ConnectedCarInfoEntity connectedCarInfoEntity) {
        // Same support rule as talk and capture: a CB3 server or an N9M link.
        if (ServerVersionUtil.INSTANCE.isCb3Server() || connectedCarInfoEntity.getLinkType() == STLinkType.LINK_N9M.getValue()) {
            new SendTextWindow(getContext(), connectedCarInfoEntity).showPopupWindow();
        } else {
            showToast(getString(R.string.dev_tip_notsupport));
        }
    }

    public void popCaptureWindow(String license, String deviceId, long visibleChannels) {
        // Each call builds a new window; only the latest one is kept and dismissed in onDestroy.
        mCaptureWindow = new RemoteCaptureWindow(getContext(), license, deviceId, visibleChannels);
        mCaptureWindow.showDialog();
    }

    private void dismissCaptureWindow() {
        if (mCaptureWindow == null) {
            return;
        }
        mCaptureWindow.dismiss();
    }

    @Override
    public void permissionAccess(String permissionName) {
        // A granted RECORD_AUDIO opens the talk dialog; any other granted permission opens the
        // capture window instead.
        if (permissionName.equals(Manifest.permission.RECORD_AUDIO)) {
            //开启对讲窗口
            TalkDialogFragment talkDialogFragment = new TalkDialogFragment(mCurrentCarInfoEntity);
            talkDialogFragment.show(getChildFragmentManager(), "TalkDialogFragment");
            //延迟1秒才能够重新按下按钮
            handler.postDelayed(() -> {
                if (mTriggerView != null) {
                    mTriggerView.setEnabled(true);
                }
            }, 1000);
        } else {
            //弹出远程抓图窗口
            popCaptureWindow(mCurrentCarLicense, mCurrSelectDevId, mCurrentCarInfoEntity.getVisibleChannels());
        }
    }

    @Override
    public void permissionDenied() {
        // Denial only re-enables the talk button; no dialog is shown.
        if (mTriggerView == null) {
            return;
        }
        mTriggerView.setEnabled(true);
    }

    /**
     * 开启对讲权限
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openTalkPermission(MsgEvent.OpenTalkPermission msg) {
        // Repeats the talk flow for the stored entity with no trigger view, which leads to a new
        // record-audio permission check.
        onTalk(null, mCurrentCarInfoEntity);
    }

    /**
     * 开启远程抓图窗口
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openStoragePermission(MsgEvent.OpenStoragePermission msg) {
        // Repeats the capture flow for the last stored entity.
        onCapture(mCurrentCarInfoEntity);
    }

    /**
     * 普通GPS信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void normalGpsInfo(MsgEvent.NormalGpsInfo msg) {
        Map<String, OSIGPSInfo> osigpsInfoHashMap = msg.getOsigpsInfoHashMap();
        mUploadGpsInfoMap.putAll(osigpsInfoHashMap);
        // The emptiness check is on the accumulated map, not the incoming batch, so an empty batch
        // still causes a redraw if earlier entries remain.
        if (mUploadGpsInfoMap.isEmpty()) {
            return;
        }
        updateMapPointMsg(UPDATE_MARKER_GPS);
    }

    /**
     * 报警信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alarmGpsInfo(MsgEvent.AlarmGpsInfo msg) {
        Map<String, OSIAlarmInfo> alarmInfoMap = msg.getAlarmInfoMap();
        mUploadAlarmInfoMap.putAll(alarmInfoMap);
        // Unlike the GPS handler, this checks the incoming batch, so an empty alarm batch changes
        // nothing on the map and posts no event.
        if (alarmInfoMap.isEmpty()) {
            return;
        }
        updateMapPointMsg(UPDATE_MARKER_ALARM);
        // Sticky posting means subscribers that register later still receive the most recent
        // AlarmOption.
        eventBusPostSticky(new MsgEvent.AlarmOption(true));
    }

    protected RMGPSData getRmGpsData(String currSelectDeviceId, Map<String, OSIAlarmInfo> alarmInfoMap, Map<String, OSIGPSInfo> osiGpsInfoMap, Map<String, String> licenseMap) {
        // Alarm data takes precedence: a device present in alarmInfoMap is built from its alarm
        // entry even if it also has a GPS entry.
        boolean hasAlarm = alarmInfoMap.containsKey(currSelectDeviceId);
        // Side effect: this records the selected device and its license, which onCapture and
        // permissionAccess later pass to the capture window.
        mCurrSelectDevId = currSelectDeviceId;
        mCurrentCarLicense = licenseMap.get(currSelectDeviceId);
        RMGPSData.RMGPSDataBuild rmgpsDataBuild = new RMGPSData.RMGPSDataBuild();
        rmgpsDataBuild.setVehicleName(mCurrentCarLicense).setVehicleID(mCurrSelectDevId);
        rmgpsDataBuild.setGroupName(getGroupName(currSelectDeviceId));
        rmgpsDataBuild.setHasAlarm(hasAlarm);
        if (hasAlarm) {
            alarmGpsDataBuild(currSelectDeviceId, alarmInfoMap, rmgpsDataBuild);
        } else {
            normalGpsDataBuild(currSelectDeviceId, osiGpsInfoMap, rmgpsDataBuild);
        }
        return rmgpsDataBuild.build();
    }

    private void normalGpsDataBuild(String currSelectDeviceId, Map<String, OSIGPSInfo> osiGpsInfoMap, RMGPSData.RMGPSDataBuild rmgpsDataBuild) {
        if (!osiGpsInfoMap.containsKey(currSelectDeviceId)) {
            return;
        }
        for (String devId : osiGpsInfoMap.keySet()) {
            // The loop matches on mCurrSelectDevId, which getRmGpsData has just set to
            // currSelectDeviceId, so only that device's entry is used.
            if (!devId.equals(mCurrSelectDevId) || osiGpsInfoMap.get(devId) == null) {
                continue;
            }
            OSIGPSInfo osigpsInfo = osiGpsInfoMap.get(devId);
            if (osigpsInfo == null) {
                continue;
            }
            // Speed arrives scaled by 100 and is truncated; for example, 6550 becomes 65.
            int currSpeed = (int) (osigpsInfo.speed / 100f);
            // deviceTime is used when it is present; otherwise time, treated as seconds, is
            // multiplied by 1000 and formatted.
            String gpsTime = StringUtil.INSTANCE.isEmpty(osigpsInfo.deviceTime) ? DateUtils.getInstance().second2Date(osigpsInfo.time * 1000L, 0)
                    : osigpsInfo.deviceTime;
            rmgpsDataBuild.setSpeed(currSpeed).setGpsTime(gpsTime);
        }
    }

    private void alarmGpsDataBuild(String currSelectDeviceId, Map<String, OSIAlarmInfo> alarmInfoMap, RMGPSData.RMGPSDataBuild rmgpsDataBuild) {
        if (!alarmInfoMap.containsKey(currSelectDeviceId)) {
            return;
        }
        for (String devId : alarmInfoMap.keySet()) {
            OSIAlarmInfo alarmInfo = alarmInfoMap.get(devId);
            // Unlike the GPS branch, device IDs are compared here without regard to case.
            if (!devId.equalsIgnoreCase(currSelectDeviceId) || alarmInfo == null) {
                continue;
            }
            String mCurrAlarmType = AlarmTypeUtils.getAlarmNameByType(getContext(), alarmInfo.getAlarmType());
            String mCurrTime = StringUtil.INSTANCE.isEmpty(alarmInfo.gpsEntity.deviceTime) ? DateUtils.getInstance().second2Date(alarmInfo.gpsEntity.time * 1000L, 0)
                    : alarmInfo.gpsEntity.deviceTime;
            rmgpsDataBuild.setAlarmName(mCurrAlarmType).setGpsTime(mCurrTime);
            OSIAlarmInfo osiAlarmInfo = alarmInfoMap.get(devId);
            if (osiAlarmInfo == null) {
                continue;
            }
            // Speed comes from the alarm's embedded GPS entry, with the same ÷100 truncation; for
            // example, 1290 becomes 12.
            rmgpsDataBuild.setSpeed((int) (osiAlarmInfo.gpsEntity.speed / 100f));
        }
    }

    /**
     * 得到分组名称
     *
     * @param deviceId cardId
     * @return 组名称
     */
    protected String getGroupName(String deviceId) {
        // The device must exist in NODE_STATE_MAP; the node returned here is used without a null
        // check.
        Node baseNodeInfo = createdNodeInfoFromNodeList(deviceId);
        Node parentNodeInfo = baseNodeInfo.getParent();
        if (parentNodeInfo == null) {
            return baseNodeInfo.getName();
        }
        // With a parent node, the group name is the parent's name cut at getCarLicenceLastIndex; a
        // node without a parent uses its own name.
        return parentNodeInfo.getName().substring(0, parentNodeInfo.getCarLicenceLastIndex());
    }

    /**
     * 改变订阅，逻辑简单，但较为重要
     *
     * @param subscribeDevIds 设备id
     */
    @Override
    public void setGPSSubscribe(Set<String> subscribeDevIds) {
        // Replaces the whole subscription set rather than merging into it.
        mSubscribeDeviceIdList.clear();
        mSubscribeDeviceIdList.addAll(subscribeDevIds);
    }

    @Override
    public void onChangeGPSSubscribe(Set<String> subscribeDevsId, boolean isCheck) {
        // Behaves the same as setGPSSubscribe; the isCheck flag is not used.
        mSubscribeDeviceIdList.clear();
        mSubscribeDeviceIdList.addAll(subscribeDevsId);
    }

    /**
     * 是否订阅报警中心
     *
     * @param isAlarmCenter true订阅 false 不订阅
     */
    @Override
    public void onChangeAlarmCenter(boolean isAlarmCenter) {
        this.isAlarmCenter = isAlarmCenter;
    }

    /**
     * 清除订阅
     *
     * @param deviceId id
     */
    private void removeIdFromSubscribeById(String deviceId) {
        // Locking on the same list as addIdFromSubscribeById keeps the two helpers from
        // interleaving.
        synchronized (mSubscribeDeviceIdList) {
            mSubscribeDeviceIdList.remove(deviceId);
        }
    }

    /**
     * 添加订阅的id
     *
     * @param deviceId id
     */
    private void addIdFromSubscribeById(String deviceId) {
        synchronized (mSubscribeDeviceIdList) {
            // The contains check keeps each ID in the list at most once.
            if (!mSubscribeDeviceIdList.contains(deviceId)) {
                mSubscribeDeviceIdList.add(deviceId);
            }
        }
    }

    @Override
    public void onSelectedDevId(String deviceId, int selectPage) {
        // An empty ID leaves the current selection untouched.
        if (StringUtil.INSTANCE.isEmpty(deviceId)) {
            return;
        }
        if (StringUtil.INSTANCE.isNotEmpty(mCurrSelectDevId)) {
            // The previous selection is unsubscribed and its overlay removed while
            // mCurrSelectDevId still holds the old ID; the new ID is assigned only afterwards.
            removeIdFromSubscribeById(mCurrSelectDevId);
        }
        removeOuterMarker();
        mCurrSelectDevId = deviceId;
        ((MainActivity) baseActivity).closeDrawLayout();
        // The cast above requires the host activity to be MainActivity; this call then subscribes
        // the newly selected device.
        addIdFromSubscribeById(mCurrSelectDevId);
    }

    /**
     * @param devId_olStateMap map
     */
    @Override
    public void setOLStatus(Map<String, Integer> devId_olStateMap) {
        // A null or empty map is ignored, so this method can never clear the stored states;
        // otherwise the contents are replaced.
        if (devId_olStateMap != null && !devId_olStateMap.isEmpty()) {
            mOnlineStatusMap.clear();
            mOnlineStatusMap.putAll(devId_olStateMap);
        }
    }

    @Override
    public void onChangeOLStatus(Map<String, Integer> devId_olStateMap) {
        // Entries are merged one by one, and null values are skipped so they cannot overwrite a
        // known state.
        if (devId_olStateMap == null || devId_olStateMap.isEmpty()) {
            return;
        }
        for (String devId : devId_olStateMap.keySet()) {
            Integer newOlState = devId_olStateMap.get(devId);
            if (newOlState == null) {
                continue;
            }
            mOnlineStatusMap.put(devId, newOlState);
        }
        //更改所有的OL状态
        olState2ChangeMarker(devId_olStateMap);
    }

    private void olState2ChangeMarker(Map<String, Integer> devId_olStateMap) {
        // Both upload maps are rebuilt from only the devices in the change map. For example, with
        // changes for A and B, A having an alarm and B subscribed with GPS: A goes to the alarm
        // map, B to the GPS map, and other devices drop out of both.
        mUploadGpsInfoMap.clear();
        mUploadAlarmInfoMap.clear();
        for (String devId : devId_olStateMap.keySet()) {
            if (mAllUploadAlarmInfoMap.containsKey(devId)) {
                mUploadAlarmInfoMap.put(devId, mAllUploadAlarmInfoMap.get(devId));
            } else if (mSubscribeDeviceIdList.contains(devId) && mAllUploadGpsInfoMap.containsKey(devId)) {
                mUploadGpsInfoMap.put(devId, mAllUploadGpsInfoMap.get(devId));
            }
        }
        // Each marker type is redrawn only when its rebuilt map has entries.
        if (mUploadAlarmInfoMap.size() > 0) {
            updateMapPointMsg(UPDATE_MARKER_ALARM);
        }
        if (mUploadGpsInfoMap.size() > 0) {
            updateMapPointMsg(UPDATE_MARKER_GPS);
        }
    }

    protected Node createdNodeInfoFromNodeList(String deviceId) {
        // Returns null for a device that is not in the tree map.
        return VehicleTreeUtils.getInstance().NODE_STATE_MAP.get(deviceId);
    }

    protected boolean isSubscribe(String deviceId) {
        return mSubscribeDeviceIdList.contains(deviceId);
    }

    /**
     * 清理外部的marker
     */
    protected void removeOuterMarker() {
        // Does nothing when no device is selected. The selection is cleared even when there is no
        // map to remove the overlay from.
        if (mCurrSelectDevId == null) {
            return;
        }
        if (mBaseInfoMap != null) {
            mBaseInfoMap.removeOverlay(mCurrSelectDevId);
        }
        mCurrSelectDevId = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        // Hiding stops the redraw timer and turns off keep-screen-on. A null map only skips saving
        // the zoom level.
        if (hidden) {
            dispose(startTimerTaskDisposable);
            //切换的时候取消屏幕常亮
            baseActivity.keepScreenOff();
            if (mBaseInfoMap == null) {
                return;
            }
            float currentZoom = mBaseInfoMap.getMapZoomLevel();
            SharedPreferencesUtil.getInstance().setZoomLevel(currentZoom);
        } else {
            // Showing again restarts the timer, keeps the screen on and reapplies the screen
            // density.
            startTimerTask();
            baseActivity.keepScreenOn();
            ScreenUtil.INSTANCE.setCustomDensityByShortEdge(getActivity(), baseActivity.getApplication());
        }
    }

    //SDK设备自定义消息回调
    @Override
    public void deviceMsgCallback(STNetDevMsgType stNetDevMsgType, byte[] bytes, int i, int i1) {
        LogUtils.INSTANCE.d(TAG, "deviceMsgCallback stNetDevMsgType == " + stNetDevMsgType);
        // Reacts only to NMSG_REG_ONLINE, and only under the same server condition that made the
        // login observer wait for the message server; every other message is just logged.
        if (balanceServer.gtBalance.isNewBalance() && !ServerVersionUtil.INSTANCE.isVersion264()
                && stNetDevMsgType == STNetDevMsgType.NMSG_REG_ONLINE) {
            dealConnectMsgServerSuccess();
        }
    }
}
