/*
 * Plays live video from one connected vehicle's channels, either as a multi-pane grid or as a
 * single pane, with a channel picker, snapshot, mute, talkback and an optional map pane. Channel
 * checkboxes update the selected-channel bit mask and currentVisibleChannelList. Playback then
 * turns a channel's position in that list into a page and a surface slot, and isOpenStreamMap
 * decides whether a stream is opened or only moved to a new surface. Stream opens and closes run
 * on background threads and report back on the main thread. A one-second timer auto-closes video
 * and hides landscape controls after idle time, and talkback needs the record-audio permission
 * and, with the newer balance service, a message-server connection first.
 */
package com.symetia.ceibaii.real.view;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonParseException;
import com.symetia.baselibary.utils.FileUtils;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.back.entity.BackVideo;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.biz.PreviewBizImpl;
import com.symetia.ceibaii.biz.SdkMsgUtils;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.login.viewmodel.LoginViewModel;
import com.symetia.ceibaii.network.BalanceServer;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.JsonUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.ScreenUtil;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.ceibaii.video.base.BaseVideoActivity;
import com.symetia.ceibaii.view.ChannelHorizontalScrollView;
import com.symetia.ceibaii.view.FloatingWindow;
import com.symetia.ceibaii.view.LocalCaptureWindow;
import com.symetia.ceibaii.view.XConstraintLayout;
import com.symetia.common.STEnumType;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netstream.STNetStreamCallback;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.DensityUtil;
import com.symetia.rmmapdemo.utils.MapUtils;
import com.symetia.rmmiddleware.RMNetSDK;
import com.symetia.rmsurface.RmSurfaceView;
import com.symetia.rmsurface.VideoSurfaceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时视频
 */
public final class RealVideoActivity extends BaseVideoActivity implements STNetDeviceCallback, STNetStreamCallback {

   private static final String TAG = RealVideoActivity.class.getSimpleName();
   /**
    * Bundle key under which a restored instance state holds the mute flag, read back in
    * initUIData.
    */
   private static final String IS_MUTE = "IS_MUTE";
   /**
    * Idle time in milliseconds (15 000) after the last touch before invisibleTopView hides the
    * landscape controls.
    */
   private static final long CLOSE_VIEW_TIME = 15 * 1000;
   /**
    * Initial capacity passed to isOpenStreamMap.
    */
   private static final int INITIALCAPACITY = 16;
   /**
    * True when every visible channel's checkbox is checked; recomputed by setOpenAllChannelsIvBg
    * and read by openAllVideo to choose between selecting all channels and clearing all.
    */
   private boolean isAllOpen = true;
   /**
    * 播放视频的时间
    */
   private long mPlayVideoTime = System.currentTimeMillis();
   /**
    * When true, openVoice only closes audio and does not reopen it on the focus channel; follows
    * the mute checkbox.
    */
   private boolean isMute = false;
   /**
    * Time of the last touch or aspect click, compared against CLOSE_VIEW_TIME before the landscape
    * controls are hidden.
    */
   private long mCurrentClickTime = System.currentTimeMillis();
   /**
    * Auto-close period in minutes, loaded in doBusiness; 0 turns auto-close off in
    * judgeCloseVideoTime.
    */
   private int mAutoCloseVideoTime;
   @BindView(R.id.header_left_iv_land)
   protected ImageView mBackLandView;
   @BindView(R.id.real_video_headerview)
   protected View mVideoPortHeaderView;
   @BindView(R.id.header_left_iv)
   protected ImageView mBackImageView;
   @BindView(R.id.video_fullscreen_icon)
   protected ImageView mFullScreenIv;
   @BindView(R.id.header_right_iv)
   protected ImageView mVideoScaleImageView;
   @BindView(R.id.video_snapshot_icon)
   protected ImageView mSnapshotImageView;
   @BindView(R.id.video_open_all_icon)
   protected CheckBox mOpenAllChannelsIv;
   @BindView(R.id.video_mute_icon)
   protected CheckBox mVoiceControlIv;
   @BindView(R.id.video_map_icon)
   protected CheckBox mMapControlIv;
   @BindView(R.id.parent_layout)
   protected ConstraintLayout mParentLayout;
   @BindView(R.id.video_channelcount_contianer)
   protected LinearLayout mChannelCountLinearLayout;

   @BindView(R.id.real_surface_lefttop_layout)
   protected RmSurfaceView mLeftTopRmSurface;
   @BindView(R.id.real_surface_righttop_layout)
   protected RmSurfaceView mRightTopRmSurface;
   @BindView(R.id.real_surface_leftbottom_layout)
   protected RmSurfaceView mLeftBottomRmSurface;
   @BindView(R.id.real_surface_rightbottom_layout)
   protected RmSurfaceView mRightBottomRmSurface;
   @BindView(R.id.video_open_channel_icon)
   protected CheckBox mOpenChannelView;

   @BindView(R.id.group_top_view)
   protected View mTopGroupView;

   @BindView(R.id.video_videochannelhorizontalscrollview)
   protected ChannelHorizontalScrollView mVideoChannelsHsv;

   @BindView(R.id.slide_constraintLayout)
   protected XConstraintLayout mSlidLayoutView;

   @BindView(R.id.video_checkbox_linearlayout)
   protected View mVideoChannelView;

   @BindView(R.id.video_talk_icon)
   protected CheckBox mTalkControlCb;

   @BindView(R.id.horizontal_scrollview)
   protected View mHorizontalScrollViewDotsView;
   /**
    * Time of the last accepted map toggle, used to drop taps that come within
    * SINGLE_MAP_CLICK_LIMIT_TIME.
    */
   private long mSingleClickMapTime;

   private FloatingWindow floatingWindow;
   /**
    * Kept so a new capture can dispose the one still running before it starts.
    */
   private Disposable captureImageTaskDisposable;
   /**
    * Kept so each openVoice call can dispose the previous close-then-open sequence before starting
    * its own.
    */
   private Disposable openVoiceDisposable;
   private LoginViewModel loginViewModel;
   /**
    * Minimum gap in milliseconds between two accepted map-icon taps.
    */
   private static final int SINGLE_MAP_CLICK_LIMIT_TIME = 500;

   /**
    * Read once when the activity is built; together with talk power and the startup base version
    * it decides whether the talk button can be shown.
    */
   private final boolean isNewServer = ServerVersionUtil.INSTANCE.isLater241();
   /**
    * Channels whose streams were actually closed during closeAllVideoTask, gathered for the close
    * log and cleared once that log is written.
    */
   private final List<Integer> mChannelList = new ArrayList<>();
   /**
    * Number of close results received in the current close-all run; when it reaches the size of
    * currentVisibleChannelList the run is complete and it goes back to 0.
    */
   private int mDealChannelCounts = 0;
   private final BalanceServer balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();
   private final PreviewBizImpl mPreviewBiz = PreviewBizImpl.getInstance();
   /**
    * Per-channel record of whether a stream is open; a missing entry counts as closed.
    * openSingleChannelVideo sets it true before opening, and both close paths set it false after
    * their call returns.
    */
   private final Map<Integer, Boolean> isOpenStreamMap = new HashMap<>(INITIALCAPACITY);
   protected final boolean isMainSubStreamSwitch = UserPower.getInstance().isMainSubStreamSwitch();

   /**
    * Runs judgeCloseVideoTime at once and then every second on the main thread, so both the
    * auto-close and the landscape hide act at most one second late.
    */
   private void startTimer() {
      addSubscription(Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(timer -> {
         judgeCloseVideoTime();
      }));
   }

   /**
    * Handles the balance result started by loadBalanceAndLogin2Talk: when isVersion264 holds talk
    * opens straight away, otherwise the message server from the result is connected and talk opens
    * later in dealConnectMsgServerSuccess.
    */
   private void initLoginViewModel() {
      loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
      loginViewModel.mGtBalanceLiveData.observe(this, balanceEntity -> {
         if (ServerVersionUtil.INSTANCE.isVersion264()) {
            openTalkAndSetState();
         } else {
            dealConnectMsgServer();
            NetBizImpl.getInstance().connectMSGServer(balanceEntity.getMsgIp(), balanceEntity.getMsgPort());
         }
      });
   }

