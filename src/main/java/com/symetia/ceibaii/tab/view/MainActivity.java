/*
 * Runs the main tab screen: a left drawer with a searchable device tree, and a content area where
 * tab fragments are swapped. Tree data is requested through VehicleTreeUtils and comes back as
 * EventBus events. The adapter is then filled or refreshed, and the view model starts online,
 * alarm and GPS subscriptions. A tree click is routed by the options fragment's current item to
 * live monitoring, video playback or evidence search. Playback and live video run a logout, login
 * and optional device-message chain, and LiveData results pick the destination. Checkbox marks
 * rebuild the GPS subscription set, which is then pushed to the field, preferences, the GPS
 * listener and the view model.
 */
package com.symetia.ceibaii.tab.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.Cb2App;
import com.symetia.ceibaii.activity.TalkService;
import com.symetia.ceibaii.base.BaseActivity;
import com.symetia.ceibaii.biz.BaseBiz;
import com.symetia.ceibaii.biz.SdkMsgUtils;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.listener.BackHandleKeyDown;
import com.symetia.ceibaii.listener.GPSSubscribeListener;
import com.symetia.ceibaii.login.viewmodel.LoginViewModel;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.map.view.FragmentVehicleState;
import com.symetia.ceibaii.network.BalanceServer;
import com.symetia.ceibaii.network.ServerUtils;
import com.symetia.ceibaii.real.view.RealVideoActivity;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.tab.viewmodel.TabViewModel;
import com.symetia.ceibaii.utils.EncryptUtils;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.PermissionsChecker;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.ceibaii.view.DeviceInfoPopWindow_new;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmapdemo.entity.MessageEvent;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.utils.StringUtil;
import com.symetia.treeview.entity.Node;
import com.symetia.treeview.helper.CarListTreeAdapter;
import com.symetia.treeview.helper.TreeListViewAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the listener interfaces itself, so search text, editor actions, tree node and mark
 * clicks, drawer state, device messages and permission results all arrive as methods of this
 * activity.
 */
