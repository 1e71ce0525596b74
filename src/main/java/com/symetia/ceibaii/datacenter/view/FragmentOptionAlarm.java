/*
 * Shows the alarms of a recent time window, filtered by handled/unhandled status and by the alarm
 * types picked in a dialog, in a pull-to-refresh list that pages with pull-up only when
 * isNewServer is set. Searches go through AlarmViewModel, and the results come back through
 * LiveData observers that parse the JSON, store it in the AlarmInfosUtils singleton and rebind
 * mAllAlarmInfoList. From a row the user can handle or ignore the alarm, open it on a map, or
 * start playback. Playback either logs into the device directly or, when the alarm carries an
 * evidence id, chains evidence video search, evidence detail and server login before opening
 * RealPlaybackActivity. The shared fields isPullDownRefresh, mSkipCount, mBackVideoEntity and
 * mCarInfoEntity carry state between these asynchronous steps.
 */
package com.symetia.ceibaii.datacenter.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.AlarmListAdapter;
import com.symetia.ceibaii.back.view.RealPlaybackActivity;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.biz.SdkMsgUtils;
import com.symetia.ceibaii.common.DataCenterType;
import com.symetia.ceibaii.datacenter.entity.AlarmNewEntity;
import com.symetia.ceibaii.datacenter.viewmodel.AlarmViewModel;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.ceibaii.evidence.entity.EvidenceDetail;
import com.symetia.ceibaii.evidence.entity.EvidenceVideo;
import com.symetia.ceibaii.evidence.viewmodel.EvidenceViewModel;
import com.symetia.ceibaii.listener.BackHandleKeyDown;
import com.symetia.ceibaii.listener.OnAlarmHandleListener;
import com.symetia.ceibaii.login.viewmodel.LoginViewModel;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.network.BalanceServer;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.tab.view.FragmentOptions;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.AlarmInfosUtils;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;
import com.symetia.ceibaii.utils.JsonUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.StringUtil;
import com.symetia.treeview.entity.Node;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOptionAlarm extends DataCenterFragment
		implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AlarmTypeDialogFragment.OnRefreshOnListener,
		RadioGroup.OnCheckedChangeListener, OnAlarmHandleListener, View.OnTouchListener, BackHandleKeyDown
		, STNetDeviceCallback {

	private static final String TAG = "FragmentOptionAlarm";

	/**
	 * Thirty days in seconds (60*60*24*30 = 2,592,000). getTimes passes it as the second argument
	 * of second2Date for the start of the search window; the end uses 0.
	 */
	private static final long B_TIME = 60 * 60 * 24 * 30L;
	private static final String SHOW_BACKMARKE = "isShowBack";
	/**
	 * Status codes sent to the server. They are kept as strings, passed as-is on one search path
	 * and parsed to int on another.
	 */
	private static final String ALARM_PROCESSED = "2";
	private static final String ALARM_UNPROCESSED = "1";
	/**
	 * Marks the synthetic "all types" entry that addFirstAlarmEntity puts at index 0 of
	 * mAlarmsTypeList. Type filters skip it.
	 */
	private static final int ALL_ALARM_TYPE = -1;

	@BindView(R.id.btn_select_alarm)
	public Button mAlarmTypeBtn;
	@BindView(R.id.rg_alarm_status)
	public RadioGroup mAlarmStatusRg;

	@BindView(R.id.all_alarm_listview)
	public PullToRefreshListView mPullToRefreshLv;

	@BindView(R.id.header_left_iv)
	public ImageView mBackIv;

	private ConnectedCarInfoEntity mCarInfoEntity;

	private BalanceServer balanceServer;

	private AlarmViewModel mAlarmViewModel;
	private LoginViewModel mLoginViewModel;
	private EvidenceViewModel mEvidenceViewModel;

	private AlarmDealDialogFragment mDealDialogFragment;

	/**
	 * Row index saved by ignoreAlarmTask before the handle request. It is read back when
	 * mDealAlarmLiveData fires, to remove that row.
	 */
	private int mCurrentDealPosition;
	/**
	 * Alarm whose playback was requested. Every evidence-chain callback reads its OSIAlarmInfo.
	 */
	private AlarmEntity mBackVideoEntity;

	private EvidenceDetail mEvidenceDetail;
	/**
	 * Built from evidence videos. It is null when the evidence has none, and
	 * afterEvidencePlayLogin then marks the car as having no video.
	 */
	private VideoFileInfo[] mRemoteFileInfos;

	private final AlarmInfosUtils mAlarmInfosUtils = AlarmInfosUtils.getInstance();
	/**
	 * Type choices handed to AlarmTypeDialogFragment. Index 0 is the "all" entry.
	 */
	private final LinkedList<AlarmEntity> mAlarmsTypeList = new LinkedList<>();
	private boolean isShowBackMark = false;
	/**
	 * Rows shown in the list. A pull-down search replaces the reference and a pull-up search
	 * appends to it.
	 */
	private List<AlarmEntity> mAllAlarmInfoList = new ArrayList<>();
	/**
	 * Integer types selected in mAlarmsTypeList, rebuilt by searchAlarmsList.
	 */
	private final List<Integer> mAlarmTypesList = new ArrayList<>();
	private String mCurrentDealStatus = ALARM_UNPROCESSED;
	/**
	 * True for a first-page search and false for pull-up paging. It decides whether mSkipCount
	 * resets, where getTimes anchors the window, and whether results replace or extend the list.
	 */
	private boolean isPullDownRefresh = true;
	/**
	 * Paging offset sent with the search. Pull-down sets 0; pull-up takes the count computed in
	 * getTimes.
	 */
	private int mSkipCount = 1;
	private AlarmListAdapter mAlarmListAdapter;
	private AlarmTypeDialogFragment mAlarmTypePopWindow_new;

	private boolean isNewServer = false;
	private final Gson mGson = new Gson();

	/**
	 * Bit n is set when zero-based channel n has evidence video.
	 */
	private long mCurrentEvidenceVideoChannelBits = 0;

	private boolean isExistGpsByEvidence = false;
	/**
	 * Evidence file ids, filled only on CB3 servers and handed to the server login.
	 */
	private final List<String> evidenceFileIds = new CopyOnWriteArrayList<>();

	/**
	 * Radio button id to status code, filled in initViews and read in onCheckedChanged.
	 */
	private final Map<Integer, String> dealStateMap = new HashMap<>();

	/**
	 * The flag travels in the arguments Bundle, and initArguments reads it in onCreate.
	 */
	public static FragmentOptionAlarm newInstance(boolean isShowBack) {
		FragmentOptionAlarm fragment = new FragmentOptionAlarm();

		Bundle bundle = new Bundle();
		bundle.putBoolean(SHOW_BACKMARKE, isShowBack);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be read before init, because init checks isShowBackMark.
		initArguments(getArguments());
		registerEventBus();

		eventBusPost(new MsgEvent.LockDrawer());
		init();
	}

	private void init() {
		isNewServer = ServerVersionUtil.INSTANCE.isLater241();

		if (isShowBackMark) {
			// Registers this fragment as the back-key handler only when the back mark is shown and
			// the activity is still alive. The cast requires a MainActivity host.
			if (baseActivity.isDestroyed() || baseActivity.isFinishing()) {
			} else {
				((MainActivity) baseActivity).setBackHandleKeyDown(this);
			}
		}
	}

	private void initAlarmViewModel() {
		// ViewModels are scoped to this fragment. Each observer below routes one asynchronous
		// result to its handler: alarm search, alarm handling, device login, server login,
		// evidence video list and evidence detail.
		mAlarmViewModel = ViewModelProviders.of(this).get(AlarmViewModel.class);
		mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);

		mEvidenceViewModel = ViewModelProviders.of(this).get(EvidenceViewModel.class);

		mAlarmViewModel.mSearchAlarmListLiveData.observe(this, this::dealSearchAlarmList);
		// The posted value is ignored; the row removed is the one stored in mCurrentDealPosition.
		mAlarmViewModel.mDealAlarmLiveData.observe(this, integer -> ignoreAlarm(mCurrentDealPosition));
		mLoginViewModel.mLoginDeviceLiveData.observe(this, this::loginCompletedAnd2DevicePlay);
		mLoginViewModel.mLoginServerLiveData.observe(this, this::afterEvidencePlayLogin);

		mEvidenceViewModel.mSearchEvidenceVideoListData.observe(this, this::afterSearchVideoList);
		mEvidenceViewModel.mSearchEvidenceDetailData.observe(this, this::afterEvidenceDetail);
	}

	private void dealSearchAlarmList(HttpMsg msg) {
		String result = msg.getMsg();

		LogUtils.INSTANCE.d(TAG, result);
		// The refresh spinner and the loading dialog are stopped before the result is checked, so
		// both close on failure too.
		mPullToRefreshLv.onRefreshComplete();
		dismissLoad();

		// what == 1 is treated as failure: a no-results toast is shown and the current list is
		// kept.
		if (msg.getWhat() == 1) {
			showToast(getString(R.string.evidenceinfo_no_search_results));

			return;
		}

		subDealSearchAlarmList(result);
	}

	private void subDealSearchAlarmList(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			List<OSIAlarmInfo> alarmInfoList;
			// The response shape depends on the server. When isLater262 holds, the alarms are read
			// from "data" through dealNewServerAlarm; otherwise they come from "d", and a missing
			// "d" leaves the list untouched. A JSONException is only logged.
			if (ServerVersionUtil.INSTANCE.isLater262()) {
				alarmInfoList = dealNewServerAlarm(jsonObject);
			} else {
				if (!jsonObject.has("d")) {
					showToast(getString(R.string.evidenceinfo_no_search_results));

					return;
				}

				JSONArray jsonArray = jsonObject.getJSONArray("d");
				alarmInfoList = JsonUtils.json2List(jsonArray, OSIAlarmInfo.class);
			}

			// The parsed alarms are stored in the singleton, and rebindAlarmList converts them
			// back out of it.
			mAlarmInfosUtils.setOsiAlarmInfoList(alarmInfoList);

			rebindAlarmList();
			LogUtils.INSTANCE.d(TAG, alarmInfoList.toString());
		} catch (JSONException e) {
			LogUtils.INSTANCE.e(TAG, "subDealSearchAlarmList " + e.getMessage());
		}
	}

	private List<OSIAlarmInfo> dealNewServerAlarm(JSONObject jsonObject) throws JSONException {
		List<OSIAlarmInfo> alarmInfoList = new CopyOnWriteArrayList<>();

		// A missing key or the literal string "null" yields an empty list. On a pull-down this
		// leads to the no-results toast in rebindAlarmList.
		if (!jsonObject.has("data") || jsonObject.getString("data").equals("null")) return alarmInfoList;

		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int j = 0; j < jsonArray.length(); j++) {
			String jsonData = jsonArray.getString(j);
			AlarmNewEntity alarmEntity = mGson.fromJson(jsonData, AlarmNewEntity.class);
			// GPS counts as present when either coordinate is nonzero. For example, lat 0.0 with
			// lng 113.9 gives true; both 0.0 gives false.
			boolean isExistGPS = 0.0 != alarmEntity.getGpsLat() || 0.0 != alarmEntity.getGpsLng();

			alarmInfoList.add(AlarmInfosUtils.getInstance().alarmNewEntityCover2OSIAlarmInfo(alarmEntity, isExistGPS));
		}

		return alarmInfoList;
	}

	/**
	 * A result of 0 means the login succeeded. On success, with a new balance server and
	 * isVersion264 false, playback waits for the message-server online notice in
	 * deviceMsgCallback. Otherwise it opens at once. Every path that does not wait unregisters the
	 * device callback.
	 */
	private void loginCompletedAnd2DevicePlay(int result) {
		dismissLoad();

		if (result != 0) {
			SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
			return;
		}

		if (balanceServer.gtBalance != null && balanceServer.gtBalance.isNewBalance()
				&& !ServerVersionUtil.INSTANCE.isVersion264()) {
			dealConnectMsgServer();
		} else {
			SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
			go2DevicePlay();
		}
	}

	@Override
	public void dealConnectMsgServerSuccess() {
		SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
		go2DevicePlay();
		super.dealConnectMsgServerSuccess();
	}

	@Override
	public void dealConnectMsgServerTimeOut() {
		hideMainDialog();
		// The toast names the vehicle, so mCarInfoEntity must already be set by login2DevicePlay.
		showToast(mCarInfoEntity.getName()
				+ " " + getString(R.string.back_tip_connect_fail));

		SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
		super.dealConnectMsgServerTimeOut();
	}

	private void go2DevicePlay() {

		Bundle bundle = new Bundle();

		// Playback item 0 is used on the device path; the evidence path uses 2.
		mCarInfoEntity.setPlayBackItem(0);
		bundle.putSerializable("ConnectedCarInfoEntity",
				mCarInfoEntity);

		startActivity(RealPlaybackActivity.class, bundle, false);
	}

	/**
	 * Last step of the evidence chain: onBackVideoClick, searchEvidenceVideoList,
	 * afterSearchVideoList, searchEvidenceDetail, afterEvidenceDetail, loginEvidencePlay, then
	 * here. It copies the channels, files and evidence identity into the car info and opens
	 * playback together with the EvidenceDetail.
	 */
	private void afterEvidencePlayLogin(int result) {
		dismissLoad();
		if (result != 0) {
			return;
		}

		OSIAlarmInfo osiAlarmInfo = mBackVideoEntity.getOSIAlarmInfo();

		mCarInfoEntity.setVisibleChannels(mCurrentEvidenceVideoChannelBits);
		mCarInfoEntity.setSelectedChannelBits(mCurrentEvidenceVideoChannelBits);
		// Video is marked present only when createdRemoteFileInfoList produced at least one entry.
		mCarInfoEntity.setExistVideo(mRemoteFileInfos != null && mRemoteFileInfos.length > 0);
		mCarInfoEntity.setExistGps(isExistGpsByEvidence);

		mCarInfoEntity.setPlayBackItem(2);
		mCarInfoEntity.setRemoteFileInfos(mRemoteFileInfos);
		mCarInfoEntity.setId(osiAlarmInfo.deviceId);
		mCarInfoEntity.setEvidenceId(osiAlarmInfo.getEvidenceId());
		mCarInfoEntity.setEvidenceTime(osiAlarmInfo.getEvidenceTime());
		mCarInfoEntity.setName(osiAlarmInfo.getVehicleName());

		String startTime = DateUtils.getInstance()
				.formatDateTimeByHms(osiAlarmInfo.getEvidenceTime());
		mCarInfoEntity.setStartTime(startTime);

		// An empty formatted time stops here, and no playback opens; the loading dialog was
		// already dismissed above.
		if (StringUtil.INSTANCE.isEmpty(startTime)) return;
		// The end time is the same day at 23:59:59: the last six characters are replaced, so
		// "…103015" becomes "…235959".
		String endTime = startTime
				.substring(0, startTime.length() - 6) + "235959";
		mCarInfoEntity.setEndTime(endTime);

		Bundle bundle = new Bundle();
		bundle.putSerializable("ConnectedCarInfoEntity",
				mCarInfoEntity);
		bundle.putSerializable("EvidenceDetail", mEvidenceDetail);

		startActivity(RealPlaybackActivity.class, bundle, false);
	}

	private void afterSearchVideoList(HttpMsg msg) {
		String result = msg.getMsg();
		// Failure or an empty body ends the chain with the loading dialog dismissed.
		if (msg.getWhat() == 1 || StringUtil.INSTANCE.isEmpty(result)) {
			dismissLoad();

			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.has("data")) {
				dismissLoad();

				return;
			}

			JSONArray jsonArray = jsonObject.getJSONArray("data");
			List<EvidenceVideo> evidenceVideos = JsonUtils.json2List(jsonArray,
					EvidenceVideo.class);

			// The car info is rebuilt from the alarm's device before branching, so the later steps
			// all have it.
			mCarInfoEntity = MapTabUtils.Companion.get().rebuildCarInfoEntityOfId(mBackVideoEntity.getOSIAlarmInfo().deviceId);
			isExistGpsByEvidence = mBackVideoEntity.getOSIAlarmInfo().getGpsEntity().isExistGps();

			// With no video, the chain goes on only if the alarm has GPS, so the detail and login
			// still run; otherwise it ends with a no-evidence toast.
			if (evidenceVideos.size() == 0) {
				mRemoteFileInfos = null;
				evidenceFileIds.clear();
				mCurrentEvidenceVideoChannelBits = 0;
				if (isExistGpsByEvidence) {
					searchEvidenceDetail();
				} else {
					showToast(getString(R.string.evidenceinfo_no_evidence));
					dismissLoad();
				}

				return;
			}

			mRemoteFileInfos = createdRemoteFileInfoList(evidenceVideos);
			// Servers other than CB3 accept evidence playback only for LINK_N9M devices.
			if (!ServerVersionUtil.INSTANCE.isCb3Server()
					&& mCarInfoEntity.getLinkType() != STLinkType.LINK_N9M.getValue()) {
				showToast(getString(R.string.dev_tip_notsupport));

				dismissLoad();
				return;
			}

			searchEvidenceDetail();
		} catch (JSONException e) {
			LogUtils.INSTANCE.e(TAG, "afterSearchVideoList err = " + e.getMessage());
			dismissLoad();
		}
	}

	private void searchEvidenceDetail() {
		String[] evidenceIds = {mBackVideoEntity.getOSIAlarmInfo().getEvidenceId()};
		mEvidenceViewModel.searchEvidenceDetail(evidenceIds);
	}

	private VideoFileInfo[] createdRemoteFileInfoList(List<EvidenceVideo> evidenceVideos) {
		// One slot is made per evidence video, so the array length always equals the list size.
		// Slots for null videos, or for videos without VideoInfo, stay null.
		VideoFileInfo[] videoFileInfoList = new VideoFileInfo[evidenceVideos.size()];
		// The ids are cleared first, so stale ids never survive a new search.
		evidenceFileIds.clear();
		if (evidenceVideos.isEmpty()) {
			return videoFileInfoList;
		}

		EvidenceVideo.VideoInfo[] videoInfoTemp = evidenceVideos.get(0).getVideoInfos();

		// When the first video has no VideoInfo, an all-null array is returned and
		// mCurrentEvidenceVideoChannelBits is left unchanged.
		if (videoInfoTemp == null || videoInfoTemp.length == 0) {
			return videoFileInfoList;
		}

		Set<Integer> tempEvidenceVideoChannelSet = new CopyOnWriteArraySet<>();
		for (int i = 0; i < evidenceVideos.size(); i++) {
			VideoFileInfo videoFileInfo = new VideoFileInfo();

			EvidenceVideo evidenceVideo = evidenceVideos.get(i);
			if (evidenceVideo == null) continue;

			// Server channels are one-based; channel 1 becomes index 0.
			videoFileInfo.setChannel(evidenceVideo.getChannel() - 1);

			EvidenceVideo.VideoInfo[] videoInfoArray = evidenceVideo.getVideoInfos();
			if (videoInfoArray == null || videoInfoArray.length == 0) continue;

			// Only the first VideoInfo of each video supplies the times and file id.
			EvidenceVideo.VideoInfo videoInfo = videoInfoArray[0];

			String startTime = DateUtils.getInstance().formatDateTimeByHms(videoInfo.getStartTime());
			String endTime = DateUtils.getInstance().formatDateTimeByHms(videoInfo.getEndTime());
			videoFileInfo.setStartTime(startTime);
			videoFileInfo.setEndTime(endTime);

			if (ServerVersionUtil.INSTANCE.isCb3Server()) {
				evidenceFileIds.add(videoInfo.getFileid());
			}
			videoFileInfo.setFileType(1);

			videoFileInfoList[i] = videoFileInfo;

			// Only channels that produced an entry contribute to the bitmask.
			tempEvidenceVideoChannelSet.add(evidenceVideo.getChannel() - 1);
		}

		mCurrentEvidenceVideoChannelBits = getChannelBits(tempEvidenceVideoChannelSet);

		return videoFileInfoList;
	}

	/**
	 * Takes the first evidence detail, converts its coordinates with transBdGps, and copies the
	 * channel count from the vehicle tree node. It then logs into the server with the device id on
	 * CB3, or with "EVID:<evidenceId>" otherwise (evidence id abc gives "EVID:abc").
	 */
	private void afterEvidenceDetail(HttpMsg msg) {
		try {
			JSONObject jsonObject = new JSONObject(msg.getMsg());

			if (!jsonObject.has("data")) {
				dismissLoad();
				return;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// An empty array prints as "[]", so this guard also stops the chain on empty data.
			if ("[]".equals(jsonArray.toString())
					|| StringUtil.INSTANCE.isEmpty(jsonArray.toString())) {
				dismissLoad();
				return;
			}

			mEvidenceDetail =
					(EvidenceDetail) JsonUtils.json2List(jsonArray, EvidenceDetail.class).get(0);

			RMGPSPoint rmgpsPoint = mMapDealUtils.transBdGps(mEvidenceDetail.getLat(), mEvidenceDetail.getLng());
			mEvidenceDetail.setLat(rmgpsPoint.latitude);
			mEvidenceDetail.setLng(rmgpsPoint.longitude);

			// The device must be present in NODE_STATE_MAP for node to be non-null.
			Node node = VehicleTreeUtils.getInstance().NODE_STATE_MAP.get(mEvidenceDetail.getDeviceId());
			mCarInfoEntity.setChannelCount(node.getChannelCount());

			String evidenceKey = String.format("EVID:%s",
					mBackVideoEntity.getOSIAlarmInfo().getEvidenceId());

			loginEvidencePlay(ServerVersionUtil.INSTANCE.isCb3Server()
					? mBackVideoEntity.getOSIAlarmInfo().getDeviceId() : evidenceKey);
		} catch (JSONException e) {
			LogUtils.INSTANCE.e(TAG, "afterEvidenceDetail " + e.getMessage());
			dismissLoad();
		}
	}

	/**
	 * The indices in the set are distinct, so summing 1L << index equals OR-ing the bits. For
	 * example, {0, 2} gives 1 + 4 = 5. Indices must stay within 0 to 63 for a long.
	 */
	private long getChannelBits(Set<Integer> channelSet) {
		if (channelSet.isEmpty()) return 0;

		long bits = 0;
		for (Integer index : channelSet) {
			bits += 1L << index;
		}

		List<Integer> channelList = new ArrayList<>(channelSet);
		Collections.sort(channelList);

		return bits;
	}

	private void initArguments(Bundle bundle) {
		if (bundle == null) return;

		isShowBackMark = bundle.getBoolean(SHOW_BACKMARKE);
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_alarm_all_list;
	}

	@Override
	public void initViews() {
		// onTouch returns true, so the root view consumes touches.
		mBaseView.setOnTouchListener(this);
		mBackIv.setVisibility(isShowBackMark ? View.VISIBLE : View.GONE);

		mAlarmListAdapter = new AlarmListAdapter(baseActivity, mAllAlarmInfoList);

		// Pull-up paging is offered only when isNewServer is set; otherwise only pull-down refresh
		// works.
		mPullToRefreshLv.setMode(isNewServer ? PullToRefreshBase.Mode.BOTH :
				PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshLv.setOnRefreshListener(this);
		mPullToRefreshLv.setAdapter(mAlarmListAdapter);

		mAlarmListAdapter.setOnAlarmHandleListener(this);
		mAlarmStatusRg.setOnCheckedChangeListener(this);

		setPTRText(mPullToRefreshLv);

		// These two entries are the only radio ids that onCheckedChanged can map to a status.
		dealStateMap.put(R.id.rb_alarm_processed, ALARM_PROCESSED);
		dealStateMap.put(R.id.rb_alarm_unprocessed, ALARM_UNPROCESSED);
	}

	@Override
	public void doBusiness() {
		// Sets up the ViewModel observers, reads the balance server used by device login, and
		// prepares the type dialog.
		initAlarmViewModel();
		balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();

		initAlarmDataState();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The type list must be filled before the first search builds its filter from it.
		// isPullDownRefresh starts true, so this search covers the window ending now at skip 0.
		getAlarmAllData();
		String[] times = getTimes();
		searchAlarmInfoByAlarmType(times[0], times[1], getAlarmTypeListString(mAlarmsTypeList));
	}

	private void initAlarmDataState() {
		initAlarmsListType();

		if (!isNewServer) return;

		// The button opens the dialog only when isNewServer is set. Each click recreates the
		// dialog from the current mAlarmsTypeList.
		mAlarmTypeBtn.setOnClickListener(view -> {
			initAlarmsListType();
			mAlarmTypePopWindow_new.show(getChildFragmentManager(), "mAlarmTypePopWindow_new");
		});
	}

	private void searchAlarmInfoByAlarmType(String startAlarmTime, String endAlarmTime,
											String alarmTypeList) {
		// Pull-down restarts paging at 0. Pull-up keeps the count that getTimes computed just
		// before this call.
		if (isPullDownRefresh) {
			mSkipCount = 0;
		}

		showLoad();

		// Three server paths: the offset search sends the status as an int, the segment search
		// sends it as a string, and older servers run queryRecentAlarm on a new thread, whose
		// subscriber only dismisses the loading dialog.
		if (ServerVersionUtil.INSTANCE.isLater262()) {
			mAlarmViewModel.searchAlarmByOffSetDetail(startAlarmTime, endAlarmTime,
					Integer.parseInt(mCurrentDealStatus), string2IntList(alarmTypeList),
					mSkipCount);
		} else if (ServerVersionUtil.INSTANCE.isVersion251()) {
			mAlarmViewModel.searchRealTimeAlarmBySeg(startAlarmTime, endAlarmTime, mCurrentDealStatus,
					string2IntList(alarmTypeList), mSkipCount);
		} else {
			addSubscription(Observable.fromCallable(() -> {
				LogUtils.INSTANCE.d(TAG, "thread name = " + Thread.currentThread().getName());

				return NetBizImpl.getInstance()
						.queryRecentAlarm(Integer.parseInt(mCurrentDealStatus));
			})
					.subscribeOn(Schedulers.newThread())
					.subscribe(status -> dismissLoad()));
		}
	}

	/**
	 * @param alarmTypeList such as : [1,2,3,4,5] → List<Integer>
	 */
	private List<Integer> string2IntList(String alarmTypeList) {
		// Drops the first and last characters (the brackets) and splits on commas, so "[3,17]"
		// becomes [3, 17]. Both "" and "[]" give an empty list. Entries must have no spaces, or
		// Integer.parseInt throws, as getAlarmTypeListString never adds any.
		List<Integer> alarmTypeIntList = new CopyOnWriteArrayList<>();
		if (StringUtil.INSTANCE.isEmpty(alarmTypeList)) {
			return alarmTypeIntList;
		}

		String typeList = alarmTypeList.substring(1, alarmTypeList.length() - 1);
		if (StringUtil.INSTANCE.isEmpty(typeList)) return alarmTypeIntList;

		String[] alarmTypeStrArray = typeList.split(",");
		for (String alarmTypeStr : alarmTypeStrArray) {
			alarmTypeIntList.add(Integer.parseInt(alarmTypeStr));
		}

		return alarmTypeIntList;
	}

	private void dealAlarmInfo(AlarmEntity alarmEntity, String dealType) {
		// The alarm is marked handled before the request is sent, so onItemClick no longer opens a
		// dialog for it. The single id, device and type are wrapped in arrays for the batch-style
		// call.
		alarmEntity.setHandle(true);
		List<Object> alarmIds = new CopyOnWriteArrayList<>();
		List<Object> deviceIds = new CopyOnWriteArrayList<>();

		alarmIds.add(alarmEntity.getOSIAlarmInfo().getAlarmId());
		deviceIds.add(alarmEntity.getOSIAlarmInfo().getDeviceId());

		int[] alarmTypes = {alarmEntity.getOSIAlarmInfo().getAlarmType()};

		mAlarmViewModel.dealAlarm(dealType, alarmIds.toArray(), alarmTypes, deviceIds.toArray());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		isPullDownRefresh = true;
		searchAlarmInfoListByType(mAlarmsTypeList);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up makes getTimes anchor the window at the oldest loaded alarm.
		isPullDownRefresh = false;
		searchAlarmInfoListByType(mAlarmsTypeList);
	}

	private void ignoreAlarmTask(AlarmEntity alarmEntity, String dealType, int position) {
		showLoad();
		// The position is stored before the request, because the mDealAlarmLiveData observer reads
		// it when the result arrives.
		mCurrentDealPosition = position;
		dealAlarmInfo(alarmEntity, dealType);
	}

	private void ignoreAlarm(int position) {
		// Removal is by index, so the list must still be in the order it had when the row was
		// tapped.
		mAllAlarmInfoList.remove(position);

		mAlarmListAdapter.setAdapterList(mAllAlarmInfoList);
		mAlarmListAdapter.notifyDataSetChanged();

		dismissLoad();
	}

	@Override
	public void onRefreshData(List<AlarmEntity> alarmEntityList) {
		isPullDownRefresh = true;
		dismissAlarmTypePwn();
		mAllAlarmInfoList.clear();

		searchAlarmInfoListByType(alarmEntityList);
	}

	private void searchAlarmInfoListByType(List<AlarmEntity> alarmEntityList) {
		searchAlarmsList(alarmEntityList);
		// When no type is selected, the list is emptied and the refresh ends without any request
		// being sent.
		if (mAlarmTypesList.size() == 0) {
			/** 未勾选任何类型，没数据返回*/
			for (AlarmEntity alarmEntity : alarmEntityList) {
				alarmEntity.setSelected(false);
			}

			mAllAlarmInfoList.clear();

			mAlarmListAdapter.setAdapterList(mAllAlarmInfoList);
			mAlarmListAdapter.notifyDataSetChanged();

			dismissAlarmTypePwn();

			mPullToRefreshLv.onRefreshComplete();

			return;
		}

		String typeList = (alarmEntityList.size() == mAlarmTypesList.size())
				? "[]" : getAlarmTypeListString(alarmEntityList);

		String[] time = getTimes();
		searchAlarmInfoByAlarmType(time[0], time[1], typeList);
	}

	private void dismissAlarmTypePwn() {
		if (mAlarmTypePopWindow_new != null) {
			mAlarmTypePopWindow_new.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissLoad();
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		isPullDownRefresh = true;
		// The status comes from dealStateMap. The list is cleared and a new adapter is bound
		// before a first-page search with the current type filter.
		mCurrentDealStatus = dealStateMap.get(i);

		String[] time = getTimes();

		mAllAlarmInfoList.clear();

		mAlarmListAdapter = new AlarmListAdapter(baseActivity, mAllAlarmInfoList);
		mPullToRefreshLv.setAdapter(mAlarmListAdapter);
		mAlarmListAdapter.setOnAlarmHandleListener(this);

		searchAlarmInfoByAlarmType(time[0], time[1], getAlarmTypeListString(mAlarmsTypeList));
	}

	@Override
	public void onIgnore(int position) {
		// Ignoring uses the deal type "ignore"; the dialog path passes the type chosen by the
		// user.
		ignoreAlarmTask(mAllAlarmInfoList.get(position), "ignore", position);
	}

	@Override
	public void onItemClick(int position) {
		AlarmEntity alarmEntity = mAllAlarmInfoList.get(position);
		LogUtils.INSTANCE.d(TAG, "alarmId is " + alarmEntity.getOSIAlarmInfo().getAlarmId());
		// Rows already handled do not open the handling dialog again.
		if (alarmEntity.isHandle()) {
			return;
		}

		dealAlarmPopWnd(alarmEntity, position);
	}

	@Override
	public void onMapClick(AlarmEntity alarmEntity) {
		String deviceId = alarmEntity.getOSIAlarmInfo().deviceId;

		// Without a device id there is nothing to show on the map.
		if (StringUtil.INSTANCE.isEmpty(deviceId)) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("OSIALARMINFO", alarmEntity.getOSIAlarmInfo());
		startActivity(DataCenterMapActivity.class, bundle, false);
	}

	@Override
	public void onBackVideoClick(int position) {
		mBackVideoEntity = mAllAlarmInfoList.get(position);
		loginServerAsyTask(mBackVideoEntity);
	}

	@OnClick({R.id.header_left_iv})
	public void dataCenter(View view) {
		addDataCenterFragment();
	}

	private void dealAlarmPopWnd(final AlarmEntity alarmEntity, final int position) {

		// Any earlier dialog is dismissed, so only one handling dialog is open at a time.
		if (mDealDialogFragment != null) {
			mDealDialogFragment.dismiss();
		}

		mDealDialogFragment = AlarmDealDialogFragment.getInstance(alarmEntity);
		mDealDialogFragment.setOnAlarmDealListener((isConfirm, dealAlarmTemp, dealTypeTemp, edit) -> {
			mDealDialogFragment.dismiss();

			// On confirm the alarm is handled with the chosen type; on cancel only the keyboard is
			// closed.
			if (isConfirm) {
				isPullDownRefresh = true;
				ignoreAlarmTask(dealAlarmTemp, dealTypeTemp, position);
			} else {
				InputMethodManagerUtils.closeInputMethod(baseActivity, edit);
			}

		});

		mDealDialogFragment.show(getChildFragmentManager(), "dealAlarmPopWnd");
	}

	private void initAlarmsListType() {
		mAlarmTypePopWindow_new = AlarmTypeDialogFragment.getInstance(mAlarmsTypeList);
		mAlarmTypePopWindow_new.setOnRefreshOnListener(this);
	}

	private void rebindAlarmList() {
		// Converts the alarms stored by subDealSearchAlarmList. Pull-down replaces the list
		// reference and toasts when it is empty; pull-up appends. notifyAlarmData then sorts the
		// list and rebinds it.
		List<AlarmEntity> alarmList = mAlarmInfosUtils.rmAlarmInfo2AlarmList(baseActivity.getApplicationContext());

		if (isPullDownRefresh) {
			mAllAlarmInfoList = alarmList;
			if (mAllAlarmInfoList.isEmpty()) {
				showToast(getString(R.string.evidenceinfo_no_search_results));
			}
		} else {
			mAllAlarmInfoList.addAll(alarmList);
		}

		notifyAlarmData(mAllAlarmInfoList);
	}

	private void getAlarmAllData() {

		// The catalogue is appended and then the "all" entry is put first, keeping it at index 0
		// as searchAlarmsList and the type filters expect.
		mAlarmsTypeList.addAll(AlarmInfosUtils.getInstance().addAllAlarmInfo(baseActivity
				.getApplicationContext(), 0));
		addFirstAlarmEntity();

		boolean isAlarmListEmpty = !mAlarmsTypeList.isEmpty();
		mAlarmTypeBtn.setEnabled(isAlarmListEmpty);
	}

	private void addFirstAlarmEntity() {
		AlarmEntity alarmEntity = new AlarmEntity();
		alarmEntity.setAlarmType(ALL_ALARM_TYPE);
		alarmEntity.setAlarmName(getResources().getString(R.string.alarmtype_all));
		mAlarmsTypeList.addFirst(alarmEntity);
	}

	@Override
	public void onDestroyView() {
		// Clears the singleton's stored alarms, so a later instance does not start with this
		// fragment's results.
		mAlarmInfosUtils.getOsiAlarmInfoList().clear();

		if (mAlarmListAdapter != null) {
			mAlarmListAdapter.closeDrag(-1);
		}

		unRegisterEventBus();
		super.onDestroyView();
	}

	private void searchAlarmsList(List<AlarmEntity> alarmEntityList) {
		// Rebuilds mAlarmTypesList from the selected flags.
		if (alarmEntityList == null || alarmEntityList.isEmpty()) return;

		mAlarmTypesList.clear();

		// Starts at 1 to skip the ALL_ALARM_TYPE entry at index 0. On a null or empty list,
		// mAlarmTypesList keeps the previous selection.
		for (int i = 1; i < alarmEntityList.size(); i++) {
			AlarmEntity alarmEntity = alarmEntityList.get(i);
			if (alarmEntity.isSelected()) {
				mAlarmTypesList.add(alarmEntity.getAlarmType());
			}
		}
	}

	private void notifyAlarmData(List<AlarmEntity> allAlarmInfoList) {
		// The list is sorted in place before binding, and getTimes relies on that order.
		AlarmInfosUtils.getInstance().sortAlarmList(allAlarmInfoList);

		mAlarmListAdapter.setAdapterList(allAlarmInfoList);
		mAlarmListAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds "[a,b]" from the selected types, skipping the "all" entry. For entries [all, 3, 7,
	 * 9], selecting 3 and 9 gives "[3,9]", selecting 3, 7 and 9 gives "[]", and selecting none
	 * gives "". An empty list gives "[]".
	 */
	private String getAlarmTypeListString(List<AlarmEntity> alarmEntityList) {
		if (alarmEntityList.size() == 0) {
			return "[]";
		}

		boolean isNeedAppendTail = false;
		int selectedNumber = 0;

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[");

		for (AlarmEntity alarmEntity : alarmEntityList) {
			if (alarmEntity.isSelected()) {
				if (alarmEntity.getAlarmType() == ALL_ALARM_TYPE) {
					continue;
				}

				isNeedAppendTail = true;
				stringBuilder.append(alarmEntity.getAlarmType());
				stringBuilder.append(",");

				++selectedNumber;
			}
		}

		if (!isNeedAppendTail) return "";

		if (stringBuilder.length() == 1 || selectedNumber == (alarmEntityList.size() - 1)) {
			return "[]";
		} else {
			int last = stringBuilder.lastIndexOf(",");
			return stringBuilder.substring(0, last) + "]";
		}
	}

	/**
	 * 	(开始时间,结束时间)
	 */
	private String[] getTimes() {
		// Pull-down uses the window ending now. Pull-up walks back from the last loaded alarm,
		// counting the trailing rows that share the same alarmTime into mSkipCount, and anchors
		// the window at that time. For times 100, 200, 200: index 2 equals index 1, so skip
		// becomes 2; index 1 differs from index 0, so the window ends at 200. An empty list keeps
		// now with skip 1.
		long current = System.currentTimeMillis() / 1000L;

		String startTime = DateUtils.getInstance().second2Date(current, B_TIME);
		String endTime = DateUtils.getInstance().second2Date(current, 0L);

		if (!isPullDownRefresh) {
			mSkipCount = 1;

			for (int i = mAllAlarmInfoList.size() - 1; i >= 0; i--) {
				if (i > 0 && mAllAlarmInfoList.get(i).getOSIAlarmInfo().alarmTime ==
						mAllAlarmInfoList.get(i - 1).getOSIAlarmInfo().alarmTime) {
					mSkipCount++;

					continue;
				}

				long currentTime = mAllAlarmInfoList.get(i).getOSIAlarmInfo().alarmTime;

				startTime = DateUtils.getInstance().second2Date(currentTime, B_TIME);
				endTime = DateUtils.getInstance().second2Date(currentTime, 0L);

				break;
			}
		}

		return new String[]{startTime, endTime};
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void alarmListByOldVersion(MsgEvent.AlarmListEvent alarmListEvent) {
		dismissLoad();

		// what is set to 0, so the string goes to the parsing path in dealSearchAlarmList.
		HttpMsg httpMsg = new HttpMsg(0, alarmListEvent.getAlarmStr());

		dealSearchAlarmList(httpMsg);
	}

	private void loginServerAsyTask(AlarmEntity alarmEntity) {
		showLoad();

		String evidenceId = alarmEntity.getOSIAlarmInfo().getEvidenceId();
		// An alarm without an evidence id logs into the device directly; otherwise the evidence
		// chain starts.
		if (StringUtil.INSTANCE.isEmpty(evidenceId)) {
			login2DevicePlay(alarmEntity);
		} else {
			mEvidenceViewModel.searchEvidenceVideoList(evidenceId);
		}
	}

	private void login2DevicePlay(AlarmEntity alarmEntity) {
		OSIAlarmInfo osiAlarmInfo = alarmEntity.getOSIAlarmInfo();
		mCarInfoEntity = MapTabUtils.Companion.get().rebuildCarInfoEntityOfId(osiAlarmInfo.deviceId);

		// The window runs from the alarm time to the end of that day, and every visible channel is
		// selected.
		String startTime = DateUtils.getInstance().formatDateTimeByHms(osiAlarmInfo.getAlarmTimeStr());
		mCarInfoEntity.setStartTime(startTime);
		String endTime = startTime.substring(0, startTime.length() - 6) + "235959";
		mCarInfoEntity.setEndTime(endTime);

		mCarInfoEntity.setSelectedChannelBits(mCarInfoEntity.getVisibleChannels());
		mCarInfoEntity.setExistVideo(true);
		mCarInfoEntity.setExistGps(osiAlarmInfo.getGpsEntity().isExistGps());

		// The callback is registered before the login, so the online message that
		// loginCompletedAnd2DevicePlay waits for can reach deviceMsgCallback.
		if (balanceServer != null && balanceServer.gtBalance != null && balanceServer.gtBalance.isNewBalance()) {
			SdkMsgUtils.INSTANCE.registerDevMsgCallback(this);
		}

		mCarInfoEntity.setPlayBackItem(0);
		mLoginViewModel.login(mCarInfoEntity, balanceServer);
	}

	private void loginEvidencePlay(String evidenceId) {
		// The file ids are attached to the car info before the server login.
		mCarInfoEntity.setFileIdList(evidenceFileIds);
		mLoginViewModel.loginServer(evidenceId, mCarInfoEntity);
	}

	@Override
	public void onKeyDownByFragment() {
		// The back key is handled here only when the back mark is shown.
		if (!isShowBackMark) {
			return;
		}

		addDataCenterFragment();
	}

	private void addDataCenterFragment() {
		// Resets the status to unprocessed, releases the back handler, and asks a parent
		// FragmentOptions to show the data center page.
		mCurrentDealStatus = ALARM_UNPROCESSED;

		((MainActivity) baseActivity).setBackHandleKeyDown(null);
		if (mFragment instanceof FragmentOptions) {
			((FragmentOptions) mFragment).addDataCenterFragment(DataCenterType.DATACENTER);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void deviceMsgCallback(STNetDevMsgType msgType, byte[] pMsgData, int msgDataLen, int pUserData) {
		// Only NMSG_REG_ONLINE with a new balance server is acted on. It counts as the
		// message-server connection succeeding.
		if (balanceServer.gtBalance.isNewBalance()) {
			switch (msgType) {
				case NMSG_REG_ONLINE:
					/** 设备已在上线列表中 <br> */
					dealConnectMsgServerSuccess();

					break;
				default:
					break;
			}
		}
	}
}
