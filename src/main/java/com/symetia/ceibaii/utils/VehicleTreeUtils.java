/*
 * Builds the vehicle tree from server group and device lists and keeps it current from pushed GPS,
 * alarm and online-status messages. loadVehicleGroup fetches groups and posts them on the event
 * bus after a 200 ms timer. loadVehicleTree fetches devices for a given group list and builds the
 * sorted Node list on an IO thread, seeding NODE_STATE_MAP with a deep copy of each device node.
 * Later GPS, alarm and online messages are parsed off the main thread against NODE_STATE_MAP and
 * NODE_GPS_MAP. Results go out on the event bus or, for online state, to the OnRefreshOlListener
 * in throttled batches, and clear() disposes every subscription, empties both maps and drops the
 * singleton.
 */
package com.symetia.ceibaii.utils;

import com.google.gson.Gson;
import com.symetia.baselibary.AlarmState;
import com.symetia.ceibaii.activity.Cb2App;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.OSIDeviceInfo;
import com.symetia.ceibaii.entity.OSIGroupInfo;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.ceibaii.listener.OnRefreshOlListener;
import com.symetia.ceibaii.network.BalanceServer;
import com.symetia.ceibaii.network.ServerUtils;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.StringUtil;
import com.symetia.treeview.entity.Node;
import com.symetia.treeview.helper.NameComparator;
import com.symetia.treeview.helper.TreeHelper;
import com.symetia.treeview.helper.TypeComparator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述 : 获取车辆树数据操作类</p>
 */
public class VehicleTreeUtils {

    private static final String TAG = VehicleTreeUtils.class.getSimpleName();
    /**
     * Parses each "p" GPS string and each alarm array element into entity objects.
     */
    private final Gson mGson = new Gson();
    private final Cb2App mCeibaiiApp = Cb2App.newInstance();

    public OnRefreshOlListener onRefreshOlListener;

    /**
     * Device id of the vehicle whose video is open; GPS and alarm points for this id are also sent
     * to the video page. A null value means no video is open.
     */
    private String playVideoId;

    //储存树 车辆节点状态
    public final Map<String, Node> NODE_STATE_MAP = new ConcurrentHashMap<>();
    //存储需要实时刷新节点gps
    public final Map<String, OSIGPSInfo> NODE_GPS_MAP = new ConcurrentHashMap<>();
    //用来实时刷新的线上缓存
    private Map<String, Integer> mCacheOlStateMap = new ConcurrentHashMap<>();
    /**
     * Time of the last online-state flush to the listener. It starts at zero, so the first batch
     * always flushes at once (currentTime - 0 > 200).
     */
    private long mUpdateOlIntervalTime = 0;
    /**
     * Kept so a later request of the same kind can dispose the earlier one; each is also added to
     * compositeDisposable, so clear() stops them all.
     */
    private Disposable mAskGetVehicleGroupTreeDisposable, mLoadVehicleTreeDisposable, mGetLastGpsDisposable, mGpsMsgDisposable, mAlarmGpsDisposable, mParseOLStateDisposable, mUpdateOlIntervalDisposable;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final LoginUserEntity loginUserEntity;
    private final BalanceServer balanceServer;

    /**
     * Login user and balance server are read once here; a fresh read only happens once clear() has
     * dropped the singleton and getInstance builds a new one.
     */
    private VehicleTreeUtils() {
        loginUserEntity = LoginBizImpl.getInstance().getLoginUserEntity();
        balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();
    }

    private static VehicleTreeUtils instance;

    /**
     * Lazily created singleton; after clear() the next call builds a new instance with empty maps
     * and no listener.
     */
    public static VehicleTreeUtils getInstance() {
        if (instance == null) {
            instance = new VehicleTreeUtils();
        }
        return instance;
    }

    public void setPlayVideoId(String playVideoId) {
        this.playVideoId = playVideoId;
    }

    public String getPlayVideoId() {
        return playVideoId;
    }