public class MainActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        TextWatcher, TextView.OnEditorActionListener,
        TreeListViewAdapter.OnTreeNodeClickListener,
        TreeListViewAdapter.OnTreeMarkClickListener,
        DrawerLayout.DrawerListener, STNetDeviceCallback, PermissionsChecker.PermissionCheckListener {

    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Holds whether the pending connect should open live video (true) or playback (false) until
     * the login LiveData reports back.
     */
    private boolean isConnectedRealVideo;
    @BindView(R.id.drawer_layout)
    public DrawerLayout mDrawerLayout;
    @BindView(R.id.pop_window)
    protected View mDeviceInfoView; //设备信息显示View
    @BindView(R.id.carlist_search_et)
    public EditText mSearchEditText;
    @BindView(R.id.carlist_search_imageview)
    public ImageView mSearchIv;
    @BindView(R.id.carlist_refresh)
    public Button mRefreshButton;
    @BindView(R.id.carlist_tree)
    public ListView mCarListTree;

    /**
     * Tab 层Fragment管理
     */
    private static final String FRAGMENT_TAG_OPTION = "options";
    /**
     * The transaction in mCft is committed by showFragment, and a FragmentTransaction can be
     * committed only once. Every caller therefore begins a new transaction before calling
     * showFragment.
     */
    private FragmentManager mCfm;
    private FragmentTransaction mCft;
    private Fragment mCurrentFragment;
    /**
     * The options fragment. Its getCurrentItemOptions value decides what a tree click does (1
     * monitoring, 2 playback in onNodeClick), and it also hosts the playback and evidence
     * fragments.
     */
    private FragmentOptions mFragmentTabOptions;
    private TabViewModel mTabViewModel;
    private LoginViewModel loginViewModel;
    //设备树
    private List<Node> mTreeNodeList = new CopyOnWriteArrayList<>();
    private TreeListViewAdapter<Node> mTreeAdapter;
    private GPSSubscribeListener mGPSSubscribeListener;
    //是否是报警中心
    private boolean isAlarmCenter = false;
    //是否退出程序
    private boolean isExit = false;
    private TaskReceiver mTaskReceiver;
    private Disposable mExitDisposable,
            optionsRealTimeStatusDisposable,
            mOnMarkClickDisposable,
            mRefreshAlarmDisposable,
            mOnParseTreeInfoTaskCompletedDisposable;
    private Set<String> mGPSSubscribeSet;
    private final VehicleTreeUtils mVehicleTreeUtils = VehicleTreeUtils.getInstance();
    /**
     * The device being connected. connectCarTask sets it, and the login observer, the timeout
     * handler and the success handler all read it, so those paths assume connectCarTask ran first.
     */
    private ConnectedCarInfoEntity mConnectedCarTaskEntity;
    /**
     * Serves as both the delay before the drawer opens and the minimum gap between two alarm-state
     * refreshes.
     */
    private final static int DELAY_TIME = 500;//毫秒
    private boolean isRegister = false;
    private static final String FRAGMENT_TAG_STATE = "optionState";
    private BalanceServer balanceServer;

    //前台，是否需要跳转APP
    private boolean isPush = false;
    private BackHandleKeyDown mBackHandleKeyDown;
    /**
     * The code treats 0 as live monitoring and 2 as evidence upload. 1 skips both the offline
     * check in connectCarTask and the device login in loginTask.
     */
    private int playBackItem = 0;//0实时监控 1自动 2手动
    /**
     * Starts at 0, so the first alarm refresh always runs at once instead of being delayed.
     */
    private long refreshAlarmStatusTime = 0;
    //待刷新报警状态的设备集合
    private final Set<String> mAlarmSet = new HashSet<>();

    /**
     * Builds a new popup on every call, bound to the mDeviceInfoView container from the layout.
     */
    public DeviceInfoPopWindow_new getDeviceInfoPopWindow_new(RMGPSData gpsData) {
        return new DeviceInfoPopWindow_new(this, gpsData, mDeviceInfoView);
    }

    /**
     * Only the alarm push action is handled; a null action or any other action is ignored.
     */
    private class TaskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.symetia.ceibaii.option.alarm.push":
                    alarmPushIntent(context);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //防止软键盘弹出时，挤压主Activity,导致主界面刷新
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_layout_main;
    }

    @Override
    public void initViews() {
        // 搜索栏
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // 车辆来源树
        mTreeAdapter = new CarListTreeAdapter<>(mCarListTree, mCeibaiiApp, mTreeNodeList, 10);
        //监听节点
        mTreeAdapter.setOnTreeNodeClickListener(this);
        mTreeAdapter.setOnTreeMarkClickListener(this);
        mCarListTree.setAdapter(mTreeAdapter);
        //是否是报警中心
        isAlarmCenter = SharedPreferencesUtil.getInstance().isAlarmCenter();
        //监听订阅的列表
        mGPSSubscribeSet = SharedPreferencesUtil.getInstance().getGPSSubscribe();
        mDrawerLayout.addDrawerListener(this);
        mCfm = getSupportFragmentManager();
        // This transaction is committed by addFragmentOptions through showFragment.
        mCft = mCfm.beginTransaction();
        // Tab 层功能菜单栏
        addFragmentOptions(baseSavedInstanceState);
    }

    @Override
    public void doBusiness() {
        registerTaskReceiver();
        EncryptUtils.INSTANCE.setDataEncrypt();
        EncryptUtils.INSTANCE.setChannelAesInfo();
        ServerUtils.getInstance().getMapKey();
        if (VersionManager.INSTANCE.getSetup().showSetupAutoLogout()) {
            eventBusPost(new MsgEvent.AutoLogoutEvent(SharedPreferencesUtil.getInstance().isAutoLogout()));
        }
        //设置回调
        mVehicleTreeUtils.setOnRefreshOlListener(this::updateTreeOLStatus);
        //启动AudioTeak 对讲服务
        startService(new Intent(this, TalkService.class));
        //初始化ViewModel
        initViewModel();
        //重新获取设备树
        loadVehicleGroup(true);
        // loginTask, the login observer and deviceMsgCallback all dereference balanceServer, so it
        // has to be set before any device connect starts.
        balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();
    }

    private void registerTaskReceiver() {
        if (isRegister)
            return;
        // The flag is set first, so a second call returns without registering the receiver again.
        isRegister = true;
        mTaskReceiver = new TaskReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.symetia.ceibaii.option.alarm.push");
        // From API 26 the flag overload is used with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps are not delivered to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mTaskReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mTaskReceiver, intentFilter);
        }
    }

    private void unRegisterTaskReceiver() {
        if (!isRegister)
            return;
        // The flag is cleared before unregistering. If unregistering throws, the error is only
        // logged and the call is not repeated.
        isRegister = false;
        try {
            unregisterReceiver(mTaskReceiver);
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "unRegisterTaskReceiver err = " + e.getMessage());
        }
    }

    /**
     * Shared by the evidence paths. Callers clear it before showEvidenceFragment, otherwise ids
     * from earlier clicks would pile up.
     */
    private final List<String> mSelfOrChildrenIdList = new ArrayList<>();

    /**
     * A node of type 1 adds its own id, even an empty one. Any other node walks its children depth
     * first: type-1 children with a non-empty id are added, and the rest are recursed into.
     * Example: a group holding device "a", a device with an empty id, and a subgroup holding "b"
     * yields ["a", "b"].
     */
    private void addSelfOrChildrenList(Node mNode) {
        if (mNode.getType() == 1) {
            mSelfOrChildrenIdList.add(mNode.getId());
        } else {
            List<Node> nodeList = mNode.getChildren();
            for (Node node : nodeList) {
                if (node.getType() == 1) {
                    if (StringUtil.INSTANCE.isEmpty(node.getId())) {
                        //过滤缺省节点
                        continue;
                    }
                    mSelfOrChildrenIdList.add(node.getId());
                } else {
                    addSelfOrChildrenList(node);
                }
            }
        }
    }

    private void showEvidenceFragment(Node node) {
        // 添加自己和子节点的数据
        addSelfOrChildrenList(node);
        //类型转换
        ConnectedCarInfoEntity connectedCarInfoEntity =
                MapTabUtils.Companion.get().node2ConnectedCarInfoEntity(node);
        //将列表传进去
        connectedCarInfoEntity.getSelfOrChildrenIdList().addAll(mSelfOrChildrenIdList);
        //实例化数据传递的 Bundle
        Bundle bundle = new Bundle();
        bundle.putSerializable("ConnectedCarInfoEntity", connectedCarInfoEntity);
        // Without an options fragment the evidence view is not shown; the collected ids are simply
        // dropped.
        if (null != mFragmentTabOptions) {
            mFragmentTabOptions.addPlaybackFragment(bundle);
        }
    }

    /**
     * 刷新车辆列表
     */
    @OnClick(R.id.carlist_refresh)
    public void refreshCarList(View view) {
        // Passes force=true, so the tree is requested again even if one is already loaded.
        loadVehicleGroup(true);
    }

    @OnClick(R.id.carlist_search_et)
    public void searchCarEditText(View view) {
        // Once the field is focusable, later clicks return here; focus and the keyboard are forced
        // only on the first click.
        if (mSearchEditText.isFocusable())
            return;
        mSearchEditText.setFocusable(true);
        mSearchEditText.setFocusableInTouchMode(true);
        mSearchEditText.requestFocus();
        mSearchEditText.requestFocusFromTouch();
        InputMethodManagerUtils.openInputMethod(this, mSearchEditText);
    }

    /**
     * 搜索车辆列表
     *
     * @param view view
     */
    @OnClick(R.id.carlist_search_imageview)
    public void searchCarList(View view) {
        String str = mSearchEditText.getText().toString();
        // Non-empty text filters the tree in place (show state 1). Empty text cancels all pending
        // tasks, sets show state 2 and calls loadVehicleGroup(false), which only redraws when a
        // tree is already loaded.
        if (StringUtil.INSTANCE.isNotEmpty(str)) {
            //只显示符合搜索条件的节点
            mTreeAdapter.setShowState(1);
            mTreeAdapter.setSearching(true);
            mTreeAdapter.onSearchByKey(str);
        } else {
            //取消所有任务
            BaseBiz.cancelAllTask();
            //清空显示，全部显示
            mTreeAdapter.setShowState(2);
            loadVehicleGroup(false);
        }
    }

    /**
     * 打开DrawLayout侧滑栏
     */
    private void openDrawLayout() {
        // Opens after DELAY_TIME (500 ms), and only if the drawer is not already open.
        if (null != mDrawerLayout && !mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.postDelayed(() -> mDrawerLayout.openDrawer(Gravity.LEFT), DELAY_TIME);
    }

    /**
     * 关闭DrawLayout侧滑栏
     */
    public void closeDrawLayout() {
        if (null == mDrawerLayout)
            return;
        // Posted to the view's queue, so the drawer closes after the UI work already pending.
        mDrawerLayout.post(() -> mDrawerLayout.closeDrawer(Gravity.LEFT));
    }

    public void setGPSSubscribeListener(GPSSubscribeListener gpsSubscribeListener) {
        LogUtils.INSTANCE.d(TAG, "setGPSSubscribeListener()");
        this.mGPSSubscribeListener = gpsSubscribeListener;
        // The new listener gets the current alarm-center flag, online map and subscription set
        // right away, so it starts in step with this activity.
        this.mGPSSubscribeListener.onChangeAlarmCenter(isAlarmCenter);
        this.mGPSSubscribeListener.setOLStatus(MapTabUtils.Companion.get().getCarOLStatus());
        this.mGPSSubscribeListener.setGPSSubscribe(mGPSSubscribeSet);
        LogUtils.INSTANCE.d(TAG, "mGPSSubscribeSet.size() = " + mGPSSubscribeSet.size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setChangeAlarmCenter(MsgEvent.AlarmCenterEvent alarmCenterEvent) {
        isAlarmCenter = alarmCenterEvent.isCenterStatus();
        if (null != mGPSSubscribeListener) {
            mGPSSubscribeListener.onChangeAlarmCenter(isAlarmCenter);
        }
    }

    /**
     * 0 实时监控 1 自动回放 2 手动回放
     *
     * @param item item 类型
     */
    public void setPlayBackItem(int item) {
        playBackItem = item;
    }

    private void connectCarTask(Node node, boolean videoSet) {
        // An offline device (olState 0) is refused unless playBackItem is 1. Example: offline
        // device with item 0 shows a toast and returns; with item 1 it goes on to connect.
        if (node.getOlState() == 0 && playBackItem != 1) {
            showToast(getResources().getString(R.string.back_tip_offline));
            return;
        }
        //类型转换
        ConnectedCarInfoEntity connectedCarInfoEntity =
                MapTabUtils.Companion.get().node2ConnectedCarInfoEntity(node);
        connectedCarInfoEntity.setPlayBackItem(playBackItem);
        showProgressView();
        this.mConnectedCarTaskEntity = connectedCarInfoEntity;
        this.isConnectedRealVideo = videoSet;
        // Logout starts the chain: mLogoutLiveData calls loginTask, and loginTask's result reaches
        // the mLoginDeviceLiveData observer in initViewModel.
        loginViewModel.logout();
    }

    private void initViewModel() {
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mTabViewModel = ViewModelProviders.of(this).get(TabViewModel.class);
        loginViewModel.mLogoutLiveData.observe(this, integer -> loginTask());
        loginViewModel.mLoginDeviceLiveData.observe(this, integer -> {
            // The observer stores the code, where 0 means success. With a new balance server, live
            // monitoring and isVersion264 false, it waits for the device registration message
            // through dealConnectMsgServer; otherwise it completes the connect at once.
            LogUtils.INSTANCE.d(TAG, mConnectedCarTaskEntity.getId() + (integer == 0 ? " 连接成功" : " 连接失败"));
            mConnectedCarTaskEntity.setLoginErrorCode(integer);
            if ((balanceServer.gtBalance.isNewBalance()) &&
                    playBackItem == 0 && !ServerVersionUtil.INSTANCE.isVersion264()) {
                dealConnectMsgServer();
            } else {
                onConnectCarCompleted(mConnectedCarTaskEntity, isConnectedRealVideo);
            }
        });
    }

    @Override
    public void dealConnectMsgServerTimeOut() {
        // Hides the progress view and reports the failure by device name. The message callback is
        // removed before the base handling runs.
        hideProgressView();
        showToast(mConnectedCarTaskEntity.getName() + " " + getString(R.string.back_tip_connect_fail));
        SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
        super.dealConnectMsgServerTimeOut();
    }

    @Override
    public void dealConnectMsgServerSuccess() {
        // The callback is removed first, so no further registration message can repeat the
        // success. The connect then completes with videoSet false, which takes the
        // playback-fragment branch of toVideoActivity.
        SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
        onConnectCarCompleted(mConnectedCarTaskEntity, false);
        super.dealConnectMsgServerSuccess();
    }

    private void loginTask() {
        // With item 1 the device login is skipped: 0 is posted as the result, so the observer sees
        // a successful login.
        if (1 == playBackItem) {
            loginViewModel.mLoginDeviceLiveData.postValue(0);
            return;
        }
        // For live monitoring on a new balance server, the message callback is registered before
        // login so the registration message is not missed.
        if (playBackItem == 0 && (null != balanceServer.gtBalance &&
                balanceServer.gtBalance.isNewBalance())) {
            SdkMsgUtils.INSTANCE.registerDevMsgCallback(this);
        }
        loginViewModel.login(mConnectedCarTaskEntity, balanceServer);
    }

    /**
     * 连接后处理
     */
    public void onConnectCarCompleted(ConnectedCarInfoEntity mConnectedCarInfoEntity, boolean videoSet) {
        // A null entity only clears the progress view.
        if (null == mConnectedCarInfoEntity) {
            hideProgressView();
            return;
        }
        // 根据请求码跳转到相应的Activity
        if (mConnectedCarInfoEntity.getLoginErrorCode() == 0) {
            toVideoActivity(mConnectedCarInfoEntity, videoSet);
            closeDrawLayout();
            LogUtils.INSTANCE.d(TAG, mConnectedCarInfoEntity.getId() + " 连接成功");
        } else {
            hideProgressView();
            showToast(mConnectedCarInfoEntity.getId() + " " +
                    getString(R.string.back_tip_connect_fail));
        }
        // The progress view is hidden here only for live video. After a successful non-video
        // connect, this method leaves it shown.
        if (!videoSet) return;
        hideProgressView();
    }

    private void updateTreeNodes() {
        // The adapter's full node list replaces the field and is handed to MapTabUtils, so both
        // work on the same tree.
        mTreeNodeList = mTreeAdapter.getAllNodes();
        MapTabUtils.Companion.get().setTreeNodeList(mTreeNodeList);
    }

    /**
     * 设置设备树完成
     *
     * @param nodeList 来源树
     */
    public void onParseTreeInfoTaskCompleted(List<Node> nodeList) {
        LogUtils.INSTANCE.d(TAG, "onParseTreeInfoTaskCompleted()");
        //先判断即将要更新 状态的树是否为空
        if (null == nodeList || nodeList.isEmpty())
            return;
        Set<String> mGPSSubscribeSet = SharedPreferencesUtil.getInstance().getGPSSubscribe();
        //先判断之前的树是否为空
        if (null == mTreeNodeList || mTreeNodeList.isEmpty()) {
            mCarListTree.setFocusable(false);//禁止焦点抖动
            mTreeAdapter.setTreeDatas(nodeList, 10, mGPSSubscribeSet);
            //防止焦点抖动
            mCarListTree.postDelayed(() -> mCarListTree.setFocusable(true), 2000);
        } else {
            //给予更新结点的状态和对比赋值数据
            Map<String, Integer> nodeStateMap = MapTabUtils.Companion.get().getCarOLStatus();
            Map<String, Long> nodeAlarmMap = MapTabUtils.Companion.get().getCarAlarmStatus();
            Map<Integer, Object> expandMap = mTreeAdapter.getExpandMap();
            mTreeAdapter.refreshTreeDatas(nodeList, nodeStateMap,
                    nodeAlarmMap, expandMap, mGPSSubscribeSet);
        }
        //更新树
        updateTreeNodes();
        //启动上下线捞取结果
        mTabViewModel.startRecvDevOnline();
        //开启报警订阅
        mTabViewModel.startRecvAlarm();
        //订阅设备
        mTabViewModel.subscribeGps(nodeList, mGPSSubscribeSet);
        //拉取最后一条数据
        mTabViewModel.subscribeLastGps(nodeList);
        //更新订阅设备列表
        this.mGPSSubscribeSet = mGPSSubscribeSet;
    }

    /**
     * 更新树状态
     *
     * @param nodeStateMap 返回的在线数据
     */
    private void updateTreeOLStatus(Map<String, Integer> nodeStateMap) {
        LogUtils.INSTANCE.d(TAG, "updateTreeOLState map == " + nodeStateMap);
        // Each target is null-checked because online-status pushes can come before the adapter
        // exists or before a GPS listener attaches.
        if (mTreeAdapter != null)
            mTreeAdapter.updateTreeOLState(nodeStateMap);
        if (mGPSSubscribeListener != null)
            mGPSSubscribeListener.onChangeOLStatus(nodeStateMap);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTreeAlarmStatusEvent(MsgEvent.RefreshAlarmStatus refreshAlarmStatus) {
        updateTreeAlarmStatus(refreshAlarmStatus.getAlarmSet());
    }

    /**
     * Throttles adapter alarm updates to one per DELAY_TIME. Ids always gather in mAlarmSet and
     * any pending timer is dropped. Example: last refresh at 800 ms and a call at 1000 ms gives a
     * gap of 200, under 500, so a 500 ms timer is scheduled. A further call at 1100 ms cancels
     * that timer, adds its ids and schedules a new one. A call 500 ms or more after the last
     * refresh applies at once.
     */
    private void updateTreeAlarmStatus(Set<String> alarmSet) {
        long tempTime = System.currentTimeMillis();
        dispose(mRefreshAlarmDisposable);
        mAlarmSet.addAll(alarmSet);
        if (tempTime - refreshAlarmStatusTime < DELAY_TIME) {
            // The delayed refresh comes from Observable.timer and is delivered on the main thread.
            // It uses the shared mAlarmSet as it stands when the timer fires.
            addSubscription(mRefreshAlarmDisposable = Observable.timer(DELAY_TIME, TimeUnit.MILLISECONDS).
                    subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).doOnNext(delay -> {
                        try {
                            // Exceptions thrown by the refresh are caught here, so the timer
                            // stream itself does not fail.
                            refreshAlarmStateAndTime(mAlarmSet, tempTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).subscribe(aLong -> {
                    }, throwable -> LogUtils.INSTANCE.e(TAG, "updateTreeAlarmStatus err:" + throwable.getLocalizedMessage())));
        } else {
            refreshAlarmStateAndTime(mAlarmSet, tempTime);
        }
    }

    private void refreshAlarmStateAndTime(Set<String> alarmSet, long tempTime) {
        // The stored time is the time of the call that scheduled the refresh, not the time the
        // timer fired.
        refreshAlarmStatusTime = tempTime;
        dispose(mRefreshAlarmDisposable);
        if (null == mTreeAdapter)
            return;
        mTreeAdapter.updateTreeAlarmState(alarmSet);
        // Callers pass mAlarmSet itself, so this clears the shared buffer once the adapter has
        // applied it.
        alarmSet.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pushToken(MessageEvent.PushToken pushToken) {
        SharedPreferencesUtil.getInstance().setPushToken(pushToken.getToken());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startPlayVideo(MsgEvent.StartPlayVideoEvent startPlayVideoEvent) {
        String devId = startPlayVideoEvent.getDeviceId();
        //通过devid在Hash表中找到节点
        Node mNode = VehicleTreeUtils.getInstance().NODE_STATE_MAP.get(devId);
        if (null == mNode) {
            hideProgressView();
            return;
        }
        // videoSet true leads to the live-video branch of toVideoActivity after login.
        connectCarTask(mNode, true);
    }

    /**
     * @param mConnectedCarInfoEntity 获取连接对象数据
     */
    private void toVideoActivity(ConnectedCarInfoEntity mConnectedCarInfoEntity, boolean videoSet) {
        //实例化数据传递的 Bundle
        Bundle bundle = new Bundle();
        // For live video, the entity's selected channel bits are set from MapTabUtils before
        // RealVideoActivity starts. Otherwise the same bundle key is handed to the options
        // fragment's playback view.
        if (videoSet) {
            // 实时监控，则携带数据打开 RealVideoActivity
            mConnectedCarInfoEntity.setSelectedChannelBits(MapTabUtils.Companion.get()
                    .getFirstSelectChannel(mConnectedCarInfoEntity));
            LogUtils.INSTANCE.d(TAG, "mConnectedCarInfoEntity is " + mConnectedCarInfoEntity.toString());
            bundle.putSerializable("ConnectedCarInfoEntity", mConnectedCarInfoEntity);
            //跳转到实时监控，同时播放画面
            startActivity(RealVideoActivity.class, bundle, false);
        } else {
            //跳转到视频回放界面
            bundle.putSerializable("ConnectedCarInfoEntity", mConnectedCarInfoEntity);
            if (null != mFragmentTabOptions) {
                mFragmentTabOptions.addPlaybackFragment(bundle);
            }
        }
    }

    @Override
    protected void onResume() {
        LogUtils.INSTANCE.d(TAG, "onResume()");
        super.onResume();
        // Consumes the push flag exactly once, so only the first resume after a push posts
        // AlarmJump.
        if (isPush) {
            isPush = false;
            eventBusPost(new MsgEvent.AlarmJump());
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.INSTANCE.d(TAG, "onDestroy()");
        // Teardown: receiver, device-message callback, shared tree in MapTabUtils, then the
        // EventBus registration, before the base class.
        unRegisterTaskReceiver();
        SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
        // The shared tree (and the license map built from it) is cleared when this activity goes away.
        MapTabUtils.Companion.get().setTreeNodeList(null);
        unRegisterEventBus();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFragmentProgressBarDialog(MsgEvent.ShowMainDialog showMainDialog) {
        showProgressView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissFragmentProgressBarDialog(MsgEvent.HideMainDialog hideMainDialog) {
        hideProgressView();
    }

    /**
     * 切换复选框显示并打开侧滑栏
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toggleMenu(MsgEvent.ToggleMenuEvent toggleMenuEvent) {
        // Focus is turned off while checkbox visibility changes and turned back on after 100 ms,
        // the same jitter guard used when the tree is first set.
        mCarListTree.setFocusable(false);
        mTreeAdapter.setShowCheckbox(toggleMenuEvent.isShowCheckbox());
        mTreeAdapter.notifyDataSetChanged();
        openDrawLayout();
        mCarListTree.postDelayed(() -> mCarListTree.setFocusable(true), 100);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lockDrawerLayout(MsgEvent.LockDrawer lockDrawer) {
        if (null == mDrawerLayout)
            return;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unLockDrawerLayout(MsgEvent.UnLockDrawer unLockDrawer) {
        if (null == mDrawerLayout)
            return;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
    
    private void addFragmentOptions(Bundle savedInstanceState) {
        // The options fragment is reused from the manager by its tag. A new one is created only in
        // the second branch, when no fragment with that tag exists.
        if (savedInstanceState != null && null != mFragmentTabOptions)
            mFragmentTabOptions = (FragmentOptions) mCfm.findFragmentByTag(FRAGMENT_TAG_OPTION);
        else if (null == (mFragmentTabOptions = (FragmentOptions) mCfm.findFragmentByTag(FRAGMENT_TAG_OPTION))) {
            mFragmentTabOptions = FragmentOptions.newInstance();
        }
        showFragment(mFragmentTabOptions, FRAGMENT_TAG_OPTION);
    }

    private void addVehicleStateFragment() {
        showFragment(FragmentVehicleState.Companion.getInstance(), FRAGMENT_TAG_STATE);
    }

    /**
     * Hides the fragment shown last, then adds the new one under main_container or shows it again
     * if already added. mCurrentFragment records it for the next switch.
     */
    private void showFragment(Fragment fragment, String tag) {
        if (null != mCurrentFragment) {
            mCft.hide(mCurrentFragment);
        }
        if (!fragment.isAdded()) {
            mCft.add(R.id.main_container, fragment, tag);
        } else {
            mCft.show(fragment);
        }
        // This commit uses up mCft, so the next showFragment needs a freshly begun transaction.
        mCft.commit();
        mCurrentFragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Same rule as searchCarList, except that pending tasks are not cancelled when the text
        // becomes empty.
        String str = s.toString();
        if (StringUtil.INSTANCE.isNotEmpty(str)) {
            //只显示符合搜索条件的节点
            mTreeAdapter.setShowState(1);
            mTreeAdapter.setSearching(true);
            mTreeAdapter.onSearchByKey(str);
        } else {
            mTreeAdapter.setShowState(2);
            loadVehicleGroup(false);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Acts only when a key event is present and the action is search. It then clicks the
        // search icon, so both paths run searchCarList.
        if (keyEvent == null || actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        LogUtils.INSTANCE.d(TAG, "onEditorAction(" + keyEvent.getKeyCode() + ")");
        mSearchIv.performClick();
        return true;
    }

    /**
     * 节点点击，刷新实时监控
     *
     * @param node 叶节点
     */
    private void clickNode2RefreshMonitor(Node node) {
        // Any pending check update from an earlier click is disposed, so only the latest click
        // applies.
        dispose(optionsRealTimeStatusDisposable);
        // The node is marked checked. When that completes, the tree is redrawn, subscriptions are
        // saved, the map is told the selected device, and the drawer closes.
        addSubscription(optionsRealTimeStatusDisposable = mTreeAdapter.
                updateTreeCheckedState(true, node).subscribe(integer -> {
            //刷新树
            mTreeAdapter.notifyDataSetChanged();
            updateSubscribeAndShowInMap(node);
            closeDrawLayout();
        }, throwable -> LogUtils.INSTANCE.e(TAG, "clickNode2RefreshMonitor err:" + throwable.getLocalizedMessage())));
    }

    private void updateSubscribeAndShowInMap(Node node) {
        // The recomputed set goes to the field, preferences, the GPS listener and the view model.
        // The listener also learns the device id and link type to select.
        addSubscription(saveGpsSubscribe().subscribe(mGPSSubscribeSet -> {
            this.mGPSSubscribeSet = mGPSSubscribeSet;
            SharedPreferencesUtil.getInstance().putGPSSubscribe(mGPSSubscribeSet);
            if (null != mGPSSubscribeListener) {
                mGPSSubscribeListener.setGPSSubscribe(mGPSSubscribeSet);
                mGPSSubscribeListener.onSelectedDevId(node.getId(), node.getLinkType());
            }
            //修改订阅设备
            mTabViewModel.subscribeGps(mTreeNodeList, mGPSSubscribeSet);
        }, throwable -> LogUtils.INSTANCE.e(TAG, "updateSubscribeAndShowInMap err:" + throwable.getLocalizedMessage())));
    }

    /**
     * 在后台线程获取设备树的GPS订阅集合，结果回到主线程
     */
    private Observable<Set<String>> saveGpsSubscribe() {
        // Reads the adapter's subscription set on an io thread and delivers it on the main thread.
        return Observable.fromCallable(() -> mTreeAdapter.getGPSSubscribe())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void clickLeafNode2Playback(Node node) {
        closeDrawLayout();
        int itemEvidence = 2;//证据补传
        if (!ServerVersionUtil.INSTANCE.isCb3Server() && (node.getLinkType() != STLinkType.LINK_N9M.getValue())) {
            showToast(getString(R.string.dev_tip_notsupport_videoplayback));
        }
        // In evidence mode (item 2) the id list is cleared and the evidence view opens. In other
        // modes playback needs at least one visible channel and goes through connectCarTask with
        // videoSet false.
        if (itemEvidence == playBackItem) {
            mSelfOrChildrenIdList.clear();
            showEvidenceFragment(node);
        } else {
            if (0 == node.getVisibleChannels()) {//无视频权限，不让回放
                showToast(getString(R.string.map_tip_nochannelpower));
                return;
            }
            connectCarTask(node, false);
        }
    }

    /**
     * A group click only does something in evidence mode (item 2).
     */
    private void clickGroup2SearchEvidenceList(Node node) {
        int itemEvidence = 2;//证据补传
        if (itemEvidence == playBackItem) {
            closeDrawLayout();
            mSelfOrChildrenIdList.clear();
            showEvidenceFragment(node);
        }
    }

    @Override
    public void onNodeClick(Node node, int selected) {
        // Without an options fragment clicks are ignored. Leaves use item 1 for monitoring and 2
        // for playback; groups act only on item 2. Other item values do nothing.
        if (null == mFragmentTabOptions) return;
        if (node.isLeaf()) {
            //实时数据监控，刷新监控内容
            if (mFragmentTabOptions.getCurrentItemOptions() == 1) {
                clickNode2RefreshMonitor(node);
            } else if (mFragmentTabOptions.getCurrentItemOptions() == 2) {// 视频回放
                clickLeafNode2Playback(node);
            }
        } else {// 非叶子节点
            // 证据搜索
            if (mFragmentTabOptions.getCurrentItemOptions() == 2) {
                clickGroup2SearchEvidenceList(node);
            }
        }
    }

    @Override
    public void onMarkClick(View v) {
        // The clicked view must be a CheckBox whose tag holds its Node.
        boolean isChecked = ((CheckBox) v).isChecked();
        Node node = (Node) v.getTag();
        // Any earlier mark update still running is dropped before the new one starts.
        dispose(mOnMarkClickDisposable);
        showProgressView();
        addSubscription(mOnMarkClickDisposable = mTreeAdapter.updateTreeCheckedState(isChecked, node).subscribe(integer -> {
            mTreeAdapter.notifyDataSetChanged();
            hideProgressView();
            //更新设备订阅
            updateAndSaveSubscribe(isChecked);
        }, throwable -> LogUtils.INSTANCE.e(TAG, "onMarkClick err:" + throwable.getLocalizedMessage())));
    }

    private void updateAndSaveSubscribe(boolean isChecked) {
        // Like updateSubscribeAndShowInMap, but it tells the listener the checked flag through
        // onChangeGPSSubscribe and selects no device on the map.
        addSubscription(saveGpsSubscribe().subscribe(mGPSSubscribeSet -> {
            this.mGPSSubscribeSet = mGPSSubscribeSet;
            SharedPreferencesUtil.getInstance().putGPSSubscribe(mGPSSubscribeSet);
            if (null != mGPSSubscribeListener)
                mGPSSubscribeListener.onChangeGPSSubscribe(this.mGPSSubscribeSet, isChecked);
            //修改订阅设备
            mTabViewModel.subscribeGps(mTreeNodeList, mGPSSubscribeSet);
        }, throwable -> LogUtils.INSTANCE.e(TAG, "updateAndSaveSubscribe err:" + throwable.getLocalizedMessage())));
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        LogUtils.INSTANCE.e(TAG, "onDrawerOpened");
    }

    private void resetCheckboxStatus() {
        if (null != mFragmentTabOptions)
            mTreeAdapter.setShowCheckbox(1 == mFragmentTabOptions.getCurrentItemOptions());
        mTreeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        LogUtils.INSTANCE.e(TAG, "onDrawerClosed");
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Dragging the drawer resets checkbox visibility; settling closes the soft keyboard.
        if (newState == DrawerLayout.STATE_DRAGGING) {
            resetCheckboxStatus();
        } else if (newState == DrawerLayout.STATE_SETTLING) {
            InputMethodManagerUtils.closeInputMethod(this, mSearchEditText);
        }
    }

    @Override
    public void deviceMsgCallback(STNetDevMsgType stNetDevMsgType, byte[] bytes, int i, int i1) {
        LogUtils.INSTANCE.d(TAG, "deviceMsgCallback " + "stNetDevMsgType == " + stNetDevMsgType);
        // Only a registration-online message counts as success, and only for a new balance server
        // that is not 2.6.4, where the login result has already completed the connect.
        if (balanceServer.gtBalance.isNewBalance() && !ServerVersionUtil.INSTANCE.isVersion264()
                && stNetDevMsgType == STNetDevMsgType.NMSG_REG_ONLINE) {
            dealConnectMsgServerSuccess();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alarmPush(MessageEvent.AlarmPush alarmPush) {
        alarmPushIntent(this);
    }

    private void alarmPushIntent(Context context) {
        // The flag is set before the activity is started again, so the following onResume posts
        // AlarmJump.
        isPush = true;
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The subscription set is written to preferences on every pause.
        SharedPreferencesUtil.getInstance().putGPSSubscribe(mGPSSubscribeSet);
        hideProgressView();
    }

    /**
     * 加载车辆组，防止出现重复请求，如果已经有结果，则显示旧的
     *
     * @param force 是否强制进来，不判断是否有旧的数据
     */
    private void loadVehicleGroup(boolean force) {
        // Without force and with a tree already loaded, the stored subscription set is reapplied
        // and the list redrawn, and no new request is made. Otherwise progress is shown and the
        // groups are requested.
        if (!force && (null != mTreeNodeList && mTreeNodeList.size() != 0)) {
            mTreeAdapter.setGPSSubscribe(SharedPreferencesUtil.getInstance().getGPSSubscribe());
            mTreeAdapter.refreshList();
            return;
        }
        showProgressView();
        LogUtils.INSTANCE.d("loadVehicleGroupTree", "loadVehicleGroupTree start ");
        mVehicleTreeUtils.loadVehicleGroup();
    }

    /**
     * 获取车辆树
     *
     * @param getVehicleTree 获取车辆树
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getVehicleTree(MsgEvent.GetVehicleTree getVehicleTree) {
        LogUtils.INSTANCE.d("getVehicleTree", "getVehicleTree start ");
        // Passes the group infos from the event on to loadVehicleTree.
        mVehicleTreeUtils.loadVehicleTree(getVehicleTree.getOsiGroupInfos());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParseTreeInfoTaskCompleted(MsgEvent.ParseTreeInfoTaskCompleted parseTreeInfoTaskCompleted) {
        // Any earlier timer is dropped and a new one starts. After 3 s it calls
        // updateTreeAlarmStatus with an empty set, which applies the alarms gathered in mAlarmSet;
        // repeated events restart the 3 s wait.
        dispose(mOnParseTreeInfoTaskCompletedDisposable);
        addSubscription(mOnParseTreeInfoTaskCompletedDisposable = Observable.
                timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(delay ->
                updateTreeAlarmStatus(new HashSet<>())));
        mTreeNodeList = parseTreeInfoTaskCompleted.getTreeDatasList();
        notifyMainActivityLoadingTreeTaskCompleted();
    }

    private void notifyMainActivityLoadingTreeTaskCompleted() {
        hideProgressView();
        // The progress view is hidden even when the parsed list is null.
        if (null == mTreeNodeList) return;
        onParseTreeInfoTaskCompleted(mTreeNodeList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addVehicleStateFragment(MsgEvent.AddVehicleStateFragment vehicleStateFragment) {
        // Posting LockDrawer keeps the drawer closed while the vehicle-state fragment shows. A new
        // transaction is begun because showFragment commits it.
        eventBusPost(new MsgEvent.LockDrawer());
        mCfm = getSupportFragmentManager();
        mCft = mCfm.beginTransaction();
        addVehicleStateFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addOptionsFragment(MsgEvent.AddOptionsFragment addOptionsFragment) {
        eventBusPost(new MsgEvent.UnLockDrawer());
        mCfm = getSupportFragmentManager();
        mCft = mCfm.beginTransaction();
        // A null bundle means an existing options fragment is found by tag and a new one is built
        // only if none exists. A node in the event is then handled as a monitoring click.
        addFragmentOptions(null);
        Node node = addOptionsFragment.getNode();
        if (null == node) return;
        clickNode2RefreshMonitor(node);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fragment's back handler takes precedence. Otherwise the first back press shows a toast
        // and opens a 2500 ms window, and a second press inside that window posts
        // ExitSystem(false).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackHandleKeyDown != null) {
                mBackHandleKeyDown.onKeyDownByFragment();
                return true;
            }
            if (!isExit) {
                isExit = true;
                showToast(getResources().getString(R.string.main_exit));
                dispose(mExitDisposable);
                // Any earlier timer is dropped, so each first press starts a fresh 2.5 s window
                // before isExit returns to false.
                addSubscription(mExitDisposable = Observable.
                        timer(2500, TimeUnit.MILLISECONDS).subscribe(delay -> isExit = false));
            } else
                eventBusPost(new MsgEvent.ExitSystem(false));
        }
        // Every key code is reported as handled, including keys other than back.
        return true;
    }

    public void setBackHandleKeyDown(BackHandleKeyDown backHandleKeyDown) {
        mBackHandleKeyDown = backHandleKeyDown;
    }

    @Override
    public void permissionAccess(String s) {
        LogUtils.INSTANCE.d("permissionAccess", "succcess");
        // 开启日志输出
        LogUtils.INSTANCE.startLogCat(this);
        Cb2App.newInstance().writeCrashLog();
    }

    @Override
    public void permissionDenied() {
        LogUtils.INSTANCE.d("permissionAccess", "denied");
    }
}
