/*
 * Runs a live-video screen for one connected device: it hosts a FragmentVideoView, builds a row of
 * per-channel checkboxes, and handles mute, two-way talk, snapshots, the three-or-four-per-page
 * layout switch, aspect ratio and screen rotation. Channel state comes from a
 * ConnectedCarInfoEntity, taken from saved state or intent extras. getChannelInfo copies its
 * selected-channel bitmask, channel count and visible-channel bits into fields, and
 * setChannelViewsStatus turns them into checkboxes and entries in mVideoStatusMap. The bitmask is
 * the shared state: each change is written back to the entity, and the fragment is told to switch
 * streams. A one-second timer closes all video after a configured idle period and hides landscape
 * controls after 15 seconds without a touch. Leaving goes through the fragment's close-all step,
 * and the CloseAllVideoCompleted event finishes the activity.
 */
package com.symetia.ceibaii.real.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.CeibaiiApp;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.common.Account;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.listener.IndicatorViewPager;
import com.symetia.ceibaii.listener.OnMyVideoPageChangeListener;
import com.symetia.ceibaii.listener.OnVideoFrameChangedListener;
import com.symetia.ceibaii.utils.WelvorixUtils;
import com.symetia.ceibaii.utils.DateUtils;
import com.symetia.ceibaii.utils.DensityUtil;
import com.symetia.ceibaii.utils.GlobalDataUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.PermissionsChecker;
import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.ceibaii.version.VersionHolder;
import com.symetia.ceibaii.video.base.VideoActivity;
import com.symetia.ceibaii.view.AspectRadioPopWnd;
import com.symetia.ceibaii.view.CapturePopWindow;
import com.symetia.ceibaii.view.ChannelHorizontalScrollView;
import com.symetia.ceibaii.view.FloatingWindow;
import com.symetia.ceibaii.view.VideoSurfaceView;
import com.symetia.netdevice.devtype.STTalkVoiceSource;
import com.symetia.rmmapdemo.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with the fragment as its frame-change, page-change and indicator listener in
 * addVideoFragment. It also receives permission results for both RECORD_AUDIO and
 * WRITE_EXTERNAL_STORAGE.
 */