   @Override
   public void dealConnectMsgServerSuccess() {
      // The device callback is dropped first so further online messages do not repeat this path;
      // openTalkAndSetState is then run on the main thread because it changes views.
      SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
      Observable.fromCallable(() -> {
         openTalkAndSetState();
         return 0;
      }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
      super.dealConnectMsgServerSuccess();
   }

   @Override
   public void dealConnectMsgServerTimeOut() {
      // Unchecks the talk box so the screen matches the failed connect, shows a toast naming the
      // device, and drops the device callback.
      hideMainDialog();
      mTalkControlCb.setChecked(false);
      showToast(devName + " " + (getString(R.string.back_tip_connect_fail)));
      SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
      super.dealConnectMsgServerTimeOut();
   }

   private void judgeCloseVideoTime() {
      // Auto-close applies only when a period is set, a device is loaded and at least one channel
      // is selected. Example: mAutoCloseVideoTime 5 gives 300 000 ms; once 300 000 ms or more have
      // passed since the last touch, every channel is deselected and all streams close while the
      // screen stays open.
      if (0 != mAutoCloseVideoTime && null != mConnectedCarInfoEntity && mSelectedChannelBit > 0) {
         long currentTime = System.currentTimeMillis();
         long autoCloseVideoTime = mAutoCloseVideoTime * 60 * 1000L;
         if (currentTime - mPlayVideoTime < autoCloseVideoTime) {
            return;
         }
         // Clearing the mask first lets setVideoChannelState uncheck every box before the streams
         // are closed.
         mSelectedChannelBit = 0;
         setVideoChannelState();
         // Reset so the next auto-close again waits a full period.
         mPlayVideoTime = System.currentTimeMillis();
         closeAllVideoTask(false);
      }
      // 如果是横屏界面,需要控制按钮的显示与隐藏
      if (ScreenUtil.INSTANCE.isPortrait(this)) {
         return;
      }

      // In landscape the controls are hidden once no touch has happened for CLOSE_VIEW_TIME.
      invisibleTopView();
   }

   private void invisibleTopView() {
      // Returns while the last touch is under 15 s old; otherwise hides the top group, channel
      // opener, talk, channel list and map controls after a 10 ms post. Because the timer calls it
      // every second, the hide repeats each second while the screen stays idle in landscape.
      long currentTime = System.currentTimeMillis();
      if (currentTime - mCurrentClickTime < CLOSE_VIEW_TIME) {
         return;
      }
      mTopGroupView.postDelayed(() -> {
         mTopGroupView.setVisibility(View.GONE);
         mOpenChannelView.setVisibility(View.GONE);
         mTalkControlCb.setVisibility(View.GONE);
         mVideoChannelView.setVisibility(View.GONE);
         mMapControlIv.setVisibility(View.GONE);

      }, 10);
   }

   private void visibleTopView() {
      // Portrait restore: the map icon is shown only when the tab version is not old, and the
      // channel opener stays hidden because portrait shows the channel list directly.
      mTopGroupView.setVisibility(View.VISIBLE);
      mMapControlIv.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ? View.GONE : View.VISIBLE);
      mOpenChannelView.setVisibility(View.GONE);
      setTalkControlVisibility();
   }

   private void setTalkControlVisibility() {
      // The talk button mirrors the top group's visibility only when server, talk power and
      // startup version all allow talk; otherwise its visibility is left as initViews set it.
      if (isNewServer && UserPower.getInstance().isTalk() && VersionManager.INSTANCE.getStartUp().baseVersion()) {

         mTalkControlCb.setVisibility(mTopGroupView.getVisibility());
      }
   }

   private void setLandViewVisibility() {
      // Toggles the landscape controls on a single tap and does nothing in portrait. The opener,
      // talk, channel list and map icon all read the top group's new state, so the top group must
      // be flipped first.
      if (ScreenUtil.INSTANCE.isPortrait(getApplicationContext())) {
         return;
      }

      mTopGroupView.setVisibility(mTopGroupView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
      mOpenChannelView.setVisibility(mTopGroupView.getVisibility());

      setTalkControlVisibility();

      setVideoChannelViewVisibility();

      mMapControlIv.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ? View.GONE : mTopGroupView.getVisibility());
   }

   private void setVideoChannelViewVisibility() {
      // The channel list shows only while the top group is visible and the opener checkbox is
      // checked.
      if (mTopGroupView.getVisibility() == View.VISIBLE) {
         mVideoChannelView.setVisibility(mOpenChannelView.isChecked() ? View.VISIBLE : View.GONE);
      } else {
         mVideoChannelView.setVisibility(View.GONE);
      }
   }

   private void sendCloseDialogEvent() {
      hideMainDialog();
   }