    /**
     * 解析在线车辆状态
     *
     * @param olStatus json
     * @return 车id 在线状态
     */
    private Map<String, Integer> parseOlStatusTask(String olStatus) {

        // Returns only devices whose online state changed. For example, a node cached at 0 that
        // now reports 1 gives {id: 1}; unknown ids and unchanged states are left out.
        Map<String, Integer> map = new HashMap<>();
        try {
            JSONObject status = new JSONObject(olStatus);
            //服务器端数据缺失时直接返回
            if (!status.has("terid") || !status.has("status") || "null".equals(status.getString("terid")) || "null".equals(status.getString("status"))) {
                // Missing arrays, or arrays sent as the literal text "null", give an empty map, so
                // no refresh follows.
                return map;
            }

            // Both arrays are read by the same index, so status i belongs to terid i; a shorter
            // status array throws JSONException at the first missing index.
            JSONArray teridArray = status.getJSONArray("terid");
            JSONArray statusArray = status.getJSONArray("status");
            for (int i = 0; i < teridArray.length(); i++) {
                String deviceId = teridArray.getString(i);
                int stateNum = StringUtil.INSTANCE.isEmpty(statusArray.getString(i)) ? 0 : statusArray.getInt(i);
                int state = 1 == stateNum ? 1 : 0; // 1 是在线，其余都是离线
                Node node = NODE_STATE_MAP.get(deviceId);
                if (node != null && node.getOlState() != state) {
                    map.put(deviceId, state);
                    // Updates the cached node so the next message is compared against this new
                    // state.
                    node.setOlState(state);
                    NODE_STATE_MAP.put(deviceId, node);
                }
            }

        } catch (JSONException e) {
            // On a parse error, the changes collected before it are still returned, and their
            // nodes have already been updated.
            LogUtils.INSTANCE.e(TAG, "parseOlStatusTask err = " + e.getMessage());
        }
        return map;
    }


    /**
     * 常规gps 刷新
     *
     * @return deviceId - info
     * @throws JSONException JSONException
     */
    private Map<String, OSIGPSInfo> parseGpsData(JSONArray data) throws JSONException {
        // Each element needs "d" (device id) and "p" (GPS JSON); others are skipped, and a later
        // element for the same id replaces an earlier one in the result.
        Map<String, OSIGPSInfo> map = new HashMap<>();

        for (int i = 0; i < data.length(); i++) {
            JSONObject eachObj = data.getJSONObject(i);
            //gps数据 必须包含 d p 字段
            if (!eachObj.has("d") || !eachObj.has("p")) {
                continue;
            }
            String deviceId = eachObj.getString("d");
            //d p 分别为 id 和 gps字符串
            String gpsMessage = eachObj.getString("p");
            // A malformed GPS string throws from here, which ends the Rx chain in its error
            // callback.
            OSIGPSInfo info = mGson.fromJson(gpsMessage, OSIGPSInfo.class);
            info.deviceId = deviceId;
            // Tree state is updated before the map is posted, so the receivers of NormalGpsInfo
            // see the node already flagged.
            dealNodeStateFromGps(false, deviceId, info);
            if (playVideoId != null && playVideoId.equals(deviceId)) {
                buildRMGPSDataAndRefreshVideoGps(info, false);
            }
            map.put(info.deviceId, info);
        }
        return map;
    }

    /**
     * 刷新视频页面 gps点
     *
     * @param info     gpsInfo
     * @param hasAlarm 是否报警 属于报警消息则true ,否则false
     */
    private void buildRMGPSDataAndRefreshVideoGps(OSIGPSInfo info, boolean hasAlarm) {

        // Copies id, course, time and position into an RMGPSData and posts it as GpsInfoByVideo;
        // hasAlarm marks points that came from alarm messages.
        RMGPSData.RMGPSDataBuild gpsDataBuild = new RMGPSData.RMGPSDataBuild();
        gpsDataBuild.setVehicleID(info.deviceId);
        gpsDataBuild.setCourse(info.course);
        gpsDataBuild.setGpsTime(info.getGpsTime());
        RMGPSPoint rmPoint = new RMGPSPoint(info.latitude, info.longitude);
        gpsDataBuild.setRMGPSPoint(rmPoint).setHasAlarm(hasAlarm);
        RMGPSData data = gpsDataBuild.build();
        eventBusPost(new MsgEvent.GpsInfoByVideo(data));
    }