public class RealVideoActivityCons extends VideoActivity implements
        OnVideoFrameChangedListener, OnMyVideoPageChangeListener,
        View.OnTouchListener, AspectRadioPopWnd.OnAspectRadioClickListener,
        IndicatorViewPager, VideoSurfaceView.OnMyVideoSingleTapListener, PermissionsChecker.PermissionCheckListener {
    /**
     * Page indicator: addDotViews fills it from the page count of the current frame type, and
     * onPageScrolled checks the child at the scrolled position.
     */
    @BindView(R.id.rg_realvideo_tips)
    RadioGroup dotsRg;
    @BindView(R.id.video_channelcount_contianer)
    LinearLayout mChanneCountlLinearLayout;
    /**
     * Landscape top bar; invisibleTopView hides it after idle time and setLandViewVisibility
     * toggles it on a single tap.
     */
    @BindView(R.id.group_top_view)
    View mTopGroupView;
    @BindView(R.id.header_left_iv)
    ImageView mBackImageView;
    @BindView(R.id.header_right_iv)
    ImageView mVideoScaleImageView;
    @BindView(R.id.video_map_icon_cons)
    ImageView mMapControlIv;
    @BindView(R.id.header_left_iv_land)
    ImageView mBackLandView;
    @BindView(R.id.video_mute_icon_cons)
    ImageView mVoiceControlIv;
    @BindView(R.id.video_open_channel_icon_cons)
    ImageView mOpenChannelView;
    @BindView(R.id.video_snapshot_icon_cons)
    ImageView mSnapshotImageView;
    /**
     * Root whose constraints are rewritten on every rotation by changeToLandscape and
     * changeToPortrait.
     */
    @BindView(R.id.parent_layout)
    ConstraintLayout mParentLayout;
    @BindView(R.id.video_talk_icon_cons)
    CheckBox mTalkControlCb;
    @BindView(R.id.video_checkbox_linearlayout_cons)
    View mVideoChannelView;
    @BindView(R.id.video_open_all_icon_cons)
    ImageView mOpenAllChannelsIv;
    @BindView(R.id.video_videochannelhorizontalscrollview)
    ChannelHorizontalScrollView mVideoChannelsHsv;
    @BindView(R.id.real_video_headerview_cons)
    View mVideoPortHeaderView;
    @BindView(R.id.video_fullscreen_icon_cons)
    ImageView mFullScreenIv;
    @BindView(R.id.progress_view)
    View mProgressView;

    /**
     * Created and replaced by addVideoFragment, which init runs. onResume, onPause, talk,
     * openAllVideo and backPrevious call it without a null check, so they depend on init having
     * run.
     */
    private FragmentVideoView mFragmentVideoView;

    /**
     * Subscription from startTimer; disposed in onDestroy.
     */
    private Disposable mStartTimerDisposable;

    /**
     * Built lazily on the first talk and reused afterwards; dismissFloatingWindow does nothing
     * while it is null.
     */
    private FloatingWindow floatingWindow;
    private String devName;

    /**
     * Current snapshot task; captureImageTask disposes the previous one before starting another,
     * and onDestroy disposes it too.
     */
    private Disposable captureImageTaskDisposable;

    /**
     * Read from preferences in doBusiness; zero turns auto-close off in judgeCloseVideoTime.
     */
    private int mAutoCloseVideoTime; // 自动关闭视频时间（分钟）
    /**
     * Recomputed by setOpenAllChannelsIvBg; openAllVideo reads the value from before the click to
     * decide between closing all channels and opening all of them.
     */
    private boolean isAllOpen = true;

    /**
     * In landscape, the top controls hide once 15000 ms pass without a touch.
     */
    private static final long CLOSE_VIEW_TIME = 15 * 1000;
    /**
     * Time of the last touch, used by invisibleTopView; dispatchTouchEvent and onAspectRadioClick
     * reset it.
     */
    private long mCurrentClickTime = System.currentTimeMillis();

    /**
     * Start of the idle period that auto-close measures. Touches, aspect changes and each
     * auto-close reset it.
     */
    private long mPlayVideoTime = System.currentTimeMillis();
    /**
     * Saved under IS_MUTE in onSaveInstanceState and restored in init; backPrevious resets it to
     * false.
     */
    private boolean isMute = false;
    private final VideoUtils mVideoUtils = VideoUtils.getInstance();

    private static final String TAG = RealVideoActivityCons.class.getSimpleName();
    private static final String CURRENT_COUNT = "CurrentCount";
    private static final String IS_MUTE = "IS_MUTE";
    /**
     * Time of the last accepted map-button click, used for a 500 ms debounce.
     */
    private long mSingleClickMapTime;

    /**
     * Shared by every channel item; each item's tag holds its zero-based channel index.
     */
    private final View.OnClickListener mChannelRelativeLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int channelIndex = (Integer) v.getTag();
            LogUtils.INSTANCE.d(TAG, "channelIndex=" + channelIndex);
            // Clicks on channels that isEnable rejects are ignored.
            if (!isEnable(channelIndex)) {
                return;
            }
            // Closing waits 300 ms and opening waits 350 ms. Opening also posts ShowVideoDialog
            // right away, and both paths post it again when the timer fires.
            long delay = 300;
            boolean isChecked = mChannelCbs[channelIndex].isChecked();
            ChannelInfo info = new ChannelInfo();
            info.setChannel(channelIndex);
            if (!isChecked) {
                // Turns this channel's bit on. Example: bits 1 (channel 0) and a click on
                // unchecked channel 2 gives 1 | 4 = 5.
                mSelectedChannelBits = mSelectedChannelBits | (1 << channelIndex);
                info.setPlay(true);
                delay = 350;
                EventBus.getDefault().post(new MsgEvent.ShowVideoDialog());
            } else {
                // Turns this channel's bit off. Example: bits 5 and a click on checked channel 2
                // gives 5 & ~4 = 1.
                mSelectedChannelBits = mSelectedChannelBits & ~(1 << channelIndex);
                info.setPlay(false);
            }
            // Runs on the main thread after the delay. It stores the new bitmask in the entity,
            // reloads the fields from the entity, rebuilds the checkbox row without re-inflating,
            // and passes the full channel list to the fragment.
            Observable.timer(delay, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        EventBus.getDefault().post(new MsgEvent.ShowVideoDialog());
                        LogUtils.INSTANCE.d(TAG, "mChannel = " + mSelectedChannelBits);
                        mConnectedCarInfoEntity.setSelectedChannelBits(mSelectedChannelBits);
                        // Re-reads the bitmask just stored, together with the count and visible
                        // bits, so the rebuilt row matches the entity.
                        getChannelInfo();
                        showChannelLayout(false);
                        if (mFragmentVideoView == null) {
                            return;
                        }
                        List<ChannelInfo> channelInfoList = mVideoUtils.getAllChannels(mVideoStatusMap);
                        LogUtils.INSTANCE.d(TAG, channelInfoList.toString());
                        mFragmentVideoView.switchChannelPlay(channelIndex, mSelectedChannelBits, channelInfoList);
                    });
        }
    };

    /**
     * Emits at once and then every second on the main thread, so the idle checks have one-second
     * resolution.
     */
    private void startTimer() {
        mStartTimerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> judgeCloseVideoTime());
    }

    /**
     * Auto-close needs a non-zero minute setting, an entity and at least one selected bit.
     * Example: 5 minutes gives 300000 ms, so once 300 s pass without a touch all channels are
     * cleared and AutoClosePreVideo is posted. The landscape hide check runs on every tick either
     * way.
     */
    private void judgeCloseVideoTime() {
        if (mAutoCloseVideoTime != 0 && mConnectedCarInfoEntity != null) {
            if (mSelectedChannelBits > 0) {
                long currentTimeMillis = System.currentTimeMillis();
                // The product is computed in int and then widened; 10 minutes gives 600000 ms.
                long closeTime = mAutoCloseVideoTime * 60 * 1000;
                if (currentTimeMillis - mPlayVideoTime >= closeTime) {
                    mSelectedChannelBits = 0;
                    mConnectedCarInfoEntity.setSelectedChannelBits(mSelectedChannelBits);
                    // Unchecks every box, because the entity now holds 0.
                    setVideoChannelStatus(false);
                    if (mFragmentVideoView != null) {
                        mFragmentVideoView.closeAllVideoTask(false);
                    }
                    // Restarts the idle clock so the next auto-close is counted from now rather
                    // than firing on every tick.
                    mPlayVideoTime = System.currentTimeMillis();
                    EventBus.getDefault().post(new MsgEvent.AutoClosePreVideo());
                }
            }
        }
        // In portrait the top controls are never auto-hidden.
        if (VideoUtils.isPortrait(this)) {
            return;
        }
        invisibleTopView();
    }

    /**
     * Returns until 15 s have passed since the last touch. After that, each timer tick hides the
     * top bar and the open-channel button, posting the change 10 ms later.
     */
    private void invisibleTopView() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - mCurrentClickTime < CLOSE_VIEW_TIME) {
            return;
        }
        mTopGroupView.postDelayed(() -> {
            mTopGroupView.setVisibility(View.GONE);
            mOpenChannelView.setVisibility(View.GONE);
        }, 10);
    }

    /**
     * init posts this before the fragment is added.
     */
    private void sendCloseDialogEvent() {
        EventBus.getDefault().post(new MsgEvent.HideMainDialog());
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_real_video_cons;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View... views) {
        super.initViews(savedInstanceState, views);
        LogUtils.INSTANCE.d(TAG, "initViews(Bundle savedInstanceState, View... views)");
        init(savedInstanceState);
        mMapControlIv.setVisibility(VersionHolder.INSTANCE.getTab().isOldVersion() ? View.GONE : View.VISIBLE);
        if (mVideoScaleImageView != null) {
            mVideoScaleImageView.setVisibility(!VersionHolder.INSTANCE.getTab().isOldVersion() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        super.doBusiness(mContext);
        mAutoCloseVideoTime = SharedPreferencesUtil.getInstance().getPreviewCloseVideoTime();
        float sBottomHeight = getResources().getDimension(R.dimen.video_bottom_height);
        GlobalDataUtils.sBottomHeight = (int) (sBottomHeight / 2f);
        LogUtils.INSTANCE.d(TAG, "GlobalDataUtils.sBottomHeight is " + GlobalDataUtils.sBottomHeight);
    }

    /**
     * The arrays are sized by mChannelCount, so this must run after getChannelInfo, or after the
     * four-channel default, has set the count. Any later channel index at or above that size would
     * throw.
     */
    private void initViews() {
        mVideoChannelsHsvWidth = (int) (getResources().getDimension(R.dimen.video_channel_select_width));
        mVideoChannelsHsv.setPagesScrollParms(mVideoChannelsHsvWidth, mChannelCount);

        mChannelRlyts = new RelativeLayout[mChannelCount];
        mChannelCbs = new CheckBox[mChannelCount];
        mChannelTvs = new TextView[mChannelCount];

        mChannelLandRlyts = new RelativeLayout[mChannelCount];
        mChannelLandCbs = new CheckBox[mChannelCount];
        mChannelLandTvs = new TextView[mChannelCount];

        FragmentManager.enableDebugLogging(true);

        mVoiceControlIv.setBackgroundResource(isMute ? R.drawable.video_mute_press : R.drawable.video_mute_normal);
        // The map icon shows as selected exactly when three channels are shown per page.
        mMapControlIv.setBackgroundResource(mPageChannelNum == 3 ?
                R.drawable.video_map_select : R.drawable.video_map_normal);
        mMapControlIv.setOnTouchListener(this);
    }

    /**
     * Order matters: the entity and channel count are resolved first, then initViews sizes the
     * arrays, then addVideoFragment fills them and the status map, and only then are the event bus
     * and timer started.
     */
    private void init(Bundle savedInstanceState) {
        // Restores playback and layout state. Bundle returns 0 or null for any key it lacks.
        if (savedInstanceState != null) {
            mCurrentSeconds = savedInstanceState.getInt("CURRENT_SECONDS");
            mCurrentSpeed = savedInstanceState.getInt("CURRENT_SPEED");
            mPageChannelNum = savedInstanceState.getInt("PAGE_CHANNEL_NUM");
            isMute = savedInstanceState.getBoolean(IS_MUTE);
            mVideoStatusMap = (Map<Integer, ChannelInfo>) savedInstanceState.getSerializable("VIDEO_STATUS_MAP");

            // An entity that is already set is kept; the bundle copy is used only when the field
            // is null.
            if (mConnectedCarInfoEntity == null) {
                mConnectedCarInfoEntity = (ConnectedCarInfoEntity) savedInstanceState.getSerializable("ConnectedCarInfoEntity");
            }
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (mConnectedCarInfoEntity == null) {
                    mConnectedCarInfoEntity = (ConnectedCarInfoEntity) bundle.getSerializable("ConnectedCarInfoEntity");
                }
            }
        }

        if (mConnectedCarInfoEntity != null) {
            getChannelInfo();
        } else {
            // With no entity, four channels are assumed so that the arrays and row can still be
            // built.
            mChannelCount = 4;
        }

        if (mConnectedCarInfoEntity != null) GlobalDataUtils.getInstance().setDeviceId(mConnectedCarInfoEntity.getId());
        initViews();

        sendCloseDialogEvent();
        addVideoFragment();

        registerEventBus();

        startTimer();
    }

    /**
     * Copies the bitmask, channel count, visible-channel bits and device name from the entity;
     * with no entity it leaves every field unchanged.
     */
    private void getChannelInfo() {
        if (mConnectedCarInfoEntity == null) {
            return;
        }
        mSelectedChannelBits = mConnectedCarInfoEntity.getSelectedChannelBits();
        mChannelCount = mConnectedCarInfoEntity.getChannelCount();
        mVisibleChannelBits = mConnectedCarInfoEntity.getVisibleChannels();

        devName = mConnectedCarInfoEntity.getName();
    }

    /**
     * Inflates one portrait channel item, tags it with its index for the shared listener, and
     * labels it one-based, so index 0 shows "1".
     */
    private void initChannelCountLinearLayout(int i) {
        mChannelRlyts[i] = (RelativeLayout) getLayoutInflater().inflate(R.layout.video_channel_item, null);
        mChannelRlyts[i].setOnClickListener(mChannelRelativeLayoutOnClickListener);
        mChannelRlyts[i].setTag(i);
        mChannelCbs[i] = mChannelRlyts[i].findViewById(R.id.video_channel_cb);
        mChannelCbs[i].setEnabled(true);
        mChannelTvs[i] = mChannelRlyts[i].findViewById(R.id.video_channel_tv);
        mChannelTvs[i].setText(String.valueOf(i + 1));
    }

    /**
     * Landscape counterpart of the method above, filling the Land arrays.
     */
    private void initChannelCountLandLinearLayout(int i) {
        mChannelLandRlyts[i] = (RelativeLayout) getLayoutInflater().inflate(R.layout.video_channel_item, null);
        mChannelLandRlyts[i].setOnClickListener(mChannelRelativeLayoutOnClickListener);
        mChannelLandRlyts[i].setTag(i);
        mChannelLandCbs[i] = mChannelLandRlyts[i].findViewById(R.id.video_channel_cb);
        mChannelLandCbs[i].setEnabled(true);
        mChannelLandTvs[i] = mChannelLandRlyts[i].findViewById(R.id.video_channel_tv);
        mChannelLandTvs[i].setText(String.valueOf(i + 1));
    }

    /**
     * Greys out channel i, records time -1 for it in the status map, and appends its item to the
     * row.
     */
    private void setDisableChannel(int i, ChannelInfo info) {
        mChannelCbs[i].setBackgroundResource(R.drawable.bottom_chanell_disable);
        mChannelCbs[i].setEnabled(false);
        info.setTime(-1);
        mVideoStatusMap.put(i, info);
        mChanneCountlLinearLayout.addView(mChannelRlyts[i]);
    }

    /**
     * Keeps an existing start time where it can. If the map entry is playing, it is left
     * untouched. If it exists but is stopped, its stored time is used, or the current time when
     * that stored time is 0. A channel with no entry starts now.
     */
    private void setSelectedChannel(int i, ChannelInfo info, ChannelInfo map) {
        if (null != map) {
            if (!map.isPlay()) {
                long startTime = (map.getTime() == 0 ? System.currentTimeMillis() : map.getTime());
                info.setTime(startTime);
                mVideoStatusMap.put(i, info);
            }
        } else {
            info.setTime(System.currentTimeMillis());
            mVideoStatusMap.put(i, info);
        }
        setOpenAllChannelsIvBg();
    }

    /**
     * Carries the previous entry's time over to the new, stopped entry; with no previous entry the
     * new one keeps its default time.
     */
    private void setNotSelectedChannel(int i, ChannelInfo info, ChannelInfo map) {
        if (null != map) {
            info.setTime(map.getTime());
        }
        mVideoStatusMap.put(i, info);
    }

    /**
     * Clears the row and rebuilds it. Only channels accepted by isEnable are checked from
     * isSelected, stored in the status map and re-added. With init false it reuses the items
     * inflated by an earlier init true pass.
     */
    private void setChannelViewsStatus(boolean init) {
        mChanneCountlLinearLayout.removeAllViews();
        for (int i = 0; i < mChannelCount; i++) {
            if (init) {
                initChannelCountLinearLayout(i);
            }
            ChannelInfo info = new ChannelInfo();
            info.setChannel(i);
            ChannelInfo map = mVideoStatusMap.get(i);

            if (isEnable(i)) {
                boolean isSelected = isSelected(i);
                info.setPlay(isSelected);
                mChannelCbs[i].setChecked(isSelected);
                if (isSelected) {
                    setSelectedChannel(i, info, map);
                } else {
                    setNotSelectedChannel(i, info, map);
                }
                mChanneCountlLinearLayout.addView(mChannelRlyts[i]);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mPlayVideoTime = System.currentTimeMillis();
        mCurrentClickTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True unless some enabled channel with a checkbox is unchecked; checkboxes that are null are
     * skipped, and zero channels gives true.
     */
    private void setOpenAllChannelsIvBg() {
        isAllOpen = true;
        for (int i = 0; i < mChannelCount; i++) {
            if (mChannelCbs[i] != null) {
                if (!mChannelCbs[i].isChecked() && isEnable(i)) {
                    isAllOpen = false;
                    break;
                }
            }
        }
        mOpenAllChannelsIv.setBackgroundResource(isAllOpen ?
                R.drawable.video_allopen_press : R.drawable.video_allopen_normal);
    }

    @Override
    public void onVideoFrameChangedListener(int i, VideoFrameType videoFrameType) {
        LogUtils.INSTANCE.d(TAG, "frameType=" + videoFrameType.get() + "  channel=" + i);
        addDotViews(dotsRg, getPageNum(videoFrameType));
        mCeibaiiApp.setVideoFrameType(videoFrameType);
        GlobalDataUtils.getInstance().setCurrentChannel(i);
    }

    /**
     * Writes the bitmask back to the entity before the timer and capture subscriptions are
     * disposed.
     */
    @Override
    protected void onDestroy() {
        if (null != mConnectedCarInfoEntity) {
            mConnectedCarInfoEntity.setSelectedChannelBits(this.mSelectedChannelBits);
        }

        dispose(mStartTimerDisposable);
        dispose(captureImageTaskDisposable);
        super.onDestroy();
    }

    @Override
    public void onMyVideoPageChange(VideoFrameType videoFrameType, int channel, int page) {
        mCeibaiiApp.setVideoFrameType(videoFrameType);
        GlobalDataUtils.getInstance().setCurrentChannel(channel);
    }

    /**
     * Reloads from the entity, rebuilds the row, and refreshes the open-all icon.
     */
    private void showChannelLayout(boolean init) {
        getChannelInfo();
        setChannelViewsStatus(init);
        setOpenAllChannelsIvBg();
    }

    /**
     * With no entity it only unchecks each box; otherwise it reloads the bitmask and rebuilds the
     * row.
     */
    private void setVideoChannelStatus(boolean init) {
        if (mConnectedCarInfoEntity == null) {
            for (int i = 0; i < mChannelCount; i++) {
                mChannelCbs[i].setChecked(false);
            }
        } else {
            mSelectedChannelBits = mConnectedCarInfoEntity.getSelectedChannelBits();
            setChannelViewsStatus(init);
        }
        setOpenAllChannelsIvBg();
    }

    /**
     * Removes any old fragment and re-inflates the channel row with init true. It then builds an
     * Account from the name, the channel count, the status map size, the bits, the current
     * channel, the visible bits and the frame type, creates a new fragment, and wires this
     * activity in as its listeners.
     */
    private void addVideoFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        if (this.mFragmentVideoView != null) {
            fragmentTransaction.remove(this.mFragmentVideoView);
        }

        // Must come before the Account is built so that the bitmask and status map are up to date.
        showChannelLayout(true);
        Account account = new Account(devName, mChannelCount, mVideoStatusMap.size(),
                mSelectedChannelBits, GlobalDataUtils.getInstance().getCurrentChannel(), mVisibleChannelBits,
                mCeibaiiApp.getVideoFrameType().get());

        List<ChannelInfo> channelInfoList = mVideoUtils.getAllChannels(mVideoStatusMap);
        this.mFragmentVideoView = FragmentVideoView.getInstance(account, mPageChannelNum,
                channelInfoList, isMute);
        this.mFragmentVideoView.setOnVideoFrameChangedListener(this);
        this.mFragmentVideoView.setOnVideoPageChangeListener(this);
        this.mFragmentVideoView.setIndicatorViewPager(this);
        mFragmentVideoView.setParentActivity(this);
        addDotViews(dotsRg, getPageNum(mCeibaiiApp.getVideoFrameType()));
        fragmentTransaction.replace(R.id.video_container_cons, mFragmentVideoView, "fragmentvideo");
        // commitAllowingStateLoss lets the commit proceed even after state is saved;
        // executePendingTransactions applies it now, so the fragment is attached before this
        // returns.
        fragmentTransaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.INSTANCE.d(TAG, "onResume()");
        if (mTalkControlCb.isChecked()) {
            return;
        }

        mFragmentVideoView.setMute(isMute);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTalkControlCb.isChecked()) {
            dismissFloatingWindow();
            closeTalk();
        }
        mTalkControlCb.setChecked(false);
        mFragmentVideoView.setMute(true);

        LogUtils.INSTANCE.d(TAG, "onPause");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeAllVideoTask();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (dotsRg.getChildAt(position) == null) {
            return;
        }

        ((RadioButton) dotsRg.getChildAt(position)).setChecked(true);
    }

    @Override
    public void setIndicatorViewPager(ViewPager vp) {
        dotsRg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAspectRadioClick(int windowType) {
        mPlayVideoTime = System.currentTimeMillis();
        mCurrentClickTime = System.currentTimeMillis();
        SharedPreferencesUtil.getInstance().setVideoScale(windowType);
        mFragmentVideoView.onMyChangeVideoSize(-1, windowType, 0.0f);
    }

    @OnClick(R.id.video_left_icon)
    public void videoLeft(View view) {
        mVideoChannelsHsv.onScrollPages(1);
    }

    @OnClick(R.id.video_right_icon)
    public void videoRight(View view) {
        mVideoChannelsHsv.onScrollPages(2);
    }

    @OnClick({R.id.header_left_iv})
    public void backPrevious(View view) {
        closeAllVideoTask();
    }

    @OnClick({R.id.header_left_iv_land})
    public void backPortrait(View view) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @OnClick({R.id.header_right_iv})
    public void videoMore(View view) {
        showAspectRadioPopWnd(mVideoScaleImageView);
    }

    @OnClick(R.id.video_map_icon_cons)
    public void realVideoMap(View view) {
        if (System.currentTimeMillis() - mSingleClickMapTime < 500) return;
        mSingleClickMapTime = System.currentTimeMillis();
        boolean isPageNum = mPageChannelNum == 3;
        if (isPageNum) {
            mPageChannelNum = 4;
        } else {
            mPageChannelNum = 3;
        }
        isPageNum = mPageChannelNum == 3;
        mMapControlIv.setBackgroundResource(isPageNum ? R.drawable.video_map_select : R.drawable.video_map_normal);

        if (!isPageNum) {
            GlobalDataUtils.getInstance().setEnlargeMap(false);
        }

        if (mFragmentVideoView == null) {
            return;
        }
        showChannelLayout(false);
        addVideoFragment();
    }

    @OnClick(R.id.video_talk_icon_cons)
    public void talk(View view) {
        if (mTalkControlCb.isChecked()) {
            startOpenTalk();
        } else {
            mVoiceControlIv.setEnabled(true);
            mFragmentVideoView.setMute(isMute);
            dismissFloatingWindow();
            closeTalk();
        }
    }

    private void startOpenTalk() {
        // On a grant permissionAccess opens talk; on a denial only a log line is written.
        mPermissionsChecker.doCheck(this, Manifest.permission.RECORD_AUDIO, this);
    }

    /**
     * Mutes playback first, then opens talk on an IO thread. Which openTalk overload is used
     * depends on isCb3Server; the result is discarded.
     */
    private void openTalk() {
        mFragmentVideoView.setMute(true);
        Observable.fromCallable(() -> {
            if (ServerUtils.getInstance().isCb3Server()) {
                return IBaseBiz.mNetDevice.openTalk(false, 1L, STTalkVoiceSource.VOICE_SOURCE_MIC);
            } else {
                return IBaseBiz.mNetDevice.openTalk(false);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Runs closeTalk on an IO thread without observing the result.
     */
    private void closeTalk() {
        Observable.fromCallable(IBaseBiz.mNetDevice::closeTalk)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Built once, as a square one sixth of the shorter screen side. Example: 1080x2340 gives 180
     * px.
     */
    private void showFloatingWindow() {
        if (floatingWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.talk_float_window, null);

            int width = WelvorixUtils.getScreenWidth(this);
            int height = WelvorixUtils.getScreenHeight(this);
            int mSize = (int) (((height > width) ? width : height) / 6f);

            floatingWindow = new FloatingWindow(view, mSize, mSize);
        }
        floatingWindow.show();
    }

    private void dismissFloatingWindow() {
        if (floatingWindow == null) return;
        floatingWindow.close();
    }

    @OnClick({R.id.video_open_all_icon_cons})
    public void openAllVideo(View view) {
        getChannelInfo();
        mSelectedChannelBits = 0;
        // Set from the old isAllOpen value; setVideoChannelStatus recomputes it afterwards.
        mOpenAllChannelsIv.setBackgroundResource(isAllOpen ?
                R.drawable.video_allopen_press : R.drawable.video_allopen_normal);

        if (!isAllOpen) {
            countSelectedChannelBits();
        }
        mConnectedCarInfoEntity.setSelectedChannelBits(mSelectedChannelBits);
        setVideoChannelStatus(false);
        mFragmentVideoView.controlAllVideo(mSelectedChannelBits, false);
    }

    /**
     * Since openAllVideo starts from 0, adding each 1 << i works like OR. Example: with enabled
     * channels 0 and 2 the result is 5.
     */
    private void countSelectedChannelBits() {
        for (int i = 0; i < mChannelCount; i++) {
            if (isEnable(i)) {
                mSelectedChannelBits += 1 << i;
            }
        }
    }

    @OnClick({R.id.video_snapshot_icon_cons})
    public void snapShot(View view) {
        mPermissionsChecker.doCheck(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
    }

    /**
     * Saves into a per-day snapshot folder under the app's base path and app name; the folder is
     * created again in captureImageTask.
     */
    private void capture() {
        if (mFragmentVideoView == null) return;
        String appname = getResources().getString(R.string.app_name);
        String path = WelvorixUtils.getFileBasePath(this) + "/" + appname.trim() + "/snapshot/"
                + DateUtils.formatDate2yyyyMMdd(new Date()) + "/";
        FileUtils.createDirs(path);
        captureImageTask(path);
    }

    @OnClick({R.id.video_open_channel_icon_cons})
    public void openChannel(View view) {
        Animation rightIn = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_in);
        Animation rightOut = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_out);

        if (mVideoChannelView.getVisibility() == View.INVISIBLE) {
            setAnimation(rightIn, View.VISIBLE, mVideoChannelView, mOpenChannelView);
        } else {
            setAnimation(rightOut, View.INVISIBLE, mVideoChannelView, mOpenChannelView);
        }
    }

    @OnClick(R.id.video_mute_icon_cons)
    public void videoMute(View view) {
        if (mFragmentVideoView == null) {
            return;
        }
        isMute = !isMute;
        mFragmentVideoView.setMute(isMute);
        mVoiceControlIv.setBackgroundResource(isMute ? R.drawable.video_mute_press : R.drawable.video_mute_normal);
    }

    @OnClick({R.id.video_fullscreen_icon_cons})
    public void fullScreen(View view) {
        LogUtils.INSTANCE.d(TAG, "fullScreen start");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onMyVideoSingleTap(int channel) {
        super.onMyVideoSingleTap(channel);
        LogUtils.INSTANCE.d(TAG, "channel is " + channel);
        setLandViewVisibility();
    }

    /**
     * Ignored in portrait. It flips the top bar and gives the open-channel button the same
     * visibility, posting the change after 10 ms.
     */
    private void setLandViewVisibility() {
        if (VideoUtils.isPortrait(mCeibaiiApp)) {
            return;
        }

        mTopGroupView.postDelayed(() -> {
            mTopGroupView.setVisibility((mTopGroupView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
            mOpenChannelView.setVisibility(mTopGroupView.getVisibility());
        }, 10);
    }


    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePointStatus(MsgEvent.UpdatePointStatus event) {
        boolean isShow = event.isShow();
        dotsRg.post(() -> dotsRg.setVisibility(isShow ? View.VISIBLE : View.GONE));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoViewStatus(MsgEvent.UpdateVideoViewStatus event) {
        if (!mSnapshotImageView.isEnabled()) {
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> mSnapshotImageView.setEnabled(true));
        }

        mMapControlIv.post(() -> mMapControlIv.setEnabled(true));
    }

    /**
     * Shows the progress view and asks the fragment to close every stream; completion arrives as
     * CloseAllVideoCompleted.
     */
    private void closeAllVideoTask() {
        EventBus.getDefault().post(new MsgEvent.ShowVideoDialog());
        mFragmentVideoView.closeAllVideoTask(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeAllVideoCompleted(MsgEvent.CloseAllVideoCompleted event) {
        backPrevious();
    }

    /**
     * Hides the progress view, resets the shared channel and map globals and the frame type, and
     * recycles the fragment. It then closes talk on an IO thread if the talk box is checked, and
     * calls finish after that.
     */
    private void backPrevious() {
        EventBus.getDefault().post(new MsgEvent.HideVideoDialog());

        GlobalDataUtils.getInstance().setCurrentChannel(0);
        GlobalDataUtils.getInstance().setFocusChannel(0);
        GlobalDataUtils.getInstance().setIsOpenStreamTag(null);
        GlobalDataUtils.getInstance().setEnlargeMap(false);

        CeibaiiApp.newInstance().setVideoFrameType(VideoFrameType.GROUP);

        mPageChannelNum = 4;
        isMute = false;
        mFragmentVideoView.recycle();

        Observable.fromCallable(() -> {
            if (mTalkControlCb.isChecked()) {
                IBaseBiz.mNetDevice.closeTalk();
            }
            return 0;
        })
                .subscribeOn(Schedulers.io())
                .subscribe(integer -> finish());
    }

    /**
     * Shows progress and replaces any earlier task. captureImage runs on a new thread, and its
     * result string goes to a CapturePopWindow on the main thread before progress is hidden.
     */
    private void captureImageTask(String path) {
        EventBus.getDefault().post(new MsgEvent.ShowVideoDialog());

        FileUtils.createDirs(path);

        dispose(captureImageTaskDisposable);

        captureImageTaskDisposable = Observable.fromCallable(() -> mFragmentVideoView.captureImage(path))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    LogUtils.INSTANCE.d(TAG, "capture onPostExecute");
                    new CapturePopWindow(RealVideoActivityCons.this, s);
                    EventBus.getDefault().post(new MsgEvent.HideVideoDialog());
                });
    }

    @Override
    public void showFragmentProgressBarDialog(MsgEvent.ShowVideoDialog event) {
        super.showFragmentProgressBarDialog(event);
        if (mProgressView.getVisibility() == View.VISIBLE) return;
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissFragmentProgressBarDialog(MsgEvent.HideVideoDialog event) {
        super.dismissFragmentProgressBarDialog(event);
        if (mProgressView.getVisibility() == View.GONE) return;
        mProgressView.setVisibility(View.GONE);
    }

    @Override
    public void permissionAccess(String per) {
        LogUtils.INSTANCE.d(TAG, "capture permissionAccess");
        if (per.equals(Manifest.permission.RECORD_AUDIO)) {
            mVoiceControlIv.setEnabled(false);
            showFloatingWindow();
            openTalk();
        } else {
            capture();
        }
    }

    @Override
    public void permissionDenied() {
        LogUtils.INSTANCE.d(TAG, "permissionDenied");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_MUTE, isMute);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeToPortrait();
        } else if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED ||
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeToLandscape();
        }
    }

    /**
     * Starts from the current constraints. The video container and R.id.view span the full height.
     * Mute, snapshot, map, talk and open-channel form a vertical chain down the right edge, each
     * aligned by its end to the view below, with open-channel 20dp from the end. Open-all sits
     * bottom-left, with the channel strip between it and open-channel.
     */
    private void changeToLandscape() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mParentLayout);

        constraintSet.clear(R.id.video_container_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_container_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_container_cons, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.video_container_cons, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.clear(R.id.view, ConstraintSet.TOP);
        constraintSet.clear(R.id.view, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.connect(mOpenChannelView.getId(), ConstraintSet.BOTTOM, mParentLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mOpenChannelView.getId(), ConstraintSet.TOP, mTalkControlCb.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mOpenChannelView.getId(), ConstraintSet.END, mParentLayout.getId(), ConstraintSet.END,
                DensityUtil.dip2px(this, 20));

        constraintSet.clear(mOpenAllChannelsIv.getId(), ConstraintSet.END);
        constraintSet.clear(mOpenAllChannelsIv.getId(), ConstraintSet.TOP);
        constraintSet.clear(mOpenAllChannelsIv.getId(), ConstraintSet.BOTTOM);
        constraintSet.clear(mOpenAllChannelsIv.getId(), ConstraintSet.START);
        constraintSet.connect(mOpenAllChannelsIv.getId(), ConstraintSet.START, mParentLayout.getId(),
                ConstraintSet.START, DensityUtil.dip2px(this, 20));
        constraintSet.connect(mOpenAllChannelsIv.getId(), ConstraintSet.BOTTOM, mOpenChannelView.getId(),
                ConstraintSet.BOTTOM);
        constraintSet.connect(mOpenAllChannelsIv.getId(), ConstraintSet.TOP, mOpenChannelView.getId(),
                ConstraintSet.TOP);


        constraintSet.clear(mTalkControlCb.getId(), ConstraintSet.START);
        constraintSet.connect(mTalkControlCb.getId(), ConstraintSet.TOP, mMapControlIv.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mTalkControlCb.getId(), ConstraintSet.BOTTOM, mOpenChannelView.getId(), ConstraintSet.TOP);
        constraintSet.connect(mTalkControlCb.getId(), ConstraintSet.END, mOpenChannelView.getId(),
                ConstraintSet.END);

        constraintSet.clear(mMapControlIv.getId(), ConstraintSet.START);
        constraintSet.connect(mMapControlIv.getId(), ConstraintSet.TOP, mSnapshotImageView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mMapControlIv.getId(), ConstraintSet.BOTTOM, mTalkControlCb.getId(), ConstraintSet.TOP);
        constraintSet.connect(mMapControlIv.getId(), ConstraintSet.END, mTalkControlCb.getId(), ConstraintSet.END);

        constraintSet.clear(mSnapshotImageView.getId(), ConstraintSet.START);
        constraintSet.connect(mSnapshotImageView.getId(), ConstraintSet.TOP, mVoiceControlIv.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mSnapshotImageView.getId(), ConstraintSet.BOTTOM, mMapControlIv.getId(), ConstraintSet.TOP);
        constraintSet.connect(mSnapshotImageView.getId(), ConstraintSet.END, mMapControlIv.getId(), ConstraintSet.END);

        constraintSet.clear(mVoiceControlIv.getId(), ConstraintSet.START);
        constraintSet.clear(mVoiceControlIv.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mVoiceControlIv.getId(), ConstraintSet.TOP, mParentLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(mVoiceControlIv.getId(), ConstraintSet.BOTTOM, mSnapshotImageView.getId(), ConstraintSet.TOP);
        constraintSet.connect(mVoiceControlIv.getId(), ConstraintSet.END, mSnapshotImageView.getId(), ConstraintSet.END);

        constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.START);
        constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.TOP, mOpenAllChannelsIv.getId(), ConstraintSet.TOP);
        constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.BOTTOM, mOpenAllChannelsIv.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.START, mOpenAllChannelsIv.getId(), ConstraintSet.END,
                DensityUtil.dip2px(this, 20));
        constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.END, mOpenChannelView.getId(), ConstraintSet.START,
                DensityUtil.dip2px(this, 20));

        constraintSet.clear(R.id.horizontalScrollView_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.horizontalScrollView_cons, ConstraintSet.BOTTOM, mParentLayout.getId(),
                ConstraintSet.BOTTOM);

        constraintSet.applyTo(mParentLayout);

        // Raises the overlay controls above the video container; each later call ends up on top.
        mOpenAllChannelsIv.bringToFront();
        mTalkControlCb.bringToFront();
        mMapControlIv.bringToFront();
        mSnapshotImageView.bringToFront();
        mVoiceControlIv.bringToFront();

        // The strip starts hidden in landscape until openChannel shows it.
        mVideoChannelView.setVisibility(View.INVISIBLE);
        mVideoChannelView.setBackgroundResource(R.drawable.video_channel_bg);
        mFullScreenIv.setVisibility(View.GONE);
        mVideoPortHeaderView.setVisibility(View.GONE);
        mBackLandView.setVisibility(View.VISIBLE);

        mOpenChannelView.setVisibility(View.VISIBLE);
    }

    /**
     * The video sits between the header and the channel strip with a 10dp gap. The bottom row is a
     * horizontal chain of mute, snapshot, open-all, map, talk and fullscreen, each aligned to
     * mute's top and bottom, with mute 20dp above the parent bottom. The strip spans the full
     * width 16dp above the row.
     */
    private void changeToPortrait() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mParentLayout);

        constraintSet.clear(R.id.video_container_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_container_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_container_cons, ConstraintSet.TOP, R.id.real_video_headerview_cons,
                ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_container_cons, ConstraintSet.BOTTOM, R.id.video_checkbox_linearlayout_cons,
                ConstraintSet.TOP, DensityUtil.dip2px(this, 10));

        constraintSet.clear(R.id.video_mute_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_mute_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_mute_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_mute_icon_cons, ConstraintSet.BOTTOM, mParentLayout.getId(), ConstraintSet.BOTTOM,
                DensityUtil.dip2px(this, 20));
        constraintSet.connect(R.id.video_mute_icon_cons, ConstraintSet.START, mParentLayout.getId(), ConstraintSet.START);
        constraintSet.connect(R.id.video_mute_icon_cons, ConstraintSet.END, mSnapshotImageView.getId(),
                ConstraintSet.START);

        constraintSet.clear(R.id.video_snapshot_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_snapshot_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_snapshot_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_snapshot_icon_cons, ConstraintSet.END, R.id.video_open_all_icon_cons,
                ConstraintSet.START);
        constraintSet.connect(R.id.video_snapshot_icon_cons, ConstraintSet.START, R.id.video_mute_icon_cons,
                ConstraintSet.END);
        constraintSet.connect(R.id.video_snapshot_icon_cons, ConstraintSet.BOTTOM, R.id.video_mute_icon_cons,
                ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_snapshot_icon_cons, ConstraintSet.TOP, R.id.video_mute_icon_cons,
                ConstraintSet.TOP);

        constraintSet.clear(R.id.video_open_all_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_open_all_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_open_all_icon_cons, ConstraintSet.START);
        constraintSet.connect(R.id.video_open_all_icon_cons, ConstraintSet.END, R.id.video_map_icon_cons,
                ConstraintSet.START);
        constraintSet.connect(R.id.video_open_all_icon_cons, ConstraintSet.START, R.id.video_snapshot_icon_cons,
                ConstraintSet.END);
        constraintSet.connect(R.id.video_open_all_icon_cons, ConstraintSet.BOTTOM, R.id.video_snapshot_icon_cons,
                ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_open_all_icon_cons, ConstraintSet.TOP, R.id.video_snapshot_icon_cons,
                ConstraintSet.TOP);

        constraintSet.clear(R.id.video_map_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_map_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_map_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_map_icon_cons, ConstraintSet.END, R.id.video_talk_icon_cons,
                ConstraintSet.START);
        constraintSet.connect(R.id.video_map_icon_cons, ConstraintSet.START, R.id.video_open_all_icon_cons,
                ConstraintSet.END);
        constraintSet.connect(R.id.video_map_icon_cons, ConstraintSet.BOTTOM, R.id.video_open_all_icon_cons,
                ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_map_icon_cons, ConstraintSet.TOP, R.id.video_open_all_icon_cons,
                ConstraintSet.TOP);

        constraintSet.clear(R.id.video_talk_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_talk_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_talk_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_talk_icon_cons, ConstraintSet.END, R.id.video_fullscreen_icon_cons,
                ConstraintSet.START);
        constraintSet.connect(R.id.video_talk_icon_cons, ConstraintSet.START, R.id.video_map_icon_cons,
                ConstraintSet.END);
        constraintSet.connect(R.id.video_talk_icon_cons, ConstraintSet.BOTTOM, R.id.video_map_icon_cons,
                ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_talk_icon_cons, ConstraintSet.TOP, R.id.video_map_icon_cons,
                ConstraintSet.TOP);

        constraintSet.clear(R.id.video_fullscreen_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_fullscreen_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_fullscreen_icon_cons, ConstraintSet.START);
        constraintSet.clear(R.id.video_fullscreen_icon_cons, ConstraintSet.END);
        // 0 is ConstraintSet.PARENT_ID, so fullscreen is pinned to the parent's end.
        constraintSet.connect(R.id.video_fullscreen_icon_cons, ConstraintSet.END, 0, ConstraintSet.END);
        constraintSet.connect(R.id.video_fullscreen_icon_cons, ConstraintSet.START, R.id.video_talk_icon_cons,
                ConstraintSet.END);
        constraintSet.connect(R.id.video_fullscreen_icon_cons, ConstraintSet.BOTTOM, R.id.video_talk_icon_cons,
                ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_fullscreen_icon_cons, ConstraintSet.TOP, R.id.video_talk_icon_cons,
                ConstraintSet.TOP);

        constraintSet.clear(R.id.horizontalScrollView_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.horizontalScrollView_cons, ConstraintSet.BOTTOM, mVideoChannelView.getId(),
                ConstraintSet.TOP);

        constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.START);
        constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.BOTTOM, R.id.video_mute_icon_cons,
                ConstraintSet.TOP, DensityUtil.dip2px(this, 16));

        constraintSet.applyTo(mParentLayout);

        // The strip's landscape background is removed and the strip stays visible; the
        // landscape-only back and open-channel buttons are hidden.
        mVideoChannelView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        mVideoChannelView.setVisibility(View.VISIBLE);
        mFullScreenIv.setVisibility(View.VISIBLE);
        mVideoPortHeaderView.setVisibility(View.VISIBLE);
        mBackLandView.setVisibility(View.GONE);
        mOpenChannelView.setVisibility(View.GONE);
    }
}