   @Override
   public void initViews() {
      LogUtils.INSTANCE.d(TAG, "initViews(Bundle savedInstanceState, View... views)");
      // initUIData loads the device, channel count and visible mask that initBottomChannelViews
      // needs to size its arrays, so it must run first.
      initUIData();
      initBottomChannelViews();

      sendCloseDialogEvent();

      // 启动关闭视频时间定时任务
      startTimer();

      mapFrameLayout = findViewById(R.id.real_layout_map);
      dotsRg = findViewById(R.id.rg_realvideo_tips);

      mMapControlIv.setOnTouchListener(this);
      mMapControlIv.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ? View.GONE : View.VISIBLE);
      if (null != mVideoScaleImageView) {
         mVideoScaleImageView.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ? View.GONE : View.VISIBLE);
      }

      // Talk is offered only when the server is new enough, the user has talk power and the
      // startup version is the base version.
      mTalkControlCb.setVisibility(isNewServer && UserPower.getInstance().isTalk() && VersionManager.INSTANCE.getStartUp().baseVersion()? View.VISIBLE : View.GONE);
      mSlidLayoutView.setOnSlideListener(this);
      addSurfaceLayoutAndSetListener();
      addMapManager();
   }

   @Override
   protected void initMap() {
      // The GPS marker is drawn at map setup only when the login version shows the Baidu map;
      // onMyMapReady draws it for the other case.
      super.initMap();
      if (VersionManager.INSTANCE.getLogin().showBaiduMap()) {
         addMarkIconToMap(mCurrentRmgpsData);
      }
   }

   @Override
   protected void setFocusChannel(int focusChannel) {
      // Every focus change reopens audio through openVoice, so only the new focus channel is
      // heard.
      super.setFocusChannel(focusChannel);
      mFocusChannel = focusChannel;
      openVoice();
   }

   @Override
   public void onMyMapReady() {
      super.onMyMapReady();
      addMarkIconToMap(mCurrentRmgpsData);
   }

   private void addSurfaceLayoutAndSetListener() {
      // Fills rmSurfaceList in slot order top-left, top-right, bottom-left, bottom-right; slot
      // indices used by playSingleVideo, playVisibleChannel and setLastRmSurfaceInMap depend on
      // this order, and each surface reports taps and surface creation back to this activity.
      rmSurfaceList.add(mLeftTopRmSurface);
      rmSurfaceList.add(mRightTopRmSurface);
      rmSurfaceList.add(mLeftBottomRmSurface);
      rmSurfaceList.add(mRightBottomRmSurface);

      for (RmSurfaceView rmSurfaceView : rmSurfaceList) {
         rmSurfaceView.getVideoSurfaceView().setOnVideoFrameDoubleTapListener(this);
         rmSurfaceView.getVideoSurfaceView().setOnMyVideoSingleTapListener(this);
         rmSurfaceView.getVideoSurfaceView().setOnMySurfaceHolderCallback(this);
      }
   }

   /**
    * 初始化底部的通道list
    */
   private void initBottomChannelViews() {
      // The arrays are sized to mChannelCount so they are indexed by channel number; their entries
      // are filled later by initChannelCountLinearLayout.
      mVideoChannelsHsvWidth = (int) getResources().getDimension(R.dimen.video_channel_select_width);
      mVideoChannelsHsv.setPagesScrollParms(mVideoChannelsHsvWidth, mChannelCount);
      mChannelRlyts = new RelativeLayout[mChannelCount];
      mChannelCbs = new CheckBox[mChannelCount];
      mChannelTvs = new TextView[mChannelCount];
   }

   @Override
   public void doBusiness() {
      super.doBusiness();
      // Loads the auto-close minutes, sets up the talk callbacks and stream messages that reach
      // netstreamCallback, then sizes surfaces, builds the channel list and page dots, and starts
      // the map.
      mAutoCloseVideoTime = SharedPreferencesUtil.getInstance().getPreviewCloseVideoTime();

      initLoginViewModel();
      RMNetSDK.registerStreamMsgCallback(this);

      setAllSurfaceViewSize(mCurrentVideoScale);

      showChannelLayout();

      addDotViews(dotsRg, getPageNum());
      initMap();
   }

   private void initUIData() {
      // On recreation the mute flag and per-channel status map come from the saved Bundle; on a
      // fresh start the device entity comes from the intent extras unless already set.
      // getChannelInfo then reads count, visible mask and name, so mConnectedCarInfoEntity must be
      // non-null by this point.
      if (null != baseSavedInstanceState) {
         isMute = baseSavedInstanceState.getBoolean(IS_MUTE);
         mVideoStatusMap = JsonUtils.castMap(baseSavedInstanceState.getSerializable("VIDEO_STATUS_MAP"), Integer.class, ChannelInfo.class);
      } else {
         Bundle extra = getIntent().getExtras();
         if (null != extra && null == mConnectedCarInfoEntity) {
            mConnectedCarInfoEntity = (ConnectedCarInfoEntity) extra.getSerializable("ConnectedCarInfoEntity");
         }
      }
      getChannelInfo();
      VehicleTreeUtils.getInstance().setPlayVideoId(mConnectedCarInfoEntity.getId());
   }

   /**
    * add rmSurfaceView
    *
    * @param index 当前通道
    */
   private void addRmSurfaceView(int index) {
      // The slot is the channel's position in currentVisibleChannelList modulo mPageChannelNum and
      // the page is that position divided by it. Example with 4 per page: position 5 gives slot 1
      // on page 1, so it plays only if currentPage is 1. In single mode it plays only when it is
      // the focus channel.
      int statusIndex = currentVisibleChannelList.indexOf(index) % mPageChannelNum;
      RmSurfaceView rmSurfaceView = rmSurfaceList.get(statusIndex);
      rmSurfaceView.setNameTextView(devName);
      rmSurfaceView.setChannelTextView(String.valueOf((index + 1)));
      rmSurfaceView.getVideoSurfaceView().setChannel(index);
      if (mVideoFrameType == VideoFrameType.GROUP) {
         rmSurfaceView.setVisibility(View.VISIBLE);
         int indexPosition = currentVisibleChannelList.indexOf(index) / mPageChannelNum;
         int currentShowingChannelNumOfPage = indexPosition;
         if (currentShowingChannelNumOfPage == currentPage) {
            playSingleVideo(index);
         }
      } else {
         if (mFocusChannel == index) {
            playSingleVideo(index);
         }
      }
   }

   private void playSurfaceState() {
      // Refreshes the open-all box and the page count; in group mode it also lays surfaces out for
      // currentPage and re-applies focus, which reopens audio.
      setOpenAllChannelsIvBg();
      setMaxPage();
      if (mVideoFrameType == VideoFrameType.SINGLE) {
         return;
      }
      setCurrentVideoSurfaceViewLayout2Multi(currentPage);
      setFocusChannel(mFocusChannel);
   }

   private void getChannelInfo() {
      mChannelCount = mConnectedCarInfoEntity.getChannelCount();
      mVisibleChannelBit = mConnectedCarInfoEntity.getVisibleChannels();
      devName = mConnectedCarInfoEntity.getName();
   }

   /**
    * 初始化底部通道list中的每一的view
    *
    * @param index 当前通道
    */
   private void initChannelCountLinearLayout(int index) {
      // Inflates a new item on each call and tags it with its channel index so the shared click
      // listener can tell which channel was tapped; the label is 1-based, so channel 0 shows "1".
      mChannelRlyts[index] = (RelativeLayout) getLayoutInflater().inflate(R.layout.video_channel_item, null);
      mChannelRlyts[index].setOnClickListener(mChannelRelativeLayoutOnClickListener);
      mChannelRlyts[index].setTag(index);
      mChannelCbs[index] = mChannelRlyts[index].findViewById(R.id.video_channel_cb);
      mChannelCbs[index].setEnabled(true);
      mChannelTvs[index] = mChannelRlyts[index].findViewById(R.id.video_channel_tv);
      mChannelTvs[index].setText(String.valueOf((index + 1)));
   }

   private void setChannelViewsState() {
      // Rebuilds the bottom list from scratch: only visible channels are added, and selected ones
      // are appended to currentVisibleChannelList once each, in channel order.
      mChannelCountLinearLayout.removeAllViews();
      for (int i = 0; i < mChannelCount; i++) {
         initChannelCountLinearLayout(i);
         if (isVisible(i)) {
            boolean isChecked = isSelected(i);
            mChannelCbs[i].setChecked(isChecked);
            if (isChecked && !currentVisibleChannelList.contains(i)) {
               currentVisibleChannelList.add(i);
            }

            mChannelCountLinearLayout.addView(mChannelRlyts[i]);
         }
      }
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      // Any touch counts as activity and resets both the auto-close timer and the landscape hide
      // timer before normal dispatch.
      mPlayVideoTime = System.currentTimeMillis();
      mCurrentClickTime = System.currentTimeMillis();
      return super.dispatchTouchEvent(ev);
   }

   private void setOpenAllChannelsIvBg() {
      // A null checkbox or an invisible channel does not count against all-open; with no visible
      // channels the box ends up checked.
      isAllOpen = true;
      for (int i = 0; i < mChannelCount; i++) {
         if (null != mChannelCbs[i] && !mChannelCbs[i].isChecked() && isVisible(i)) {
            isAllOpen = false;
            break;
         }
      }
      mOpenAllChannelsIv.setChecked(isAllOpen);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      // Clears the playing-video id and both callbacks so the destroyed activity no longer
      // receives device or stream messages.
      VehicleTreeUtils.getInstance().setPlayVideoId("");
      SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
      RMNetSDK.unregisterStreamMsgCallback(this);
   }

   private void showChannelLayout() {
      // Builds the channel items before the open-all state and page count are computed from them.
      setChannelViewsState();
      setOpenAllChannelsIvBg();
      setMaxPage();
      setCurrentVideoSurfaceViewLayout2Multi(currentPage);
   }

   private void setVideoChannelState() {
      // Unlike setChannelViewsState it keeps the existing item views and only syncs checkboxes to
      // the current mask; channels that get deselected stay in currentVisibleChannelList.
      for (int i = 0; i < mChannelCount; i++) {
         if (isVisible(i)) {
            boolean isChecked = isSelected(i);
            if (isChecked && !currentVisibleChannelList.contains(i)) {
               currentVisibleChannelList.add(i);
            }
            mChannelCbs[i].setChecked(isChecked);
         }
      }
      setOpenAllChannelsIvBg();
   }

   @Override
   public void onResume() {
      super.onResume();
      // Reopens audio on the focus channel, unless muted, when the screen returns.
      openVoice();
      LogUtils.INSTANCE.d(TAG, "onResume()");
   }

   @Override
   public void onPause() {
      super.onPause();
      // Talk is closed only when it opened and the box is still checked; preview audio is then
      // closed in the background.
      if (isOpenTalkSuccess && mTalkControlCb.isChecked()) {
         closeTalk();
      }

      closeVoiceObservable().subscribe();
      LogUtils.INSTANCE.d(TAG, "onPause");
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back never reaches super.onKeyDown: in portrait it closes all streams and then leaves, in
      // landscape it only rotates to portrait.
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
         // 判断当前屏幕的状态
         if (ScreenUtil.INSTANCE.isPortrait(getApplicationContext())) {
            closeAllVideoTask(true);
         } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         }
         return false;
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onAspectRadioClick(int index) {
      // Counts as activity for both timers, then stores the chosen aspect index and resizes every
      // surface.
      mPlayVideoTime = System.currentTimeMillis();
      mCurrentClickTime = System.currentTimeMillis();

      this.mCurrentVideoScale = index;
      setAllSurfaceViewSize(mCurrentVideoScale);
   }

   @OnClick(2131231596)
   public void videoLeft(View v) {
      mVideoChannelsHsv.onScrollPages(1);
   }

   @OnClick(2131231601)
   public void videoRight(View v) {
      mVideoChannelsHsv.onScrollPages(2);
   }

   @OnClick(R.id.header_left_iv)
   public void backPrevious(View v) {
      // Closes every stream and finishes the activity once all close results are in.
      closeAllVideoTask(true);
   }

   @OnClick(R.id.header_left_iv_land)
   public void backPortrait(View v) {
      // Only rotates to portrait; streams keep playing.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   }

   @OnClick(R.id.header_right_iv)
   public void videoMore(View v) {
      showAspectRadioPopWnd(mVideoScaleImageView);
   }

   /**
    * 地图控件
    *
    * @param v
    */
   @OnClick(R.id.video_map_icon)
   public void realVideoMap(View v) {
      long currentTimeMillis = System.currentTimeMillis();
      // Taps within 500 ms of the last accepted one are dropped. With the map shown a page holds 3
      // videos instead of 4, because the map takes the fourth slot, so pages and layout are
      // recomputed before the map view is updated.
      if (currentTimeMillis - mSingleClickMapTime < SINGLE_MAP_CLICK_LIMIT_TIME) {
         return;
      }
      mSingleClickMapTime = currentTimeMillis;

      isSelectedMap = mMapControlIv.isChecked();
      mPageChannelNum = isSelectedMap ? 3 : 4;
      playSurfaceState();
      updateMapView();
      setLastRmSurfaceInMap();
   }

   private void setLastRmSurfaceInMap() {
      // Page dots are shown only in group mode.
      dotsRg.setVisibility(mVideoFrameType == VideoFrameType.SINGLE ? View.GONE : View.VISIBLE);
      // 第四幅图像在地图模式下隐藏
      if (isSelectedMap) {
         // Slot 3, the bottom-right surface, sits under the map, so it is hidden.
         rmSurfaceList.get(3).setVisibility(View.INVISIBLE);
      }

      // 单画面模式下，根据地图状态控制声音
      if (mVideoFrameType == VideoFrameType.SINGLE) {
         // Only single mode ties audio to the map state.
         controlVoiceInMap();
      }
   }

   private void controlVoiceInMap() {
      // 默认地图模式为静音模式
      if (isSelectedMap) {
         // Map shown closes audio; map hidden reopens it, still subject to mute.
         closeVoiceObservable().subscribe();
      } else {
         openVoice();
      }
   }

   /**
    * 交互对讲
    *
    * @param v
    */
   @OnClick(R.id.video_talk_icon)
   public void talk(View v) {
      // Talk needs a CB3 server or an N9M link; otherwise the box is reset and a not-supported
      // toast shown. Checking asks for the record-audio permission, which continues in
      // permissionAccess; unchecking re-enables mute and reopens audio before talk is closed.
      if (!ServerVersionUtil.INSTANCE.isCb3Server() && mConnectedCarInfoEntity.getLinkType() != STLinkType.LINK_N9M.getValue()) {
         showToast(getString(R.string.dev_tip_notsupport));
         mTalkControlCb.setChecked(false);
         return;
      }

      if (mTalkControlCb.isChecked()) {
         startOpenTalk();
      } else {
         mVoiceControlIv.setEnabled(true);
         openVoice();

         closeTalk();
      }
   }

   private Observable<Integer> closeVoiceObservable() {
      // Nothing runs until subscribed; each subscription closes audio on a new thread.
      return Observable.fromCallable(() -> {
         mPreviewBiz.closeVoice();
         return 0;
      }).subscribeOn(Schedulers.newThread());
   }

   private void openVoice() {
      // Disposing the previous sequence keeps quick focus changes from overlapping. Audio is
      // closed first and then, unless muted, opened on mFocusChannel as read when the callable
      // runs, so at most one channel is heard.
      dispose(openVoiceDisposable);
      openVoiceDisposable = closeVoiceObservable().flatMap(result -> Observable.fromCallable(() -> {
         if (!isMute) {
            mPreviewBiz.openVoice(mFocusChannel);
         }
         return 0;
      })).subscribeOn(Schedulers.newThread()).subscribe();
      addSubscription(openVoiceDisposable);
   }

   private void startOpenTalk() {
      // The checker reports back to this activity, which continues in permissionAccess or
      // permissionDenied.
      mPermissionsChecker.doCheck(this, Manifest.permission.RECORD_AUDIO, this);
   }

   private void openTalk() {
      // Marks talk open, closes preview audio so it does not play during talk, and posts OpenTalk
      // on the event bus.
      isOpenTalkSuccess = true;
      closeVoiceObservable().subscribe();

      eventBusPost(new MsgEvent.OpenTalk());
   }

   private void closeTalk() {
      // Clears the flag, hides the floating window, unchecks the box and posts CloseTalk on the
      // event bus.
      isOpenTalkSuccess = false;
      dismissFloatingWindow();
      mTalkControlCb.setChecked(false);

      eventBusPost(new MsgEvent.CloseTalk());
   }

   private void showFloatingWindow() {
      // Built once and reused; it is a square one sixth of the shorter screen edge, so 1080 by
      // 1920 gives 180 by 180.
      if (null == floatingWindow) {
         View view = getLayoutInflater().inflate(R.layout.talk_float_window, null);
         int screenWidth = ScreenUtil.INSTANCE.getScreenWidth(this);

         int size = (int) (Math.min(ScreenUtil.INSTANCE.getScreenHeight(this), screenWidth) / 6f);

         floatingWindow = new FloatingWindow(view, size, size);
      }
      floatingWindow.show();
   }

   private void dismissFloatingWindow() {
      // Does nothing if the window was never built.
      if (null == floatingWindow) {
         return;
      }
      floatingWindow.close();
   }

   /**
    * 一键打开通道
    *
    * @param v
    */
   @OnClick(R.id.video_open_all_icon)
   public void openAllVideo(View v) {
      // Acts as a toggle: if any visible channel was unchecked the mask gets every visible
      // channel's bit, and if all were checked the mask stays 0 and every channel is deselected.
      // In group mode a 0 mask closes every stream, otherwise the current page's visible channels
      // play.
      mSelectedChannelBit = 0;
      if (!isAllOpen) {
         countSelectedChannelBit();
      }
      setVideoChannelState();

      playSurfaceState();
      if (mVideoFrameType == VideoFrameType.GROUP) {
         if (0 == mSelectedChannelBit) {
            closeAllVideoTask(false);
         } else {
            playVisibleChannel();
         }
      }
      addDotViews(dotsRg, getPageNum());
   }

   private void countSelectedChannelBit() {
      // Adds 1 << i for each visible channel onto a mask that openAllVideo has just set to 0;
      // visible channels 0, 1 and 3 give 1 + 2 + 8 = 11. Adding instead of OR-ing relies on that
      // reset.
      for (int i = 0; i < mChannelCount; i++) {
         if (isVisible(i)) {
            mSelectedChannelBit += 1L << i;
         }
      }
   }

   /**
    * 抓拍
    *
    * @param v
    */
   @OnClick(R.id.video_snapshot_icon)
   public void snapShot(View v) {
      capture();
   }

   private void capture() {
      // The path is base files directory, app name, snapshot, then the current yyyyMMdd date, so
      // snapshots are grouped by day.
      String name = getResources().getString(R.string.app_name);
      String fileSavePath = FileUtils.getFileBasePath(this) + "/" + name.trim() + "/" + "snapshot" + "/" + DateUtils.getInstance().formatDate2yyyyMMdd(new Date()) + "/";
      FileUtils.createDirs(fileSavePath);
      captureImageTask(fileSavePath);
   }

   /**
    * 打开通道,显示通道列表
    *
    * @param v
    */
   @OnClick(R.id.video_open_channel_icon)
   public void openChannel(View v) {
      // Animates the channel list in or out following the opener's new checked state, and hides
      // the page dots while the list is shown.
      Animation animIn = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_in);
      Animation animOut = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_out);

      mHorizontalScrollViewDotsView.setVisibility(mOpenChannelView.isChecked() ? View.GONE : View.VISIBLE);
      if (mOpenChannelView.isChecked()) {
         setAnimation(animIn, View.VISIBLE, mVideoChannelView, mOpenChannelView);
      } else {
         setAnimation(animOut, View.GONE, mVideoChannelView, mOpenChannelView);
      }
   }

   /**
    * 视频静音
    *
    * @param v
    */
   @OnClick(R.id.video_mute_icon)
   public void videoMute(View v) {
      // Mute follows the box; openVoice then closes audio and reopens it only when not muted.
      isMute = mVoiceControlIv.isChecked();
      openVoice();
   }

   /**
    * 全屏
    *
    * @param v
    */
   @OnClick(R.id.video_fullscreen_icon)
   public void fullScreen(View v) {
      LogUtils.INSTANCE.d(TAG, "fullScreen start");
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
   }

   @Override
   public void onMyVideoSingleTap(final int channel) {
      LogUtils.INSTANCE.d(TAG, "channel is " + channel);
      // -1 means the tap did not hit a channel. Otherwise the tapped channel takes focus and
      // audio, and in landscape the controls toggle.
      if (-1 == channel) {
         return;
      }

      setFocusChannel(channel);
      setLandViewVisibility();
   }

   /**
    * 停止所有视频流
    */
   private void closeAllVideoTask(boolean isBackPrevious) {
      // Starts one background close per channel in currentVisibleChannelList; channels not marked
      // open return 0 without a call. Each result returns on the main thread to
      // closeAllVideoStateAndUploadCloseVideoLog, which ends the run after the last one.
      showProgressView();
      // With no channel in the list no close result will arrive, so finish here.
      if (currentVisibleChannelList.isEmpty()) {
         hideProgressView();
         if (isBackPrevious) {
            backPrevious();
         }
         return;
      }
      for (Integer integer : currentVisibleChannelList) {
         Boolean isOpen = isOpenStreamMap.get(integer);

         addSubscription(Observable.fromCallable(() -> {
            if (isOpen != null && isOpen) {
               // Recorded here so only channels that were actually closed appear in the close log.
               mChannelList.add(integer);
               return mPreviewBiz.closeStream(integer);
            } else {
               return 0;
            }
         }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            closeAllVideoStateAndUploadCloseVideoLog(integer, isBackPrevious);
         }));
      }
   }

   private void closeSingleChannel(int channel) {
      // Closes the stream without checking isOpenStreamMap and marks the channel closed on the
      // main thread after the call returns.
      addSubscription(Observable.fromCallable(() -> {
         return mPreviewBiz.closeStream(channel);
      }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
         isOpenStreamMap.put(channel, false);
      }));
   }

   private void closeAllVideoStateAndUploadCloseVideoLog(Integer integer, boolean isBackPrevious) {
      // Completion count: when results equal the list size, one close log is written from a copy
      // of mChannelList (a copy because the list is cleared right after), progress hides and, when
      // leaving, backPrevious runs. Example: with 3 channels in the list, the third result
      // triggers the log.
      isOpenStreamMap.put(integer, false);
      mDealChannelCounts++;
      if (mDealChannelCounts == currentVisibleChannelList.size()) {
         LogUtils.INSTANCE.d(TAG, "closeAllVideo completed...");
         mDealChannelCounts = 0;
         writeVideoLog(false, new ArrayList<>(mChannelList));
         mChannelList.clear();
         LogUtils.INSTANCE.d(TAG, "closeAllVideoTask end");
         // 关闭加载框
         hideProgressView();
         if (isBackPrevious) {
            backPrevious();
         }
      }
   }

   private void backPrevious() {
      // Resets the per-page count, then on an IO thread closes talk and logs out when talk is
      // checked, recycles the preview layer, and finishes the activity once that is done.
      mPageChannelNum = DEFAULT_CHANNEL_BY_PAGE;
      addSubscription(Observable.fromCallable(() -> {
         if (mTalkControlCb.isChecked()) {
            IBaseBiz.mNetDevice.closeTalk();
            LoginBizImpl.getInstance().logout(null);
         }
         mPreviewBiz.recycle();
         return 0;
      }).subscribeOn(Schedulers.io()).subscribe(result -> finish()));
   }

   private void captureImageTask(String path) {
      // Disposes a running capture so only the latest one opens a LocalCaptureWindow; images are
      // taken on a new thread and the window opens on the main thread.
      showProgressView();

      FileUtils.createDirs(path);
      dispose(captureImageTaskDisposable);
      captureImageTaskDisposable = Observable.fromCallable(() -> {
         return captureImage(path);
      }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((capture -> {
         LogUtils.INSTANCE.d(TAG, "capture onPostExecute");
         new LocalCaptureWindow(this, capture);
         // 关闭加载框
         hideProgressView();
      }));
      addSubscription(captureImageTaskDisposable);
   }

   @Override
   public void permissionAccess(String permission) {
      LogUtils.INSTANCE.d(TAG, "capture permissionAccess");
      // A RECORD_AUDIO grant starts talk; any other granted permission leads to a snapshot.
      if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
         loadBalanceAndLogin2Talk();
      } else {
         capture();
      }
   }

   private void openTalkAndSetState() {
      // Proceeds only while the talk box is still checked, since it may have been unchecked during
      // the balance or connect step; mute is disabled while talk is open.
      if (!mTalkControlCb.isChecked()) {
         return;
      }

      mVoiceControlIv.setEnabled(false);
      showFloatingWindow();
      openTalk();
   }

   private void loadBalanceAndLogin2Talk() {
      // With a new-style gtBalance the device callback is registered and a TALKBACK balance lookup
      // starts, which initLoginViewModel's observer continues; without one talk opens at once.
      if (null != balanceServer.gtBalance && balanceServer.gtBalance.isNewBalance()) {
         SdkMsgUtils.INSTANCE.registerDevMsgCallback(this);
         loginViewModel.loadBalance(balanceServer.gtBalance.baseUrl(), mConnectedCarInfoEntity, "TALKBACK");
      } else {
         openTalkAndSetState();
      }
   }

   @Override
   public void permissionDenied() {
      LogUtils.INSTANCE.d(TAG, "permissionDenied");
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Constraints are rebuilt first; portrait then uses the short-edge density and landscape or
      // undefined the long-edge one.
      if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
         changeToPortrait();
         ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, mCeibaiiApp);
      } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
         changeToLandscape();
         ScreenUtil.INSTANCE.setCustomDensityByLongEdge(this, mCeibaiiApp);
      }
   }

   private void changeToLandscape() {
      // The video area and the layout's view fill the full height, the control icons stack in a
      // right-hand column from voice at the top to the channel opener at the bottom, and the
      // channel list sits between open-all on the left and the opener.
      ConstraintSet set = new ConstraintSet();
      set.clone(mParentLayout);

      set.clear(R.id.horizontal_scrollview, ConstraintSet.BOTTOM);
      set.connect(R.id.horizontal_scrollview, ConstraintSet.BOTTOM, mParentLayout.getId(), ConstraintSet.BOTTOM);

      set.clear(R.id.slide_constraintLayout, ConstraintSet.TOP);
      set.clear(R.id.slide_constraintLayout, ConstraintSet.BOTTOM);
      set.connect(R.id.slide_constraintLayout, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
      set.connect(R.id.slide_constraintLayout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

      set.clear(R.id.view, ConstraintSet.TOP);
      set.clear(R.id.view, ConstraintSet.BOTTOM);

      set.connect(R.id.view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
      set.connect(R.id.view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

      set.connect(mOpenChannelView.getId(), ConstraintSet.BOTTOM, mParentLayout.getId(), ConstraintSet.BOTTOM);
      set.connect(mOpenChannelView.getId(), ConstraintSet.TOP, mTalkControlCb.getId(), ConstraintSet.BOTTOM);
      set.connect(mOpenChannelView.getId(), ConstraintSet.END, mParentLayout.getId(), ConstraintSet.END, DensityUtil.dip2px(this, 20));

      set.clear(mOpenAllChannelsIv.getId(), ConstraintSet.END);
      set.clear(mOpenAllChannelsIv.getId(), ConstraintSet.TOP);
      set.clear(mOpenAllChannelsIv.getId(), ConstraintSet.BOTTOM);
      set.clear(mOpenAllChannelsIv.getId(), ConstraintSet.START);

      set.connect(mOpenAllChannelsIv.getId(), ConstraintSet.START, mParentLayout.getId(), ConstraintSet.START, DensityUtil.dip2px(this, 20));
      set.connect(mOpenAllChannelsIv.getId(), ConstraintSet.BOTTOM, mOpenChannelView.getId(), ConstraintSet.BOTTOM);
      set.connect(mOpenAllChannelsIv.getId(), ConstraintSet.TOP, mOpenChannelView.getId(), ConstraintSet.TOP);

      set.clear(mTalkControlCb.getId(), ConstraintSet.START);
      set.connect(mTalkControlCb.getId(), ConstraintSet.TOP, mMapControlIv.getId(), ConstraintSet.BOTTOM);
      set.connect(mTalkControlCb.getId(), ConstraintSet.BOTTOM, mOpenChannelView.getId(), ConstraintSet.TOP);
      set.connect(mTalkControlCb.getId(), ConstraintSet.END, mOpenChannelView.getId(), ConstraintSet.END);

      set.clear(mMapControlIv.getId(), ConstraintSet.START);
      set.connect(mMapControlIv.getId(), ConstraintSet.TOP, mSnapshotImageView.getId(), ConstraintSet.BOTTOM);
      set.connect(mMapControlIv.getId(), ConstraintSet.BOTTOM, mTalkControlCb.getId(), ConstraintSet.TOP);
      set.connect(mMapControlIv.getId(), ConstraintSet.END, mTalkControlCb.getId(), ConstraintSet.END);

      set.clear(mSnapshotImageView.getId(), ConstraintSet.START);
      set.connect(mSnapshotImageView.getId(), ConstraintSet.TOP, mVoiceControlIv.getId(), ConstraintSet.BOTTOM);
      set.connect(mSnapshotImageView.getId(), ConstraintSet.BOTTOM, mMapControlIv.getId(), ConstraintSet.TOP);
      set.connect(mSnapshotImageView.getId(), ConstraintSet.END, mMapControlIv.getId(), ConstraintSet.END);

      set.clear(mVoiceControlIv.getId(), ConstraintSet.START);
      set.clear(mVoiceControlIv.getId(), ConstraintSet.BOTTOM);
      set.connect(mVoiceControlIv.getId(), ConstraintSet.TOP, mParentLayout.getId(), ConstraintSet.TOP);
      set.connect(mVoiceControlIv.getId(), ConstraintSet.BOTTOM, mSnapshotImageView.getId(), ConstraintSet.TOP);
      set.connect(mVoiceControlIv.getId(), ConstraintSet.END, mSnapshotImageView.getId(), ConstraintSet.END);

      // group
      set.clear(R.id.video_checkbox_linearlayout, ConstraintSet.BOTTOM);
      set.clear(R.id.video_checkbox_linearlayout, ConstraintSet.START);
      set.clear(R.id.video_checkbox_linearlayout, ConstraintSet.END);

      set.connect(R.id.video_checkbox_linearlayout, ConstraintSet.TOP, mOpenAllChannelsIv.getId(), ConstraintSet.TOP);
      set.connect(R.id.video_checkbox_linearlayout, ConstraintSet.BOTTOM, mOpenAllChannelsIv.getId(), ConstraintSet.BOTTOM);
      set.connect(R.id.video_checkbox_linearlayout, ConstraintSet.START, mOpenAllChannelsIv.getId(), ConstraintSet.END, DensityUtil.dip2px(this, 20));
      set.connect(R.id.video_checkbox_linearlayout, ConstraintSet.END, mOpenChannelView.getId(), ConstraintSet.START, DensityUtil.dip2px(this, 20));

      set.applyTo(mParentLayout);

      // Brought to front so the icons draw over the video.
      mOpenAllChannelsIv.bringToFront();
      mTalkControlCb.bringToFront();
      mMapControlIv.bringToFront();
      mSnapshotImageView.bringToFront();
      mVoiceControlIv.bringToFront();
      mOpenChannelView.bringToFront();

      // The list starts hidden in landscape and is shown through the opener.
      mVideoChannelView.setVisibility(View.GONE);
      mVideoChannelView.setBackgroundResource(R.drawable.video_channel_bg);

      mFullScreenIv.setVisibility(View.GONE);
      mVideoPortHeaderView.setVisibility(View.GONE);
      mBackLandView.setVisibility(View.VISIBLE);
      mOpenChannelView.setVisibility(View.VISIBLE);

      getScreenWidth();
      resetBackLandView();
   }

   private void resetBackLandView() {
      // The landscape back icon changes only in single mode and only when the tab version asks for
      // it.
      if (VersionManager.INSTANCE.getTab().resetLandBackIcon() && mVideoFrameType == VideoFrameType.SINGLE) {
         mBackLandView.setImageResource(R.drawable.alarm_back_land);
      } else {
         mBackLandView.setImageResource(R.drawable.alarm_back);
      }
   }

   private void changeToPortrait() {
      // Undoes the landscape layout: video between header and channel list, icons in one bottom
      // row from mute, snapshot, open all, map and talk to full screen, the channel list 16 dp
      // above that row, and the page dots above the list.
      ConstraintSet set = new ConstraintSet();
      set.clone(mParentLayout);

      set.clear(R.id.slide_constraintLayout, ConstraintSet.TOP);
      set.clear(R.id.slide_constraintLayout, ConstraintSet.BOTTOM);
      set.connect(R.id.slide_constraintLayout, ConstraintSet.TOP, R.id.real_video_headerview, ConstraintSet.BOTTOM);
      set.connect(R.id.slide_constraintLayout, ConstraintSet.BOTTOM, R.id.video_checkbox_linearlayout, ConstraintSet.TOP, DensityUtil.dip2px(this, 10));

      set.clear(R.id.video_mute_icon, ConstraintSet.TOP);
      set.clear(R.id.video_mute_icon, ConstraintSet.BOTTOM);
      set.clear(R.id.video_mute_icon, ConstraintSet.END);

      set.connect(R.id.video_mute_icon, ConstraintSet.BOTTOM, mParentLayout.getId(), ConstraintSet.BOTTOM, DensityUtil.dip2px(this, 20));
      set.connect(R.id.video_mute_icon, ConstraintSet.START, mParentLayout.getId(), ConstraintSet.START);
      set.connect(R.id.video_mute_icon, ConstraintSet.END, mSnapshotImageView.getId(), ConstraintSet.START);

      set.clear(R.id.video_snapshot_icon, ConstraintSet.TOP);
      set.clear(R.id.video_snapshot_icon, ConstraintSet.BOTTOM);
      set.clear(R.id.video_snapshot_icon, ConstraintSet.END);

      set.connect(R.id.video_snapshot_icon, ConstraintSet.END, R.id.video_open_all_icon, ConstraintSet.START);
      set.connect(R.id.video_snapshot_icon, ConstraintSet.START, R.id.video_mute_icon, ConstraintSet.END);
      set.connect(R.id.video_snapshot_icon, ConstraintSet.BOTTOM, R.id.video_mute_icon, ConstraintSet.BOTTOM);
      set.connect(R.id.video_snapshot_icon, ConstraintSet.TOP, R.id.video_mute_icon, ConstraintSet.TOP);

      set.clear(R.id.video_open_all_icon, ConstraintSet.TOP);
      set.clear(R.id.video_open_all_icon, ConstraintSet.BOTTOM);
      set.clear(R.id.video_open_all_icon, ConstraintSet.START);

      set.connect(R.id.video_open_all_icon, ConstraintSet.END, R.id.video_map_icon, ConstraintSet.START);
      set.connect(R.id.video_open_all_icon, ConstraintSet.START, R.id.video_snapshot_icon, ConstraintSet.END);
      set.connect(R.id.video_open_all_icon, ConstraintSet.BOTTOM, R.id.video_snapshot_icon, ConstraintSet.BOTTOM);
      set.connect(R.id.video_open_all_icon, ConstraintSet.TOP, R.id.video_snapshot_icon, ConstraintSet.TOP);

      set.clear(R.id.video_map_icon, ConstraintSet.TOP);
      set.clear(R.id.video_map_icon, ConstraintSet.BOTTOM);
      set.clear(R.id.video_map_icon, ConstraintSet.END);

      set.connect(R.id.video_map_icon, ConstraintSet.END, R.id.video_talk_icon, ConstraintSet.START);
      set.connect(R.id.video_map_icon, ConstraintSet.START, R.id.video_open_all_icon, ConstraintSet.END);
      set.connect(R.id.video_map_icon, ConstraintSet.BOTTOM, R.id.video_open_all_icon, ConstraintSet.BOTTOM);
      set.connect(R.id.video_map_icon, ConstraintSet.TOP, R.id.video_open_all_icon, ConstraintSet.TOP);

      set.clear(R.id.video_talk_icon, ConstraintSet.TOP);
      set.clear(R.id.video_talk_icon, ConstraintSet.BOTTOM);
      set.clear(R.id.video_talk_icon, ConstraintSet.END);

      set.connect(R.id.video_talk_icon, ConstraintSet.END, R.id.video_fullscreen_icon, ConstraintSet.START);
      set.connect(R.id.video_talk_icon, ConstraintSet.START, R.id.video_map_icon, ConstraintSet.END);
      set.connect(R.id.video_talk_icon, ConstraintSet.BOTTOM, R.id.video_map_icon, ConstraintSet.BOTTOM);
      set.connect(R.id.video_talk_icon, ConstraintSet.TOP, R.id.video_map_icon, ConstraintSet.TOP);

      set.clear(R.id.video_fullscreen_icon, ConstraintSet.TOP);
      set.clear(R.id.video_fullscreen_icon, ConstraintSet.BOTTOM);
      set.clear(R.id.video_fullscreen_icon, ConstraintSet.START);
      set.clear(R.id.video_fullscreen_icon, ConstraintSet.END);

      set.connect(R.id.video_fullscreen_icon, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
      set.connect(R.id.video_fullscreen_icon, ConstraintSet.START, R.id.video_talk_icon, ConstraintSet.END);
      set.connect(R.id.video_fullscreen_icon, ConstraintSet.BOTTOM, R.id.video_talk_icon, ConstraintSet.BOTTOM);
      set.connect(R.id.video_fullscreen_icon, ConstraintSet.TOP, R.id.video_talk_icon, ConstraintSet.TOP);

      // horizontal view
      set.clear(R.id.horizontal_scrollview, ConstraintSet.BOTTOM);
      set.connect(R.id.horizontal_scrollview, ConstraintSet.BOTTOM, mVideoChannelView.getId(), ConstraintSet.TOP);

      set.clear(R.id.video_checkbox_linearlayout, ConstraintSet.TOP);
      set.clear(R.id.video_checkbox_linearlayout, ConstraintSet.BOTTOM);
      set.clear(R.id.video_checkbox_linearlayout, ConstraintSet.START);
      set.clear(R.id.video_checkbox_linearlayout, ConstraintSet.END);

      set.connect(R.id.video_checkbox_linearlayout, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
      set.connect(R.id.video_checkbox_linearlayout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
      set.connect(R.id.video_checkbox_linearlayout, ConstraintSet.BOTTOM, R.id.video_mute_icon, ConstraintSet.TOP, DensityUtil.dip2px(this, 16));

      set.applyTo(mParentLayout);

      mVideoChannelView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
      mVideoChannelView.setVisibility(View.VISIBLE);
      mFullScreenIv.setVisibility(View.VISIBLE);
      mVideoPortHeaderView.setVisibility(View.VISIBLE);
      mBackLandView.setVisibility(View.GONE);
      mOpenChannelView.setVisibility(View.GONE);
      mHorizontalScrollViewDotsView.setVisibility(View.VISIBLE);

      getScreenWidth();

      mBackImageView.setImageResource(R.drawable.alarm_back);

      // Brings back the top controls that landscape idle hiding may have removed.
      visibleTopView();
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void resetLandBackIcon(MsgEvent.ResetLandBackIcon resetLandBackIcon) {
      // Event-bus handler on the main thread that picks the landscape back icon from the frame
      // mode.
      mBackLandView.setImageResource(mVideoFrameType == VideoFrameType.SINGLE ? R.drawable.alarm_back : R.drawable.alarm_back_land);
   }

   private final View.OnClickListener mChannelRelativeLayoutOnClickListener = view -> {
      // Taps on invisible channels are ignored. Checking adds the channel's bit and appends it to
      // currentVisibleChannelList once; unchecking subtracts the bit but keeps the channel in the
      // list, so list positions, and with them slot and page, stay put. Example: checking channel
      // 2 adds 4 to the mask. The new state then either plays the channel or closes only its
      // stream.
      int channelIndex = (Integer) view.getTag();
      LogUtils.INSTANCE.d(TAG, "channelIndex=" + channelIndex);
      if (!isVisible(channelIndex)) {
         return;
      }

      boolean isChecked = mChannelCbs[channelIndex].isChecked();
      if (!isChecked) {
         mSelectedChannelBit += 1L << channelIndex;
         if (!currentVisibleChannelList.contains(channelIndex)) {
            currentVisibleChannelList.add(channelIndex);
         }
      } else {
         mSelectedChannelBit -= 1L << channelIndex;
      }
      mChannelCbs[channelIndex].setChecked(!isChecked);

      setOpenAllChannelsIvBg();
      setMaxPage();

      if (mChannelCbs[channelIndex].isChecked()) {
         LogUtils.INSTANCE.d(TAG, "mChannel = " + mSelectedChannelBit);
         addRmSurfaceView(channelIndex);
      } else {
         closeSingleChannel(channelIndex);
      }
      addDotViews(dotsRg, getPageNum());
   };

   @Override
   public void deviceMsgCallback(STNetDevMsgType stNetDevMsgType, byte[] content, int size, int userid) {
      // Device messages arrive here once loadBalanceAndLogin2Talk has registered this activity.
      LogUtils.INSTANCE.d(TAG, "deviceMsgCallback stNetDevMsgType == " + stNetDevMsgType);
      // Only the online message from the new balance service counts, and not on a 2.6.4 server,
      // where talk opened directly. The callback is registered only when gtBalance exists.
      if (balanceServer.gtBalance.isNewBalance() && !ServerVersionUtil.INSTANCE.isVersion264()
            && stNetDevMsgType == STNetDevMsgType.NMSG_REG_ONLINE) {
         dealConnectMsgServerSuccess();
      }
   }

   /**
    * Set by openTalk and cleared by closeTalk; onPause closes talk only while it is true.
    */
   private boolean isOpenTalkSuccess = false;
   @Override
   public void mySurfaceCreated(final int channel, SurfaceHolder holder) {
      // A recreated surface replays its channel only when that channel is selected and on the page
      // being shown.
      if (-1 == channel) {
         return;
      }

      // 判断当前通道是否被选中
      if (!isSelected(channel)) {
         return;
      }
      if (getChannelPageByChannel(channel) != currentPage) {
         return;
      }
      playSingleVideo(channel);
   }

   private int getChannelPageByChannel(int channel) {
      // Group mode divides the list position by the per-page count; single mode shows one channel
      // per page, so the position is the page. Example with 4 per page: position 6 is page 1 in
      // group mode and page 6 in single mode.
      if (mVideoFrameType == VideoFrameType.GROUP) {
         return currentVisibleChannelList.indexOf(channel) / mPageChannelNum;
      }
      return currentVisibleChannelList.indexOf(channel);
   }

   protected STEnumType.STStreamType getSTStreamType(VideoFrameType mVideoFrameType) {
      // Group mode and users without the main/sub switch get the sub stream; only single mode with
      // the switch gets the main stream.
      if (mVideoFrameType == VideoFrameType.GROUP || !isMainSubStreamSwitch) {
         return STEnumType.STStreamType.SUB;
      }
      return STEnumType.STStreamType.MAIN;
   }

   private void playSingleVideo(int index) {
      // The slot is the list position modulo the per-page count. After opening, focus goes to the
      // current focus channel, or to this one when focus is -1, which also reopens audio; errors
      // are only logged.
      int statusIndex = currentVisibleChannelList.indexOf(index) % mPageChannelNum;
      showProgressView();
      addSubscription(Observable.fromCallable(() -> {
                 return openSingleChannelVideo(index, rmSurfaceList.get(statusIndex).getVideoSurfaceView(), getSTStreamType(mVideoFrameType));
              }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                      .subscribe((result -> {
                         setFocusChannel(mFocusChannel != -1 ? mFocusChannel : index);
                         hideProgressView();
                      }), e -> LogUtils.INSTANCE.e(TAG, "playSingleVideo: err= " + e.getLocalizedMessage())));
   }

   private Disposable playVisibleChannelDisposable;

   /**
    * Plays the current page: list positions from currentPage * mPageChannelNum for
    * mRealShowChannelCount entries, each in slot i. Example: page 1 with 4 per page covers
    * positions 4 to 7 in slots 0 to 3. Deselected channels in that range are skipped, and the
    * previous run is disposed so two page loads do not overlap.
    */
   private void playVisibleChannel() {
      LogUtils.INSTANCE.d(TAG, "playVisibleChannel currentVisibleChannelList:" + currentVisibleChannelList);
      showProgressView();
      dispose(playVisibleChannelDisposable);
      playVisibleChannelDisposable = Observable.fromCallable(() -> {
         for (int i = 0; i < mRealShowChannelCount; i++) {
            int realChannelIndex = (currentPage * mPageChannelNum) + i;
            LogUtils.INSTANCE.d(TAG, "playVisibleChannel realChannelIndex:" + realChannelIndex);
            int channel = currentVisibleChannelList.get(realChannelIndex);
            if (isSelected(channel)) {
               LogUtils.INSTANCE.d(TAG, "playVisibleChannel channel:" + channel);
               openSingleChannelVideo(channel, rmSurfaceList.get(i).getVideoSurfaceView(), getSTStreamType(mVideoFrameType));
            }
         }
         return 0;
      }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
         setFocusChannel(mFocusChannel);
         hideProgressView();
      }, throwable -> {
         LogUtils.INSTANCE.e(TAG, "playVisibleChannel err:" + throwable.getLocalizedMessage());
      });
      addSubscription(playVisibleChannelDisposable);
   }

   private int openSingleChannelVideo(int channel, VideoSurfaceView videoSurfaceView, STEnumType.STStreamType stStreamType) {
      // An already open stream is only moved to the new surface with no new log; otherwise the
      // channel is marked open, an open entry is logged and the stream opens with the given type.
      // Returns the preview layer's result.
      Boolean isOpen = isOpenStreamMap.get(channel);
      if (null != isOpen && isOpen) {
         return mPreviewBiz.changedSurface(channel, videoSurfaceView, stStreamType);
      } else {
         isOpenStreamMap.put(channel, true);
         writeVideoLog(true, Collections.singletonList(channel));
         return mPreviewBiz.openStream(channel, stStreamType, videoSurfaceView);
      }
   }

   @Override
   public void onVideoFrameDoubleTapListener(int pages) {
      // A double tap changes the page layout, so the dots are redrawn.
      super.onVideoFrameDoubleTapListener(pages);
      addDotViews(dotsRg, getPageNum());
   }

   @Override
   public void onMyMapDoubleClick() {
      // Single mode drops audio; group mode re-applies focus and reopens audio.
      super.onMyMapDoubleClick();
      if (mVideoFrameType == VideoFrameType.SINGLE) {
         closeVoiceObservable().subscribe();
      } else {
         setFocusChannel(mFocusChannel);
         openVoice();
      }
   }

   private void changeVideoSize(String param) {
      // Zero width or height is ignored. The width:height text, such as 1280:720, is stored per
      // channel, and only when a channel's value is new or changed and the saved scale is 3 are
      // all surfaces resized on the main thread.
      int videoScale = SharedPreferencesUtil.getInstance().getVideoScale();
      BackVideo PARAMVideo = mGson.fromJson(param, BackVideo.class);
      if (PARAMVideo.width == 0 || PARAMVideo.height == 0) {
         return;
      }
      String width640_480_Str = String.format("%s:%s", PARAMVideo.width, PARAMVideo.height);

      if (null == mVideoOriginScaleMap.get(PARAMVideo.channel) || !width640_480_Str.equals(mVideoOriginScaleMap.get(PARAMVideo.channel))) {
         mVideoOriginScaleMap.put(PARAMVideo.channel, width640_480_Str);
         if (videoScale == 3) {
            Observable.fromCallable(() -> {
               setAllSurfaceViewSize(3);
               return 0;
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
         }
      }
   }

   @Override
   public void netstreamCallback(STNetDevMsgType stNetDevMsgType, byte[] content, int size, int userid) {
      // Decodes the whole byte array as UTF-8 JSON; messages without PARAM are skipped, and JSON
      // or Gson parse errors are only logged.
      String jsonString = new String(content, 0, content.length, StandardCharsets.UTF_8);
      try {
         JSONObject jsonObject = new JSONObject(jsonString);
         LogUtils.INSTANCE.d(TAG, "netstreamCallback json = " + jsonString);
         if (!jsonObject.has("PARAM")) {
            return;
         }
         String PARAM = jsonObject.getString("PARAM");
         changeVideoSize(PARAM);
      } catch (JSONException | JsonParseException e) {
         LogUtils.INSTANCE.e(TAG, "netstreamCallback err = " + e.getMessage());
      }
   }

   public BackCapture captureImage(String path) {
      // The array is indexed by channel number, so unselected channels and failed captures leave
      // null entries; this runs on the capture thread.
      BackCapture.PicInfo[] picInfos = new BackCapture.PicInfo[mChannelCount];
      for (int i = 0; i < mChannelCount; i++) {
         if (isVisible(i) && isSelected(i)) {
            BackCapture.PicInfo picInfo = mPreviewBiz.captureImage(i, path);
            if (null != picInfo) {
               picInfos[i] = picInfo;
            }
         }
      }
      BackCapture backCapture = new BackCapture();
      backCapture.picInfos = picInfos;
      return backCapture;
   }

   @Override
   public void onMapStatusChange() {
      // Keeps an open detail window in step with the latest GPS data when the map moves.
      if (mMapDetailWindow != null && mMapDetailWindow.isShowing()) {
         mMapDetailWindow.updateInfoWindow(mCurrentRmgpsData);
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void receiverGps(MsgEvent.GpsInfoByVideo gpsInfoByVideo) {
      // Each GPS event replaces the current data and redraws the marker.
      mCurrentRmgpsData = gpsInfoByVideo.getRmgpsData();
      addMarkIconToMap(mCurrentRmgpsData);
   }

   private void addMarkIconToMap(RMGPSData RMGPSData) {
      // Skips when the map is not ready or there is no data or point. The point is converted with
      // transBdGps and replaces the object's point, the vehicle name is set to devName, and icon
      // type is 2 for an alarm and 1 otherwise. The marker is then added, the map-status listener
      // set, the detail window updated and the map centred at maximum zoom minus 7.
      if (mBaseInfoMap == null || RMGPSData == null) {
         return;
      }

      if (RMGPSData.mRMGPSPoint != null) {
         LogUtils.INSTANCE.d(TAG, RMGPSData.toString());
         RMGPSPoint RMGPSPoint = mMapDealUtils.transBdGps(RMGPSData.mRMGPSPoint.latitude, RMGPSData.mRMGPSPoint.longitude);
         RMGPSData.mVehicleName = devName;
         int gpsType = RMGPSData.isHasAlarm ? 2 : 1;
         final View bitView = MapUtils.getBitMap(this, RMGPSData.mVehicleName, RMGPSData.course, gpsType);
         if (bitView == null) {
            LogUtils.INSTANCE.d(TAG, "bitView created null ");
            return;
         }
         RMGPSData.mRMGPSPoint = new RMGPSPoint(RMGPSPoint.latitude, RMGPSPoint.longitude);
         mBaseInfoMap.addMarkIconToMap(bitView, RMGPSData, false);
         mRmMapView.setOnMapStatusChangeListener(this);

         updateDetailPwn(RMGPSData);
         mBaseInfoMap.setMapCenter(RMGPSPoint.latitude, RMGPSPoint.longitude, mBaseInfoMap.getMaxZoomLevel() - 7);
      }
   }

   private void updateDetailPwn(RMGPSData RMGPSData) {
      // Does nothing until the detail window exists.
      if (null == mMapDetailWindow) {
         return;
      }
      mMapDetailWindow.updateMapDetailView(RMGPSData);
      mMapDetailWindow.updateInfoWindow(RMGPSData);
   }

   @Override
   public int bindLayout() {
      return R.layout.activity_real_video;
   }

}