    /**
     * 闪烁车辆树上需要刷新的节点图标,和刷新地图上车辆位置
     *
     * @param hasAlarm 是否传递加报警 : true 带报警闪烁 false 普通闪烁
     * @param deviceId 车辆id
     * @param info     gps 点
     */
    private void dealNodeStateFromGps(boolean hasAlarm, String deviceId, OSIGPSInfo info) {
        // GPS for devices that are not in the tree is ignored.
        Node node = NODE_STATE_MAP.get(deviceId);
        if (node == null) {
            LogUtils.INSTANCE.d(TAG, "dealNodeStateFromGps node is null");
            return;
        }

        OSIGPSInfo gpsInfo = NODE_GPS_MAP.get(deviceId);
        // The first point is only stored. Later points set the blink flag only when latitude or
        // longitude changed, so a repeated position updates just the time (see below).
        if (gpsInfo == null) {
            NODE_GPS_MAP.put(deviceId, info);
        } else if (gpsInfo.latitude != info.latitude || gpsInfo.longitude != info.longitude) {
            //只有经纬度和之前的不同才闪烁刷新
            NODE_GPS_MAP.put(deviceId, info);
            node.setRefreshGps(true);
        }
        // Alarm state is overwritten on every call, so a normal GPS point after an alarm puts the
        // node back to NORMAL.
        node.setAlarmState(hasAlarm ? AlarmState.ALARM : AlarmState.NORMAL);

        // Copies the new time onto the stored entry, which keeps the old object when the position
        // did not change.
        if (NODE_GPS_MAP.get(deviceId) != null)
            NODE_GPS_MAP.get(deviceId).setTime(info.time);

        // Puts back the same node instance that was read above.
        NODE_STATE_MAP.put(deviceId, node);
    }

    /**
     * 报警gps解析和刷新
     *
     * @return deviceId - OSIAlarmInfo
     * @throws JSONException JSONException
     */
    private Map<String, OSIAlarmInfo> parseAlarmGpsData(JSONArray datas) throws JSONException {
        // Each array element is itself a JSON string for one OSIAlarmInfo.
        Map<String, OSIAlarmInfo> map = new HashMap<>();
        Set<String> alarmVehicleIds = new CopyOnWriteArraySet<>();
        for (int j = 0; j < datas.length(); j++) {
            String dataStr = datas.getString(j);
            OSIAlarmInfo info = mGson.fromJson(dataStr, OSIAlarmInfo.class);
            // The id is collected before the alarm-type check, so alarms with no known name still
            // trigger RefreshAlarmStatus, although they are left out of the returned map.
            alarmVehicleIds.add(info.deviceId);
            String analyticalAlarm = AlarmTypeUtils.getAlarmNameByType(mCeibaiiApp, info.alarmType);
            if (StringUtil.INSTANCE.isEmpty(analyticalAlarm)) {
                continue;
            }
            OSIGPSInfo gpsInfo = info.getGpsEntity();

            //刷新车辆树上gps并标记报警, 正在播放视频的车辆同时刷新视频页面gps点
            dealNodeStateFromGps(true, info.deviceId, gpsInfo);
            if (playVideoId != null && playVideoId.equals(info.deviceId)) {
                // Copies time, id and deviceTime from info.gpsEntity onto the point before it is
                // sent to the video page.
                gpsInfo.setTime(info.gpsEntity.time);
                gpsInfo.deviceId = info.deviceId;
                gpsInfo.deviceTime = info.gpsEntity.deviceTime;
                buildRMGPSDataAndRefreshVideoGps(gpsInfo, true);
            }

            info.setDrawMarker(false);
            map.put(info.deviceId, info);
        }
        // One RefreshAlarmStatus event per batch, sent after every element is processed.
        notifyMainActivityUpdateAlarmState(alarmVehicleIds);
        return map;
    }

    /**
     * 告诉树某个节点需要更新报警状态
     *
     * @param alarmVehicleIds 报警车辆id
     */
    private void notifyMainActivityUpdateAlarmState(Set<String> alarmVehicleIds) {
        // An empty batch posts no event.
        if (alarmVehicleIds.isEmpty()) {
            return;
        }
        LogUtils.INSTANCE.d("UpdateAlarmStatus", "notifyMainActivityUpdateAlarmState start");
        eventBusPost(new MsgEvent.RefreshAlarmStatus(alarmVehicleIds));
    }

    /**
     * 解析树
     *
     * @param groupInfoList 车组list
     * @param deviceInfoList 车辆list
     * @return 装好所有车辆的树list
     */
    private List<Node> parseTreeInfoTask(List<OSIGroupInfo> groupInfoList, List<OSIDeviceInfo> deviceInfoList) {
        // Group nodes go in first and are sorted by name, then by the type comparator; the sort is
        // stable, so nodes of equal type keep their name order.
        List<Node> nodeList = new ArrayList<>();

        for (int i = 0; i < groupInfoList.size(); i++) {
            OSIGroupInfo group = groupInfoList.get(i);
            nodeList.add(new Node(group.groupId, group.groupFatherId, group.groupName, group.groupName, 0));
        }

        //先按名称排序，再按类型排序
        Collections.sort(nodeList, new NameComparator(true));
        Collections.sort(nodeList, new TypeComparator());
        Node child;

        // A device id that appears more than once keeps only its first entry.
        Map<String, Boolean> addedDeviceIds = new ConcurrentHashMap<>();

        for (OSIDeviceInfo device : deviceInfoList) {
            Boolean alreadyAdded = addedDeviceIds.get(device.deviceId);
            if (alreadyAdded != null && alreadyAdded) {
                continue;
            }
            // A non-zero base port from the balance server replaces the device's own port; zero
            // keeps the device value.
            int msgServerPort = balanceServer.msg.basePort();
            int gtServerPort = balanceServer.gt.basePort();

            device.registerPort = msgServerPort == 0 ? device.registerPort : msgServerPort;
            device.transmitPort = gtServerPort == 0 ? device.transmitPort : gtServerPort;
            device.registerIp = getRegisterIp(device.registerIp);
            device.transmitIp = getTransmitIp(device.transmitIp);
            // The display name falls back to deviceId when carLicence is empty.
            child = new Node(device.deviceId, -1, device.groupId,
                    StringUtil.INSTANCE.isEmpty(device.carLicence) ? device.deviceId : device.carLicence, device.carLicence, device.channelCount,
                    device.deviceUserName, device.devicePassWord, device.linkType,
                    device.transmitIp, device.transmitPort, device.visibleChannel, device.vehicleId);
            addedDeviceIds.put(device.deviceId, true);
            nodeList.add(child);
            // The state map holds a deep copy, so later online, GPS and alarm changes there do not
            // touch the node list handed to the UI.
            Node deepCopyNode = child.deepCopy();
            //同步节点状态,用来判断是否需要重新绘制树状态等
            NODE_STATE_MAP.put(device.deviceId, deepCopyNode);
        }

        return TreeHelper.getSortedNodes(nodeList, 10);
    }

    private String getTransmitIp(String ip) {
        String dnsip = balanceServer.gt.baseIp();
        if (StringUtil.INSTANCE.isEmpty(dnsip)) return ip;
        return "0.0.0.0".equals(dnsip) ? loginUserEntity.getServerIpAndDomain() : dnsip;
    }

    /**
     * Same rule as getTransmitIp, but using the msg base IP.
     */
    private String getRegisterIp(String ip) {
        String dnsip = balanceServer.msg.baseIp();
        if (StringUtil.INSTANCE.isEmpty(dnsip)) return ip;
        return "0.0.0.0".equals(dnsip) ? loginUserEntity.getServerIpAndDomain() : dnsip;
    }

    /**
     * Null or already disposed handles are ignored.
     */
    private void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 获取车组
     */
    public void loadVehicleGroup() {
        // A what value of 0 is treated as success; any other value, missing "data" or malformed
        // JSON hides the main dialog instead.
        ServerUtils.getInstance().getVehicleGroup(msg -> {

            try {
                String result = msg.getMsg();
                LogUtils.INSTANCE.d(TAG, "original vehicle group data:" + result);
                if (msg.getWhat() == 0) {
                    JSONObject object = new JSONObject(result);
                    if (!object.has("data")) {
                        eventBusPost(new MsgEvent.HideMainDialog());
                        return;
                    }
                    JSONArray jsonList = object.getJSONArray("data");
                    List<OSIGroupInfo> list = JsonUtils.json2List(jsonList, OSIGroupInfo.class);
                    LogUtils.INSTANCE.d("loadVehicleGroupTree", "loadVehicleGroupTree end ");
                    // Cancels a still-pending timer, so only the latest group list is posted, 200
                    // ms later, as GetVehicleTree.
                    dispose(mAskGetVehicleGroupTreeDisposable);
                    addSubscription(mAskGetVehicleGroupTreeDisposable = Observable.timer(200, TimeUnit.MILLISECONDS)
                            .subscribe(aLong -> eventBusPost(new MsgEvent.GetVehicleTree(list)),
                                    throwable -> LogUtils.INSTANCE.e(TAG, "askGetVehicleGroupTree err = " + throwable.getLocalizedMessage())));




                } else {
                    eventBusPost(new MsgEvent.HideMainDialog());
                }
            } catch (JSONException e) {
                eventBusPost(new MsgEvent.HideMainDialog());
                LogUtils.INSTANCE.d(TAG, "askGetVehicleGroupTree err = " + e.getMessage());
            }
        });
    }

    /**
     * 获取车辆树
     */
    public void loadVehicleTree(List<OSIGroupInfo> groups) {
        // The groups argument is captured into the parse callable and combined with the fetched
        // devices.
        ServerUtils.getInstance().getCarList(msg -> {

            try {
                String result = msg.getMsg();
                if (msg.getWhat() == 0) {
                    JSONObject object = new JSONObject(result);
                    if (!object.has("data")) {
                        eventBusPost(new MsgEvent.HideMainDialog());
                        return;
                    }
                    JSONArray jsonList = object.getJSONArray("data");
                    List<OSIDeviceInfo> list = JsonUtils.json2List(jsonList, OSIDeviceInfo.class);
                    LogUtils.INSTANCE.d("getVehicleTree", "getVehicleTree end ");

                    // A new device list cancels an unfinished parse. Parsing writes NODE_STATE_MAP
                    // on the IO thread, and ParseTreeInfoTaskCompleted is posted on the main
                    // thread.
                    dispose(mLoadVehicleTreeDisposable);
                    addSubscription(mLoadVehicleTreeDisposable = Observable.fromCallable(() -> parseTreeInfoTask(groups, list))
                            .subscribeOn(Schedulers.io())    //在新线程准备数据
                            .observeOn(AndroidSchedulers.mainThread())  //在主线程刷新ui
                            .subscribe(nodeList -> eventBusPost(new MsgEvent.ParseTreeInfoTaskCompleted(nodeList)),
                                    throwable -> LogUtils.INSTANCE.e("askGetVehicleTree", "askGetVehicleTree err = " + throwable.getLocalizedMessage())));

                } else {
                    // A non-zero what posts an empty tree rather than hiding the dialog.
                    eventBusPost(new MsgEvent.ParseTreeInfoTaskCompleted(new CopyOnWriteArrayList<>()));
                }
            } catch (JSONException e) {
                eventBusPost(new MsgEvent.HideMainDialog());
                LogUtils.INSTANCE.e(TAG, "askGetVehicleTree " + e.getMessage());
            }
        });
    }

    /**
     * 获取最后点
     *
     * @param obj obj
     * @throws JSONException JSONException
     */
    public void getLastGps(JSONObject obj) throws JSONException {
        // A missing "response" object throws to the caller; a response without "d" returns
        // quietly.
        JSONObject response = obj.getJSONObject("response");
        if (!response.has("d")) {
            return;
        }
        JSONArray datas = response.getJSONArray("d");
        dispose(mGetLastGpsDisposable);
        addSubscription(mGetLastGpsDisposable = Observable.fromCallable(() -> parseGpsData(datas))
                .subscribeOn(Schedulers.io())    //在新线程准备数据
                .observeOn(AndroidSchedulers.mainThread()) //在主线程刷新ui
                .subscribe(gpsInfoEntityMap -> eventBusPost(new MsgEvent.NormalGpsInfo(gpsInfoEntityMap)),
                        throwable -> LogUtils.INSTANCE.e("getLastGps", "getLastGps " + throwable.getLocalizedMessage())));

    }

    /**
     * 处理gps消息 实时刷新
     *
     * @param msg json
     */
    public void dealNormalGpsMsg(String msg) {
        // The earlier subscription is not disposed first, so every message is parsed. Building the
        // JSONArray inside the callable sends malformed text to the error callback.
        addSubscription(mGpsMsgDisposable = Observable.fromCallable(() -> parseGpsData(new JSONArray(msg)))
                .subscribeOn(Schedulers.io())    //在新线程准备数据
                .observeOn(AndroidSchedulers.mainThread()) //在主线程刷新ui
                .subscribe(map -> eventBusPost(new MsgEvent.NormalGpsInfo(map)),
                        throwable -> LogUtils.INSTANCE.e("dealNormalGpsMsg", "dealNormalGpsMsg " + throwable.getMessage() + " CLTDA_MSG_GPS_MSG")));
    }

    /**
     * 处理报警gps消息 实时刷新
     *
     * @param msg gps json
     */
    public void dealAlarmGpsMsg(String msg) {
        // Works like dealNormalGpsMsg, but the messages are alarm arrays and the result is posted
        // as AlarmGpsInfo.
        addSubscription(mAlarmGpsDisposable = Observable.fromCallable(() -> parseAlarmGpsData(new JSONArray(msg)))
                .subscribeOn(Schedulers.io())    //在新线程准备数据
                .observeOn(AndroidSchedulers.mainThread()) //在主线程刷新ui
                .subscribe(alarmGpsInfoEntityMap -> eventBusPost(new MsgEvent.AlarmGpsInfo(alarmGpsInfoEntityMap)),
                        throwable -> LogUtils.INSTANCE.e("dealAlarmGpsMsg", "dealAlarmGpsMsg " + throwable.getMessage() + " CLTDA_MSG_ALM_MSG")));
    }

    /**
     * Throttles online-state refreshes. Changes are merged into a cache that flushes at once when
     * it holds more than 20 entries or more than 200 ms have passed since the last flush;
     * otherwise a 100 ms timer flushes it. Example: a flush at t=1000, then 3 changes at t=1150,
     * gives a timer flush near t=1250.
     */
    public void dealOLStatusMsg(String json) {
        addSubscription(mParseOLStateDisposable = Observable.fromCallable(() -> parseOlStatusTask(json))
                .subscribeOn(Schedulers.newThread())    //在新线程准备数据
                .observeOn(AndroidSchedulers.mainThread()) //在主线程刷新ui
                .subscribe(map -> {
                    if (map.isEmpty()) {
                        return;
                    }
                    long currentTime = System.currentTimeMillis();

                    // Merges the changes; a later state for the same device replaces the earlier
                    // one.
                    mCacheOlStateMap.putAll(map);

                    if (mCacheOlStateMap.size() > 20 || currentTime - mUpdateOlIntervalTime > 200) {
                        LogUtils.INSTANCE.d(TAG, "mCacheOlStateMap.size() > 20 || currentTime - mUpdateOlIntervalTime > 200");
                        sendOlStateAndUpdateTime(currentTime);
                    } else {
                        // Each change inside the window restarts the timer, using a snapshot of
                        // the cache taken now.
                        dispose(mUpdateOlIntervalDisposable);
                        final Map<String, Integer> mCacheOlStateMapTempCopy = new ConcurrentHashMap<>(mCacheOlStateMap);
                        // This timer emits on the computation scheduler and is observed on the
                        // main thread, so the listener is called on the main thread.
                        addSubscription(mUpdateOlIntervalDisposable = Observable.timer(100, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aLong -> {
                                    // Swaps in the snapshot and flushes with the time from when
                                    // the timer was scheduled, not when it fired.
                                    mCacheOlStateMap = mCacheOlStateMapTempCopy;
                                    LogUtils.INSTANCE.d(TAG, "timer 200 ms mCacheOlStateMap size == " + mCacheOlStateMap.size());
                                    sendOlStateAndUpdateTime(currentTime);
                                }));
                    }
                }, throwable -> LogUtils.INSTANCE.e(TAG, "dealOlStatusMsg err = " + throwable.getLocalizedMessage())));
    }

    /**
     * 刷新车辆树上线状态
     *
     * @param currentTime 缓存Map更新的刷新UI的时间 控制刷新频率
     */
    private void sendOlStateAndUpdateTime(long currentTime) {
        mUpdateOlIntervalTime = currentTime;
        // Cancels any pending timer, so an immediate flush is not repeated by it.
        dispose(mUpdateOlIntervalDisposable);


        if (onRefreshOlListener != null) {
            onRefreshOlListener.refreshOlState(mCacheOlStateMap);
        }

        // The listener gets this same map object, which is emptied right after the call, so it
        // must read the map during the call.
        mCacheOlStateMap.clear();
    }


    public void setOnRefreshOlListener(OnRefreshOlListener onRefreshOlListener) {
        this.onRefreshOlListener = onRefreshOlListener;
    }

    /**
     * Disposes every subscription; the listener and playVideoId stay on this dropped instance.
     */
    public void clear() {
        NODE_GPS_MAP.clear();
        NODE_STATE_MAP.clear();
        instance = null;
        compositeDisposable.clear();
    }

    private void addSubscription(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    private void eventBusPost(Object object) {
        EventBusUtils.INSTANCE.eventBusPost(object);
    }

}
