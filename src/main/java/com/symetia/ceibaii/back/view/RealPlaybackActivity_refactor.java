/*
 * Drives the playback screen for one recorded vehicle session: video channels on up to four
 * surfaces, a timeline seek bar and an optional GPS track map. Startup runs initViews, then
 * doBusiness, which builds the timeline from device, server or evidence file lists according to
 * playbackItem and starts the GPS detail query. Surfaces start the streams once the last one is
 * created, and time reports from the native playback callback or the GPS track player move the
 * seek bar through setTimestampAndProgress. VideoTimeRangeManager is a shared store: timeline
 * loaders fill it only when it is empty, and closing the screen clears it.
 */
package com.symetia.ceibaii.back.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.symetia.baselibary.utils.FileUtils;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.back.entity.BackVideo;
import com.symetia.ceibaii.back.entity.BackVideoFile;
import com.symetia.ceibaii.back.viewmodel.BackViewModel;
import com.symetia.ceibaii.biz.IPlaybackVideoBiz;
import com.symetia.ceibaii.biz.PlaybackVideoImpl;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.dialog.FragmentCommonDialog;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.ceibaii.evidence.entity.EvidenceDetail;
import com.symetia.ceibaii.evidence.view.EvidenceAlarmDetailPwn;
import com.symetia.ceibaii.evidence.view.EvidenceBackPw;
import com.symetia.ceibaii.evidence.viewmodel.EvidenceViewModel;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.JsonUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.ScreenUtil;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.ceibaii.utils.WifiUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.ceibaii.video.base.BaseVideoActivity;
import com.symetia.ceibaii.video.base.VideoFragment;
import com.symetia.ceibaii.view.HeaderView;
import com.symetia.ceibaii.view.LocalCaptureWindow;
import com.symetia.ceibaii.view.TextMoveLayout;
import com.symetia.ceibaii.view.XConstraintLayout;
import com.symetia.common.STEnumType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netplayback.STNetPlaybackCallback;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.DensityUtil;
import com.symetia.rmmapdemo.utils.StringUtil;
import com.symetia.rmmiddleware.RMNetSDK;
import com.symetia.rmseekbar.RmSeekBar;
import com.symetia.rmseekbar.Timestamp;
import com.symetia.rmseekbar.VideoTimeRangeManager;
import com.symetia.rmsurface.RmSurfaceView;
import com.symetia.rmsurface.VideoSurfaceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RealPlaybackActivity_refactor extends BaseVideoActivity implements VideoFragment.OnPlaybackVideoListener, RmSeekBar.OnSeekBarChangeListener, STNetPlaybackCallback {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Half-width of the evidence window in milliseconds, 300000 ms being five minutes on each side
     * of the evidence start time in loadTrackLine.
     */
    private static final long TIME_OFFSET = 300000;
    private static final String CURRENT_SECONDS = "CURRENT_SECONDS";
    private static final String CURRENT_SPEED = "CURRENT_SPEED";
    private static final String PAGE_CHANNEL_NUM = "PAGE_CHANNEL_NUM";
    private static final String VIDEO_STATUS_MAP = "VIDEO_STATUS_MAP";
    private static final String IS_PAUSE = "IS_PAUSE";
    private static final String EVIDENCE_DETAIL = "EVIDENCE_DETAIL";
    /**
     * Fixed seek bar maximum; seconds map onto 0..10000 in proportion to mEndSeconds, so progress
     * is never a raw second count.
     */
    private static final int SEEKBAR_PROGRESS_MAX = 10000;
    private boolean isTouchSeekBar = false;
    /**
     * Seek direction from the last seekDone, true when the target is later than the current
     * position; onPlaybackVideo reads it to drop reports that point the wrong way after a seek.
     */
    private volatile boolean direction = true;
    private final static int PLAYBACK_MOVE_PERIOD = 5;
    private final IPlaybackVideoBiz mPlaybackVideoBiz = PlaybackVideoImpl.getInstance();
    private Date mStartDate;
    private String mStartTime;
    private String mEndTime;
    private int mEndSeconds;
    /**
     * Record file ids taken from the server or CB3 response, or from the connected car entity;
     * json2VideoFiles clears and refills this list in place.
     */
    protected List<String> mFileIdList = new CopyOnWriteArrayList<>();
    /**
     * Speed shown to the user, refreshed from getPlaySpeed after each slow or fast click.
     */
    private int mCurrentSpeed = 1;
    private boolean isPause = false;
    private static final int INIT_SPEED = 1000;
    /**
     * 0 设备回放  1 服务器回放 2.告警回放
     */
    private int playbackItem;
    private static final double DIFFER = 9e-15;
    private static final String TAG = RealPlaybackActivity_refactor.class.getSimpleName();
    /**
     * Speed steps handed to the track player when there is no video; mCurrentItem indexes this
     * array, and slowPlay and fastPlay keep that index within 0..10.
     */
    private static final int[] ITEM = {32000, 16000, 8000, 4000, 2000, 1000, 500, 250, 125, 62, 31};
    /**
     * Idle time in milliseconds, 15 s, after which landscape controls are hidden by
     * invisibleTopView.
     */
    private static final long CLOSE_VIEW_TIME = 15000;
    private boolean isOpenStreamTags = false;
    private RMTrack mRmTrack;
    private long mTrackId = 1L;
    /**
     * Index into ITEM, starting at the middle entry 5, which getPlaySpeed treats as speed 1.
     */
    private int mCurrentItem = 5;
    /**
     * Time of the previous track update, kept only to log the interval between updates in
     * onUpdateTime.
     */
    private long mPreTrackTime = System.currentTimeMillis();
    /**
     * Time of the last touch anywhere on the screen, reset in dispatchTouchEvent and compared with
     * CLOSE_VIEW_TIME by the landscape auto-hide timer.
     */
    private long mCurrentClickTime = System.currentTimeMillis();
    private long mVideoSize;
    /**
     * Timeline position in seconds that the user is dragging to, derived from seek bar progress;
     * onStop turns it into mStartTime so playback resumes there.
     */
    private volatile int mSeekSeconds;
    /**
     * Last reported playback position in seconds, raised to at least the session start by
     * initPlayDates.
     */
    private int mCurrentSeconds;
    /**
     * Whether capture may be enabled; set by setCaptureIvStatus and read by updateVideoViewStatus
     * before it enables the button again.
     */
    private boolean isEnableCapture = true;
    private final Gson gson = new Gson();
    private final Gson mGson= new Gson();
    /**
     * Makes the non-Wi-Fi evidence size dialog appear once per screen instance.
     */
    private boolean needPlayBackTips = true;
    private EvidenceDetail mEvidenceDetail;
    /**
     * Pending seek whose result onPlaybackVideo waits on; a result of 0 turns on direction
     * filtering and clears the task.
     */
    private FutureTask<Integer> seekTask;

    @BindView(R.id.parent_layout)
    protected ConstraintLayout mParentLayout;
    @BindView(R.id.video_surface_lefttop_layout)
    protected RmSurfaceView mLeftTopRmSurface;
    @BindView(R.id.video_surface_righttop_layout)
    protected RmSurfaceView mRightTopRmSurface;
    @BindView(R.id.video_surface_leftbottom_layout)
    protected RmSurfaceView mLeftBottomRmSurface;
    @BindView(R.id.video_surface_rightbottom_layout)
    protected RmSurfaceView mRightBottomRmSurface;
    @BindView(R.id.realback_textmovelayout)
    protected TextMoveLayout mTextMoveLayout;
    @BindView(R.id.headerView)
    HeaderView mHeaderView;
    @BindView(R.id.group_back_top_view)
    View mBackTopGroupView;
    @BindView(R.id.realback_capture)
    protected ImageView mCaptureIv;
    @BindView(R.id.realback_seekBar)
    protected RmSeekBar mXSeekBar;
    @BindView(R.id.realback_map)
    protected CheckBox mShowMapIv;
    @BindView(R.id.realback_slow)
    protected View mSlowIv;
    @BindView(R.id.realback_puse)
    protected ImageView mVideoPauseIv;
    @BindView(R.id.realback_fast)
    protected View mFastView;
    @BindView(R.id.realback_end_time)
    protected View mEndTimeView;
    @BindView(R.id.realback_start_time)
    protected View mStartTimeView;
    @BindView(R.id.realback_more)
    protected View mEvidenceMoreIv;


    @BindView(R.id.video_fullscreen_icon)
    protected ImageView mFullScreenIv;


    @BindView(R.id.header_left_iv)
    protected ImageView mHeaderLeftIv;
    @BindView(R.id.header_center_title)
    protected TextView mHeaderTitleTv;
    @BindView(R.id.header_right_iv)
    protected ImageView mHeaderRightIv;

    @BindView(R.id.slide_constraintLayout)
    protected XConstraintLayout mSlidLayoutView;

    @BindView(R.id.tv_playback_land_bottom)
    View mLandBottomView;
    @BindView(R.id.tv_video_speed)
    protected TextView mSpeedText;


    private boolean isExistVideo;
    /**
     * Highest second pushed to the timeline by onPlaybackVideo; reports not above it are ignored,
     * and onStopTrackingTouch resets it to 0 so a backward seek can update the bar again.
     */
    private int mParams = 0;
    /**
     * When true, afterCloseAllStreamTask returns the screen to portrait; when false it rebuilds
     * the channel layout.
     */
    private boolean isBackPrevious = false;
    private boolean isWifi = false;


    @Override
    public int bindLayout() {
        // Layout inflated by the base activity; its view ids must match every BindView id below
        // and the ids used by the ConstraintSet rewiring.
        return R.layout.activity_realplayback_refactor;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EVIDENCE_DETAIL, mEvidenceDetail);
        outState.putLong("VIDEO_SIZE", mVideoSize);
    }

    @Override
    public void initViews() {
        mCaptureIv.setOnTouchListener(this);
        mapFrameLayout = findViewById(R.id.layout_map);

        if (mFullScreenIv != null) {
            mFullScreenIv.setOnTouchListener(this);
            mFullScreenIv.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ? View.GONE : View.VISIBLE);
        }
        if (mShowMapIv != null) {
            mShowMapIv.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ? View.GONE : View.VISIBLE);
        }
        dotsRg = findViewById(R.id.rg_realvideo_tips);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The entity may already have been set before this point, so the intent copy only
            // fills it when absent.
            if (mConnectedCarInfoEntity == null) {
                mConnectedCarInfoEntity = (ConnectedCarInfoEntity) bundle.getSerializable("ConnectedCarInfoEntity");
            }
            if (0 == mVideoSize) {
                mVideoSize = bundle.getLong("VIDEO_SIZE", 0);
            }
            mEvidenceDetail = (EvidenceDetail) bundle.getSerializable(EVIDENCE_DETAIL);

        }

        // Saved state wins over intent extras, restoring position, speed, page size, per-channel
        // status and pause state after the activity is recreated.
        if (baseSavedInstanceState != null) {
            mEvidenceDetail = (EvidenceDetail) baseSavedInstanceState.getSerializable(EVIDENCE_DETAIL);
            mConnectedCarInfoEntity = (ConnectedCarInfoEntity) baseSavedInstanceState.getSerializable("ConnectedCarInfoEntity");
            mVideoSize = baseSavedInstanceState.getLong("VIDEO_SIZE");
            mCurrentSeconds = baseSavedInstanceState.getInt(CURRENT_SECONDS);
            mCurrentSpeed = baseSavedInstanceState.getInt(CURRENT_SPEED);
            mPageChannelNum = baseSavedInstanceState.getInt(PAGE_CHANNEL_NUM);
            mVideoStatusMap = JsonUtils.castMap(baseSavedInstanceState.getSerializable(VIDEO_STATUS_MAP),
                    Integer.class, ChannelInfo.class);
            isPause = baseSavedInstanceState.getBoolean(IS_PAUSE);
        }
        transEvidenceAlarmGps();
        // playbackItem stays 0, device playback, when no entity is present, and the header title
        // follows that value.
        if (mConnectedCarInfoEntity != null) {
            getChannelInfo();
            isExistGps = mConnectedCarInfoEntity.isExistGps();
            isExistVideo = mConnectedCarInfoEntity.isExistVideo();
            playbackItem = mConnectedCarInfoEntity.getPlayBackItem();
        }
        setHeaderTitle();

        mHeaderTitleTv.setVisibility(View.VISIBLE);

        addMapManager();
        mSlidLayoutView.setOnSlideListener(this);
        addSurfaceLayoutAndSetListener();
    }

    /**
     * Converts the evidence alarm position with mMapDealUtils.transBdGps in place, only for
     * evidence playback on servers where isLater262 is true, so the alarm marker shares the
     * coordinate system of the converted track points.
     */
    private void transEvidenceAlarmGps() {
        if (ServerVersionUtil.INSTANCE.isLater262() && playbackItem == 2) {
            if (mEvidenceDetail != null) {
                RMGPSPoint rmgpsPoint = mMapDealUtils.transBdGps(mEvidenceDetail.getLat(), mEvidenceDetail.getLng());
                mEvidenceDetail.setLat(rmgpsPoint.latitude);
                mEvidenceDetail.setLng(rmgpsPoint.longitude);
            }
        }
    }

    /**
     * The list order fixes the mapping from surface index to screen position: 0 top-left, 1
     * top-right, 2 bottom-left, 3 bottom-right; playVisibleChannel and playSingleVideo index into
     * it.
     */
    private void addSurfaceLayoutAndSetListener() {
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
     * Throws IllegalStateException for any playbackItem other than 0, 1 or 2, so the entity must
     * carry a known type before initViews ends.
     */
    private void setHeaderTitle() {
        switch (playbackItem) {
            case 0:
                mHeaderTitleTv.setText(getString(R.string.playback_title_device));
                break;
            case 1:
                mHeaderTitleTv.setText(getString(R.string.playback_title_server));
                break;
            case 2:
                mHeaderTitleTv.setText(getString(R.string.playback_title_evidence));
                break;
            default:
                throw new IllegalStateException("mPlaybackType not exist");
        }
        mHeaderTitleTv.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the toolbar for three cases: video and GPS disables the map toggle, video only unchecks
     * it, GPS only hides every video surface and shows the map alone. With neither, nothing
     * changes.
     */
    private void showMapIcon() {
        if (isExistGps && isExistVideo) {
            playVideoAndGpsStatus();
        } else if (isExistVideo) {
            onlyPlayVideoStatus();
        } else if (isExistGps) {
            isSelectedMap = true;
            dotsRg.setVisibility(View.GONE);
            hideAllVideoSurfaceLayoutList();
            updateMapView();
            onlyPlayGpsStatus();
        }
    }

    private void playVideoAndGpsStatus() {
        mShowMapIv.setEnabled(false);
        enableImageView(true);
    }

    private void onlyPlayVideoStatus() {
        enableImageView(true);
        mShowMapIv.setChecked(false);

    }

    /**
     * With no video the page size is set to 3, the value openMap also uses while the map is shown,
     * and the map is enlarged; evidence playback on isLater262 servers is forced into landscape.
     */
    private void onlyPlayGpsStatus() {
        enableImageView(false);
        mPageChannelNum = 3;
        isSelectedMap = true;
        mShowMapIv.setChecked(true);
        isEnlargeMap = true;
        viewStatusByLaterAndLand();
    }

    private void viewStatusByLaterAndLand() {
        if (this.playbackItem == 2) {
            if (ServerVersionUtil.INSTANCE.isLater262()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public void doBusiness() {
        super.doBusiness();
        // Wi-Fi state is sampled once here; later network changes do not affect the evidence
        // dialog or the auto-pause in playGroupVideo.
        isWifi = WifiUtils.isWifi(this);
        mCurrentVideoScale = SharedPreferencesUtil.getInstance().getVideoScale();
        init();
        addVideoFragment();
        RMNetSDK.registerPlaybackMsgCallback(this);
        setMaxPage();
        setAllSurfaceViewSize(mCurrentVideoScale);
        setCurrentVideoSurfaceViewLayout2Multi(0);
        showMapIcon();
    }

    /**
     * The first call opens playback for every visible channel on a new thread; later calls, after
     * the streams are open, only rebind surfaces after a 100 ms delay.
     */
    private void playGroupVideo() {
        if (isOpenStreamTags) {
            addSubscription(Observable.timer(100, TimeUnit.MILLISECONDS).subscribe(aLong -> playVisibleChannel()));
        } else {
            showDialogByNonWifiPlayEvidence();
            List<NativeSurfaceView> surfaceViewList = new ArrayList<>();

            // The open call takes one surface slot per visible channel, but only four surfaces
            // exist; for 6 visible channels the array holds the 4 surfaces followed by 2 nulls.
            if (currentVisibleChannelListLen > 4) {
                for (RmSurfaceView rmSurfaceView : rmSurfaceList) {
                    surfaceViewList.add(rmSurfaceView.getVideoSurfaceView());
                }
                for (int i = 0; i < currentVisibleChannelListLen - 4; ++i) {
                    surfaceViewList.add(null);
                }

            } else {
                for (int i = 0; i < currentVisibleChannelList.size(); ++i) {
                    surfaceViewList.add(rmSurfaceList.get(i).getVideoSurfaceView());
                }
            }
            addSubscription(Observable.fromCallable(
                    () -> {
                        mPlaybackVideoBiz.openPlayback(mSelectedChannelBit, STEnumType.STStreamType.MAIN, surfaceViewList.toArray(new VideoSurfaceView[0]), mStartTime, mEndTime);
                        return 0;
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            integer -> {
                                // Set on the main thread once the open call returns, so surface
                                // re-creation after this takes the switchSurface path instead of
                                // opening again.
                                isOpenStreamTags = true;
                                setFocusChannel(mFocusChannel);
                                // Evidence playback on mobile data starts paused; the non-Wi-Fi
                                // dialog's answer can resume it.
                                if (playbackItem == 2) {
                                    if (!isWifi) {
                                        pausePlay(true);
                                        onUpdatePauseStatus();
                                    }
                                }
                            }));
        }
    }

    /**
     * Binds the channels of the current page to surfaces 0..mRealShowChannelCount-1; with
     * currentPage 1 and four channels per page, surface 2 shows the channel at list index 6.
     */
    private void playVisibleChannel() {
        int surfaceIndex;
        for (int i = 0; i < mRealShowChannelCount; ++i) {
            surfaceIndex = currentPage * mPageChannelNum + i;
            int channel = currentVisibleChannelList.get(surfaceIndex);
            mPlaybackVideoBiz.switchSurface(channel, rmSurfaceList.get(i).getVideoSurfaceView());
        }
    }

    /**
     * Picks the surface by the channel's position on its page: a channel at list index 5 with four
     * per page uses surface 1, or surface 2 when the map takes a slot and the page holds three.
     */
    private void playSingleVideo(int channel) {
        int index = currentVisibleChannelList.indexOf(channel) % mPageChannelNum;
        mPlaybackVideoBiz.switchSurface(channel, rmSurfaceList.get(index).getVideoSurfaceView());
    }

    private void enableImageView(boolean enable) {
        int vis = enable ? View.VISIBLE : View.INVISIBLE;
        mShowMapIv.setVisibility(vis);
        mCaptureIv.setVisibility(vis);
        mHeaderRightIv.setVisibility(vis);
    }

    /**
     * initPlayDates must run before selectPlaybackType, because the device and server loaders
     * build their query times from mStartDate and mCurrentSeconds.
     */
    private void init() {
        initPlayDates();
        mHeaderRightIv.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ? View.GONE : mHeaderRightIv.getVisibility());
        initBackViewModel();
        selectPlaybackType();
        initMap();
    }

    private void selectPlaybackType() {
        switch (playbackItem) {
            case 0:
                loadTimeLine2Device();
                break;
            case 1:
                loadTimeLine2Server();
                break;
            case 2:
                loadTimeLine2Evidence();
                break;
            default:
                LogUtils.INSTANCE.e(TAG, "playback type err");
        }
    }

    /**
     * Evidence playback takes its file ids and file list straight from the entity instead of
     * querying; on isLater262 servers it also fetches evidence details when none were passed in.
     */
    private void loadTimeLine2Evidence() {
        mFileIdList = mConnectedCarInfoEntity.getFileIdList();
        // A non-empty shared time range means a timeline is already loaded, so it is reused
        // instead of being rebuilt.
        if (VideoTimeRangeManager.newInstance().get().isEmpty()) {
            saveTimestampMap(mConnectedCarInfoEntity.getRemoteFileInfos());
        } else {
            setTimeRange();
        }
        if (ServerVersionUtil.INSTANCE.isLater262()) {
            initEvidenceViewModel();
        }

    }


    /**
     * Server playback with no video has no timeline to load; with a cached range, file ids come
     * from the entity because no new server response will fill them.
     */
    private void loadTimeLine2Server() {
        if (!isExistVideo) {
            return;
        }
        if (VideoTimeRangeManager.newInstance().get().isEmpty()) {
            searchFileListByServer();
        } else {
            mFileIdList = mConnectedCarInfoEntity.getFileIdList();
            setTimeRange();
        }
    }

    /**
     * Device playback queries the device for the session's files up to the entity's end time
     * unless a range is already cached.
     */
    private void loadTimeLine2Device() {
        if (!isExistVideo) {
            return;
        }
        if (VideoTimeRangeManager.newInstance().get().isEmpty()) {
            remoteFileInfoTask(mConnectedCarInfoEntity.getEndTime());
        } else {
            setTimeRange();
        }
    }

    /**
     * Fills channel state from the entity, adds one page dot per page, checks the map box when the
     * page holds 3 channels, and requests GPS points for the track.
     */
    private void addVideoFragment() {
        LogUtils.INSTANCE.d(TAG, "addVideoFragment");
        showChannelLayout();
        addDotViews(dotsRg, getPageNum());
        mShowMapIv.setChecked(mPageChannelNum == 3);
        loadGpsDetail();
    }

    private void loadGpsDetail() {
        if (isExistGps && mConnectedCarInfoEntity != null) {
            // The helper returns "start_end"; splitting on the underscore yields the two bounds
            // for the GPS query.
            String timeStr = loadGpsDetailTimeStr();
            String[] times = timeStr.split("_");
            mBackViewModel.searchGpsDetail(mConnectedCarInfoEntity.getId(), times[0], times[1]);
        }
    }

    /**
     * Uses the session start and end by default. For evidence on isLater262 servers with an
     * evidence time, the window becomes one hour, 3600000 ms, on each side: an evidence time of
     * 10:00:00 gives 09:00:00 to 11:00:00 in DATE_FORMAT.
     */
    private String loadGpsDetailTimeStr(){
        String startGpsTime = DateUtils.getInstance()
                .formatDateTime(mConnectedCarInfoEntity.getStartTime());
        String endGpsTime = DateUtils.getInstance()
                .formatDateTime(mConnectedCarInfoEntity.getEndTime());

        if (ServerVersionUtil.INSTANCE.isLater262()
                && playbackItem == 2
                && mConnectedCarInfoEntity.getEvidenceTime() != null) {
            long subtime = DateUtils.getInstance()
                    .subTime(mConnectedCarInfoEntity.getEvidenceTime(), DATE_FORMAT, 3600000L);
            long addTime = DateUtils.getInstance()
                    .addTime(mConnectedCarInfoEntity.getEvidenceTime(), DATE_FORMAT, 3600000L);
            startGpsTime = DateUtils.getInstance()
                    .longToString(subtime, DATE_FORMAT);
            endGpsTime = DateUtils.getInstance()
                    .longToString(addTime, DATE_FORMAT);
        }
        return String.format("%s_%s", startGpsTime, endGpsTime);
    }

    /**
     * GPS detail results feed the track, server file lists are parsed off the main thread, and CB3
     * file lists are converted inline; a CB3 message with what equal to 1 is treated as no result
     * and leaves the timeline untouched.
     */
    private void initBackViewModel() {
        mBackViewModel = ViewModelProviders.of(this).get(BackViewModel.class);
        mBackViewModel.mSearchGpsDetailLiveData.observe(this,
                this::afterSearchGpsDetail);

        mBackViewModel.mSearchRecordVideoFileFromServerLiveData.observe(this, this::parseVideoFilesTask);
        mBackViewModel.mSearchRecordVideoFileFromCb3LiveData.observe(this, httpMsg -> {
            if (httpMsg != null && httpMsg.getWhat() != 1) {
                VideoFileInfo[] videoFileInfos = json2VideoFiles(httpMsg.getMsg());
                saveTimestampMap(videoFileInfos);
            }
        });
    }

    /**
     * Skipped when the detail already arrived through the intent or saved state. The request goes
     * out before the observer is registered; LiveData still delivers the latest value to a new
     * observer.
     */
    private void initEvidenceViewModel() {
        if (mEvidenceDetail != null) {
            return;
        }
        EvidenceViewModel mEvidenceViewModel = ViewModelProviders.of(this).get(EvidenceViewModel.class);
        mEvidenceViewModel.searchEvidenceDetail(new String[]{mConnectedCarInfoEntity.getEvidenceId()});
        mEvidenceViewModel.mSearchEvidenceDetailData.observe(this,
                this::afterEvidenceDetail);
    }

    /**
     * Keeps only the first entry of the data array and converts its coordinates; a missing data
     * key or an empty array leaves mEvidenceDetail as it was.
     */
    private void afterEvidenceDetail(HttpMsg httpMsg) {
        try {
            JSONObject jsonObject = new JSONObject(httpMsg.getMsg());
            if (!jsonObject.has("data")) {
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if ("[]".equals(jsonArray.toString()) || StringUtil.INSTANCE.isEmpty(jsonArray.toString())) {
                return;
            }
            List<EvidenceDetail> evidenceArray = JsonUtils.json2List(jsonArray, EvidenceDetail.class);
            mEvidenceDetail = evidenceArray.get(0);
            transEvidenceAlarmGps();
            LogUtils.INSTANCE.e(TAG, "mEvidenceDetail lng = " + mEvidenceDetail.getLng() + ", lat = " + mEvidenceDetail.getLat());
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "afterEvidenceDetail err = " + e.getMessage());
        }
    }

    @Override
    public void onAspectRadioClick(int videoScale) {
        mCurrentVideoScale = videoScale;
        setAllSurfaceViewSize(videoScale);
    }

    private void showChannelLayout() {
        getChannelInfo();
        initChannelInfo();
    }

    /**
     * Copies the selected-channel bits, channel count and visible-channel bits from the entity;
     * all later channel loops depend on these three values.
     */
    private void getChannelInfo() {
        if (mConnectedCarInfoEntity == null) {
            return;
        }
        mSelectedChannelBit = mConnectedCarInfoEntity.getSelectedChannelBits();
        mChannelCount = mConnectedCarInfoEntity.getChannelCount();
        mVisibleChannelBit = mConnectedCarInfoEntity.getVisibleChannels();
    }

    /**
     * A channel goes into the visible list when it is both visible and selected; the contains
     * check keeps repeated calls, such as after each server file list, from adding it twice.
     */
    private void initChannelInfo() {
        for (int id = 0; id < mChannelCount; id++) {
            if (isVisible(id) && isSelected(id)) {
                if (!currentVisibleChannelList.contains(id)) {
                    currentVisibleChannelList.add(id);
                }

            }
        }
    }

    /**
     * mStartTime is kept when already set because onStop rewrites it with the last seek position,
     * so returning to the screen resumes there. Example: start 10000 s, end 40000 s, current 0 →
     * mCurrentSeconds becomes 10000 and progress 10000 × 10000 / 40000 = 2500.
     */
    private void initPlayDates() {
        if (mStartTime == null) {
            mStartTime = mConnectedCarInfoEntity.getStartTime();
        }
        mEndTime = mConnectedCarInfoEntity.getEndTime();
        mStartDate = DateUtils.getInstance().formatHms2Date(mStartTime);
        Date sourceDate = DateUtils.getInstance().formatHms2Date(mEndTime);
        int startSec = DateUtils.getInstance().date2Second(mStartDate);
        if (startSec > mCurrentSeconds) {
            mCurrentSeconds = startSec;
        }
        mEndSeconds = DateUtils.getInstance().date2Second(sourceDate);
        mXSeekBar.setMax(SEEKBAR_PROGRESS_MAX);
        int progress = (int) (mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX / mEndSeconds);
        mXSeekBar.setProgress(progress);
        mXSeekBar.setOnSeekBarChangeListener(this);
        mTextMoveLayout.setProgress(progress, String.format("%s X%s",
                DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, ":"), mCurrentSpeed));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dealBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In landscape, back only rotates to portrait; in portrait it closes every stream and then
     * finishes.
     */
    private void dealBack() {
        if (ScreenUtil.INSTANCE.isPortrait(this)) {
            stopAllTask();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private Disposable mStopAllTaskDisposable;

    /**
     * closeAllStream runs on a new thread and finish happens in restoreOriginalStatus on the main
     * thread; on error the failure is logged and the activity stays open.
     */
    private void stopAllTask() {
        showProgressView();
        dispose(mStopAllTaskDisposable);
        mStopAllTaskDisposable = Observable.fromCallable(
                mPlaybackVideoBiz::closeAllStream)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> restoreOriginalStatus(),
                        throwable -> LogUtils.INSTANCE.e(TAG, "stopAllTask err = " + throwable.getLocalizedMessage()));
        addSubscription(mStopAllTaskDisposable);

    }

    private void restoreOriginalStatus() {
        LogUtils.INSTANCE.d(TAG, "restoreOriginalStatus");
        // Clearing the shared range makes the next playback screen load its timeline again instead
        // of reusing this session's.
        VideoTimeRangeManager.newInstance().get().clear();
        hideProgressView();
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mCurrentClickTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Swaps the capture button background between pressed and normal; returning false lets the
        // click still reach the OnClick handler.
        switch (v.getId()) {
            case R.id.realback_capture:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCaptureIv.setBackgroundResource(R.drawable.video_sanpshot_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mCaptureIv.setBackgroundResource(R.drawable.video_sanpshot_normal);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores the seek position as the day of mStartDate plus the seek time, so initPlayDates
        // resumes from it when the activity starts again.
        mStartTime = DateUtils.getInstance().formatDate2yyyyMMdd(mStartDate) +
                DateUtils.getInstance().getSecond2Timestamp(mSeekSeconds, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RMNetSDK.unregisterPlaybackMsgCallback(this);
    }

    /**
     * Clamps the target for video sessions: under 10 s of timeline the target becomes 0, otherwise
     * a target at or past the end is pulled back 5 s, so 3600 with a maximum of 3600 gives 3595.
     * It then builds the date-time string, logs it and ends the touch state.
     */
    public void seekDone(int seconds, int currentSeconds) {
        direction = seconds > currentSeconds;
        int maxSeconds = mXSeekBar.getMaxSeconds();
        if (isExistVideo) {
            if (maxSeconds < 10) {
                seconds = 0;
            } else {
                seconds = seconds >= maxSeconds ? (maxSeconds - 5) : seconds;
            }
        }
        String date = DateUtils.getInstance().formatDate2yyyyMMdd(mStartDate) +
                DateUtils.getInstance().getSecond2Timestamp(seconds, "");
        LogUtils.INSTANCE.v(TAG, "seek to " + date);
        isTouchSeekBar = false;
    }

    /**
     * Converts seconds to progress out of 10000 and labels it with the current speed; negative
     * speeds read as fractions, so -4 shows "X1/4". In portrait the speed is appended to the
     * moving time label, in landscape it goes to mSpeedText.
     */
    public void setTimestampAndProgress(int seconds) {
        int progress = (int) (1.0f * seconds * SEEKBAR_PROGRESS_MAX / mEndSeconds);
        mXSeekBar.setProgress(progress);
        int currentSpeed = getPlaySpeed();
        String currentSpeedStr = currentSpeed < 1 ? "1/" + Math.abs(currentSpeed) : currentSpeed + "";
        String tips = " X" + currentSpeedStr;
        String second2Timestamp = DateUtils.getInstance().getSecond2Timestamp(seconds, ":");
        if (ScreenUtil.INSTANCE.isPortrait(mCeibaiiApp)) {
            second2Timestamp += tips;
        } else {
            mSpeedText.setText(tips);
        }
        LogUtils.INSTANCE.d("onUpdateTime ", "start mCurrentSeconds = " +
                DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, ":"));
        mTextMoveLayout.setProgress(progress, second2Timestamp);
    }

    /**
     * With video the player reports the speed; without it the speed comes from mCurrentItem, 7
     * giving 2^2 = 4 and 3 giving -(2^2) = -4.
     */
    public int getPlaySpeed() {
        return isExistVideo ?
                mPlaybackVideoBiz.getPlaySpeed() :
                (int) (mCurrentItem >= 5 ? Math.pow(2, mCurrentItem - 5) : -Math.pow(2, 5 - mCurrentItem));
    }

    /**
     * In GPS-only mode each step lowers mCurrentItem by one down to 0 and reapplies the ITEM value
     * with the current pause state.
     */
    public void slowPlay() {
        if (isExistVideo)
            mPlaybackVideoBiz.slowPlay();
        else {
            if (mTrackInfoMap != null && mCurrentItem > 0) {
                mCurrentItem--;
                mTrackInfoMap.setSpeed((int) mTrackId, ITEM[mCurrentItem], isPause);
            }
        }
    }

    /**
     * In GPS-only mode each step raises mCurrentItem by one up to the last ITEM index.
     */
    public void fastPlay() {
        if (isExistVideo)
            mPlaybackVideoBiz.fastForward();
        else {
            if (mTrackInfoMap != null && mCurrentItem < ITEM.length - 1) {
                mCurrentItem++;
                mTrackInfoMap.setSpeed((int) mTrackId, ITEM[mCurrentItem], isPause);
            }
        }
    }

    @Override
    public void onPlaybackVideo(int newSeconds) {
        if (isTouchSeekBar) {
            return;
        }
        boolean isDone = false;
        if (seekTask != null) {
            try {
                int code = seekTask.get();
                if (code == 0) {
                    isDone = true;
                    seekTask = null;
                }
            } catch (InterruptedException e) {
                LogUtils.INSTANCE.e(TAG, "InterruptedException message " + e.getLocalizedMessage());
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                LogUtils.INSTANCE.e(TAG, "ExecutionException message " + e.getLocalizedMessage());
            }
        }
        // After a forward seek, reports before the target are stale; after a backward seek,
        // reports at or past the old position are stale. Both are dropped.
        if (isDone) {
            if (direction) {
                if (newSeconds < mSeekSeconds) {
                    return;
                }
            } else {
                if (newSeconds >= mCurrentSeconds) {
                    return;
                }
            }

        }
        mCurrentSeconds = newSeconds;
        // The position is still stored for reports at or past the end, but the bar is not moved.
        if (newSeconds >= mEndSeconds) {
            return;
        }
        // Only forward movement redraws the bar, so out-of-order reports cannot make it jump back.
        if (newSeconds > mParams) {
            mParams = newSeconds;
            int finalNewSeconds = newSeconds;
            Observable.fromCallable(() -> {
                setTimestampAndProgress(finalNewSeconds);
                return 0;
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();

        }
    }

    /**
     * Track-player counterpart of onPlaybackVideo: no seek filtering, and every report before the
     * end moves the bar and sets mParams.
     */
    private void onUpdateTime(int newSeconds) {
        if (isTouchSeekBar) {
            return;
        }
        mCurrentSeconds = newSeconds;
        LogUtils.INSTANCE.d("onUpdateTime ", "start mCurrentSeconds = " +
                DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, ":"));

        if (newSeconds >= mEndSeconds) {
            return;
        }
        mParams = newSeconds;
        LogUtils.INSTANCE.d("onUpdateTime ", "setTimestampAndProgress mCurrentSeconds = " +
                DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, ":"));
        long currentTime = System.currentTimeMillis();
        LogUtils.INSTANCE.d(TAG, "params is " + newSeconds + ",currentTime = " + (currentTime - mPreTrackTime));
        mPreTrackTime = System.currentTimeMillis();
        Observable.fromCallable(() -> {
            setTimestampAndProgress(newSeconds);
            return 0;
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Runs from the native callback thread, so the changes are posted to the views; capture is
     * only re-enabled while isEnableCapture allows it.
     */
    private void updateVideoViewStatus() {
        if (isEnableCapture && !mCaptureIv.isEnabled()) {
            mCaptureIv.post(() -> mCaptureIv.setEnabled(true));
        }
        mShowMapIv.post(() -> mShowMapIv.setEnabled(true));
    }

    private void onUpdatePauseStatus() {
        mVideoPauseIv.setBackgroundResource(isPause ? R.drawable.play : R.drawable.puse);
    }

    @OnClick(R.id.header_right_iv)
    public void showAspectRadio(View view) {
        showAspectRadioPopWnd(mHeaderRightIv);
    }

    /**
     * GPS-only evidence playback on isLater262 servers closes everything and finishes even in
     * landscape; all other cases follow the back key path.
     */
    @OnClick(R.id.header_left_iv)
    public void back(View view) {
        boolean needBackFinish = isExistGps && !isExistVideo;
        if (playbackItem == 2 && ServerVersionUtil.INSTANCE.isLater262() && needBackFinish) {
            stopAllTask();
        } else {
            dealBack();
        }
    }

    @OnClick(R.id.video_fullscreen_icon)
    public void fullScreen(View view) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @OnClick(R.id.realback_map)
    public void openMap(View view) {
        if (!isExistGps) {
            mShowMapIv.setChecked(false);
            showToast(getString(R.string.playback_tip_noGps));
            return;
        }
        if (System.currentTimeMillis() - mSingleClickMapTime < 500) {
            return;
        }
        mSingleClickMapTime = System.currentTimeMillis();
        isSelectedMap = mShowMapIv.isChecked();
        mPageChannelNum = isSelectedMap ? 3 : 4;
        mRightBottomRmSurface.setVisibility(isSelectedMap ? View.INVISIBLE : View.VISIBLE);
        updateMapView();
        setMapEnlargeState();
        dotsRg.setVisibility(isEnlargeMap ? View.GONE : View.VISIBLE);
        isBackPrevious = false;
        playSurfaceState();
    }

    /**
     * Recounts pages for the new page size; in single-channel mode the layout stays as it is.
     */
    private void playSurfaceState() {
        setMaxPage();
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            return;
        }
        setCurrentVideoSurfaceViewLayout2Multi(currentPage);
    }

    private long mSingleClickMapTime;

    /**
     * The map counts as enlarged only when it is shown while a single channel fills the screen.
     */
    private void setMapEnlargeState() {
        isEnlargeMap = isSelectedMap && mVideoFrameType == VideoFrameType.SINGLE;
    }

    @OnClick(R.id.realback_slow)
    public void slowVideo(View view) {
        LogUtils.INSTANCE.d(TAG, "mCurrentSeconds is " + mCurrentSeconds);

        slowPlay();
        mCurrentSpeed = getPlaySpeed();
        Observable.fromCallable(() -> {
            setTimestampAndProgress(mCurrentSeconds);
            return 0;
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();

    }

    @OnClick(R.id.realback_fast)
    public void fastVideo(View view) {
        fastPlay();
        mCurrentSpeed = getPlaySpeed();
        LogUtils.INSTANCE.d(TAG, "mCurrentSeconds is " + mCurrentSeconds);
        Observable.fromCallable(() -> {
            setTimestampAndProgress(mCurrentSeconds);
            return 0;
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();

    }

    @OnClick(R.id.realback_puse)
    public void pauseVideo(View view) {

        isPause = !isPause;
        pausePlay(isPause);

        mVideoPauseIv.setBackgroundResource(isPause ? R.drawable.play : R.drawable.puse);
    }

    @OnClick(R.id.realback_capture)
    public void capture(View view) {
        capture();
    }

    @OnClick(R.id.realback_more)
    public void evidenceMore(View view) {
        new EvidenceBackPw(this, mEvidenceMoreIv, mEvidenceDetail).showPopupWindow();
    }

    @Override
    public void onProgressChanged(RmSeekBar seekBar, int progress, boolean fromUser) {
        mSeekSeconds = (int) (progress * 1.0f * mEndSeconds / SEEKBAR_PROGRESS_MAX);
        if (fromUser) {
            Observable.fromCallable(() -> {
                setTimestampAndProgress(mSeekSeconds);
                return 0;
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
            mCurrentSeconds = mSeekSeconds;
        }

    }

    @Override
    public void onStartTrackingTouch(RmSeekBar recordLineView) {
        isTouchSeekBar = true;
    }

    @Override
    public void onStopTrackingTouch(RmSeekBar recordLineView) {
        seekDone(mSeekSeconds, mCurrentSeconds);
        mParams = 0;
    }

    @Override
    public void permissionAccess(String permission) {
        capture();
    }

    /**
     * Builds the snapshot folder as base path / app name / playback/snapshot / today's yyyyMMdd /,
     * so snapshots are grouped by the day they were taken.
     */
    private void capture() {
        String captureDir = String.format("%s/playback/snapshot/%s/",
                String.format("%s/%s", FileUtils.getFileBasePath(this), mCeibaiiApp.getAppName()),
                DateUtils.getInstance().formatDate2yyyyMMdd(new Date()));
        captureImageTask(captureDir);
    }

    private Disposable captureDisposable;

    /**
     * The folder is created before the capture runs; capture happens on a new thread, and the
     * result window opens and the progress view hides on the main thread.
     */
    private void captureImageTask(String captureDir) {
        showProgressView();
        FileUtils.createDirs(captureDir);
        dispose(captureDisposable);
        captureDisposable =
                Observable.fromCallable(() -> captureImage(captureDir))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                backCapture -> {
                                    new LocalCaptureWindow(this, backCapture);
                                    hideProgressView();
                                });
        addSubscription(captureDisposable);
    }

    /**
     * Captures from every visible channel in the bit mask into the given folder.
     */
    public BackCapture captureImage(String dir) {
        return mPlaybackVideoBiz.captureImage(mVisibleChannelBit, dir);
    }

    @Override
    public void permissionDenied() {
        LogUtils.INSTANCE.d(TAG, "permissionDenied");
    }

    public int getPlaybackType() {
        return playbackItem;
    }


    /**
     * Flattens each channel's file list into VideoFileInfo entries dated on the day of mStartDate,
     * so a begin time of 08:15:00 becomes that day's yyyyMMdd followed by 081500. Non-empty file
     * ids are collected on the way. LoadFileIdsEvent is posted even when parsing fails, and a
     * missing channel number counts as channel 0.
     */
    private VideoFileInfo[] json2VideoFiles(String msg) {

        List<VideoFileInfo> videoFileInfos = new ArrayList<>();
        mFileIdList.clear();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (!jsonObject.has("data")) {
                return new VideoFileInfo[0];
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                BackVideoFile backVideoFile = gson.fromJson(jsonArray.getString(i), BackVideoFile.class);
                for (BackVideoFile.FileList fileList : backVideoFile.getFileList()) {
                    VideoFileInfo videoFileInfo = new VideoFileInfo();
                    videoFileInfo.setChannel(backVideoFile.getChannelNo() == null ? 0 : backVideoFile.getChannelNo());
                    videoFileInfo.setStartTime(DateUtils.getInstance().formatDate2yyyyMMdd(mStartDate) + fileList.getBeginTime().replaceAll(":", ""));
                    videoFileInfo.setEndTime(DateUtils.getInstance().formatDate2yyyyMMdd(mStartDate) + fileList.getEndTime().replaceAll(":", ""));
                    videoFileInfos.add(videoFileInfo);
                    if (!StringUtil.INSTANCE.isEmpty(fileList.getFileId())) {
                        mFileIdList.add(fileList.getFileId());
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "json2VideoFiles err = " + e.getLocalizedMessage());
        }
        EventBus.getDefault().post(new MsgEvent.LoadFileIdsEvent());
        return videoFileInfos.toArray(new VideoFileInfo[0]);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            changeToPortrait();
            ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, mCeibaiiApp);
        } else if (newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeToLandscape();
            ScreenUtil.INSTANCE.setCustomDensityByLongEdge(this, mCeibaiiApp);
        }
    }

    /**
     * Rewires the constraints so the video fills the screen, with a bottom bar chained slow,
     * pause, fast, seek bar, speed text and a right-hand column of more, map and capture. The
     * overlays are then brought above the video, the more button is shown only for evidence, the
     * 15 s auto-hide timer starts and the label is redrawn so the speed moves to mSpeedText.
     */
    private void changeToLandscape() {
        //  横屏 约束布局
        ConstraintSet realLandSet = new ConstraintSet();
        realLandSet.clone(mParentLayout);
        realLandSet.clear(R.id.video_fullscreen_icon);
        realLandSet.clear(R.id.realback_slow, ConstraintSet.START);
        realLandSet.clear(R.id.realback_slow, ConstraintSet.END);
        realLandSet.clear(R.id.realback_slow, ConstraintSet.BOTTOM);
        realLandSet.connect(R.id.realback_slow, ConstraintSet.START,
                mParentLayout.getId(), ConstraintSet.START, DensityUtil.dip2px(this, 12));
        realLandSet.connect(R.id.realback_slow, ConstraintSet.BOTTOM,
                mLandBottomView.getId(), ConstraintSet.BOTTOM);
        realLandSet.connect(R.id.realback_slow, ConstraintSet.TOP,
                mLandBottomView.getId(), ConstraintSet.TOP);

        realLandSet.clear(R.id.realback_puse, ConstraintSet.START);
        realLandSet.clear(R.id.realback_puse, ConstraintSet.END);
        realLandSet.clear(R.id.realback_puse, ConstraintSet.BOTTOM);
        realLandSet.connect(R.id.realback_puse, ConstraintSet.START,
                R.id.realback_slow, ConstraintSet.END, DensityUtil.dip2px(this, 12));
        realLandSet.connect(R.id.realback_puse, ConstraintSet.BOTTOM,
                R.id.realback_slow, ConstraintSet.BOTTOM);
        realLandSet.connect(R.id.realback_puse, ConstraintSet.TOP,
                R.id.realback_slow, ConstraintSet.TOP);

        realLandSet.clear(R.id.realback_fast, ConstraintSet.START);
        realLandSet.clear(R.id.realback_fast, ConstraintSet.END);
        realLandSet.clear(R.id.realback_fast, ConstraintSet.BOTTOM);
        realLandSet.connect(R.id.realback_fast, ConstraintSet.START,
                R.id.realback_puse, ConstraintSet.END, DensityUtil.dip2px(this, 12));
        realLandSet.connect(R.id.realback_fast, ConstraintSet.BOTTOM,
                R.id.realback_puse, ConstraintSet.BOTTOM);
        realLandSet.connect(R.id.realback_fast, ConstraintSet.TOP,
                R.id.realback_puse, ConstraintSet.TOP);

        realLandSet.clear(R.id.realback_seekBar, ConstraintSet.START);
        realLandSet.clear(R.id.realback_seekBar, ConstraintSet.END);
        realLandSet.clear(R.id.realback_seekBar, ConstraintSet.BOTTOM);
        realLandSet.clear(R.id.realback_seekBar, ConstraintSet.TOP);

        realLandSet.connect(R.id.realback_seekBar, ConstraintSet.START,
                R.id.realback_fast, ConstraintSet.END, DensityUtil.dip2px(this, 12));
        realLandSet.connect(R.id.realback_seekBar,
                ConstraintSet.BOTTOM, R.id.tv_playback_land_bottom, ConstraintSet.BOTTOM);
        realLandSet.connect(R.id.realback_seekBar,
                ConstraintSet.TOP, R.id.tv_playback_land_bottom, ConstraintSet.TOP);
        realLandSet.connect(R.id.realback_seekBar,
                ConstraintSet.END, R.id.tv_video_speed, ConstraintSet.START, DensityUtil.dip2px(this, 12));


        realLandSet.clear(R.id.realback_textmovelayout, ConstraintSet.START);
        realLandSet.clear(R.id.realback_textmovelayout, ConstraintSet.END);
        realLandSet.clear(R.id.realback_textmovelayout, ConstraintSet.BOTTOM);
        realLandSet.clear(R.id.realback_textmovelayout, ConstraintSet.TOP);
        realLandSet.connect(R.id.realback_textmovelayout, ConstraintSet.START,
                R.id.realback_seekBar, ConstraintSet.START, DensityUtil.dip2px(this, 12));
        realLandSet.connect(R.id.realback_textmovelayout,
                ConstraintSet.BOTTOM, R.id.realback_seekBar, ConstraintSet.TOP);
        realLandSet.connect(R.id.realback_textmovelayout,
                ConstraintSet.END, R.id.tv_playback_land_bottom, ConstraintSet.END, DensityUtil.dip2px(this, 12));


        realLandSet.clear(R.id.realback_start_time, ConstraintSet.START);
        realLandSet.clear(R.id.realback_start_time, ConstraintSet.END);
        realLandSet.clear(R.id.realback_start_time, ConstraintSet.BOTTOM);
        realLandSet.clear(R.id.realback_start_time, ConstraintSet.TOP);
        realLandSet.connect(R.id.realback_start_time, ConstraintSet.START,
                R.id.realback_seekBar, ConstraintSet.START, DensityUtil.dip2px(this, 20));
        realLandSet.connect(R.id.realback_start_time,
                ConstraintSet.TOP, R.id.realback_seekBar, ConstraintSet.BOTTOM);

        realLandSet.clear(R.id.realback_end_time, ConstraintSet.START);
        realLandSet.clear(R.id.realback_end_time, ConstraintSet.END);
        realLandSet.clear(R.id.realback_end_time, ConstraintSet.BOTTOM);
        realLandSet.clear(R.id.realback_end_time, ConstraintSet.TOP);
        realLandSet.connect(R.id.realback_end_time, ConstraintSet.END,
                R.id.realback_seekBar, ConstraintSet.END, DensityUtil.dip2px(this, 20));
        realLandSet.connect(R.id.realback_end_time,
                ConstraintSet.TOP, R.id.realback_seekBar, ConstraintSet.BOTTOM);

        realLandSet.connect(R.id.realback_more, ConstraintSet.TOP,
                mParentLayout.getId(), ConstraintSet.TOP);
        realLandSet.connect(R.id.realback_more, ConstraintSet.BOTTOM,
                R.id.realback_map, ConstraintSet.TOP);
        realLandSet.connect(R.id.realback_more, ConstraintSet.END,
                mParentLayout.getId(), ConstraintSet.END, DensityUtil.dip2px(this, 20));

        realLandSet.clear(R.id.realback_map, ConstraintSet.START);
        realLandSet.clear(R.id.realback_map, ConstraintSet.END);
        realLandSet.clear(R.id.realback_map, ConstraintSet.BOTTOM);
        realLandSet.clear(R.id.realback_map, ConstraintSet.TOP);
        realLandSet.connect(R.id.realback_map,
                ConstraintSet.TOP, R.id.realback_more, ConstraintSet.BOTTOM);
        realLandSet.connect(R.id.realback_map,
                ConstraintSet.BOTTOM, R.id.realback_capture, ConstraintSet.TOP);
        realLandSet.connect(R.id.realback_map, ConstraintSet.END,
                mParentLayout.getId(), ConstraintSet.END, DensityUtil.dip2px(this, 20));

        realLandSet.clear(R.id.realback_capture, ConstraintSet.START);
        realLandSet.clear(R.id.realback_capture, ConstraintSet.END);
        realLandSet.clear(R.id.realback_capture, ConstraintSet.BOTTOM);
        realLandSet.clear(R.id.realback_capture, ConstraintSet.TOP);
        realLandSet.connect(R.id.realback_capture,
                ConstraintSet.TOP, R.id.realback_map, ConstraintSet.BOTTOM);
        realLandSet.connect(R.id.realback_capture,
                ConstraintSet.BOTTOM, R.id.realback_textmovelayout, ConstraintSet.TOP);
        realLandSet.connect(R.id.realback_capture, ConstraintSet.END,
                mParentLayout.getId(), ConstraintSet.END, DensityUtil.dip2px(this, 20));

        realLandSet.clear(R.id.slide_constraintLayout, ConstraintSet.BOTTOM);
        realLandSet.clear(R.id.slide_constraintLayout, ConstraintSet.TOP);
        realLandSet.connect(R.id.slide_constraintLayout, ConstraintSet.TOP,
                mParentLayout.getId(), ConstraintSet.TOP);
        realLandSet.connect(R.id.slide_constraintLayout, ConstraintSet.BOTTOM,
                mParentLayout.getId(), ConstraintSet.BOTTOM);

        realLandSet.applyTo(mParentLayout);

        mLandBottomView.setVisibility(View.VISIBLE);
        mSpeedText.setVisibility(View.VISIBLE);
        mFullScreenIv.setVisibility(View.GONE);
        mHeaderView.setHeaderColor(ContextCompat.getColor(this, R.color.transparent));
        mHeaderView.setHeaderTitle("");
        mHeaderView.setRightImageViewVisibility(View.GONE);

        mHeaderView.bringToFront();
        mEvidenceMoreIv.bringToFront();
        mLandBottomView.bringToFront();
        mCaptureIv.bringToFront();
        mShowMapIv.bringToFront();
        mSlowIv.bringToFront();
        mVideoPauseIv.bringToFront();
        mFastView.bringToFront();
        mStartTimeView.bringToFront();
        mEndTimeView.bringToFront();
        mXSeekBar.bringToFront();
        mTextMoveLayout.bringToFront();
        mEvidenceMoreIv.setVisibility(mConnectedCarInfoEntity.getPlayBackItem() ==
                2 ? View.VISIBLE : View.GONE);
        startTimer();
        setTimestampAndProgress(mCurrentSeconds);
    }

    /**
     * Restores the portrait layout: a bottom row of capture, slow, pause, fast and map, the start
     * and end times above it, then the fullscreen icon, seek bar and time label, with the video
     * area between header and label. It also restores the header and stops the auto-hide timer.
     */
    private void changeToPortrait() {
        ConstraintSet realPortraitSet = new ConstraintSet();
        realPortraitSet.clone(mParentLayout);
        realPortraitSet.clear(R.id.realback_capture, ConstraintSet.TOP);
        realPortraitSet.clear(R.id.realback_capture, ConstraintSet.END);
        realPortraitSet.clear(R.id.realback_capture, ConstraintSet.BOTTOM);
        realPortraitSet.connect(R.id.realback_capture, ConstraintSet.END,
                R.id.realback_slow, ConstraintSet.START);
        realPortraitSet.connect(R.id.realback_capture, ConstraintSet.START,
                mParentLayout.getId(), ConstraintSet.START);
        realPortraitSet.connect(R.id.realback_capture, ConstraintSet.BOTTOM,
                mParentLayout.getId(), ConstraintSet.BOTTOM, DensityUtil.dip2px(this, 10));

        realPortraitSet.clear(R.id.realback_slow, ConstraintSet.TOP);
        realPortraitSet.clear(R.id.realback_slow, ConstraintSet.END);
        realPortraitSet.clear(R.id.realback_slow, ConstraintSet.BOTTOM);
        realPortraitSet.clear(R.id.realback_slow, ConstraintSet.START);
        realPortraitSet.connect(R.id.realback_slow, ConstraintSet.BOTTOM,
                R.id.realback_capture, ConstraintSet.BOTTOM);
        realPortraitSet.connect(R.id.realback_slow, ConstraintSet.START,
                R.id.realback_capture, ConstraintSet.END);
        realPortraitSet.connect(R.id.realback_slow, ConstraintSet.TOP,
                R.id.realback_capture, ConstraintSet.TOP);
        realPortraitSet.connect(R.id.realback_slow, ConstraintSet.END,
                R.id.realback_puse, ConstraintSet.START);

        realPortraitSet.clear(R.id.realback_puse, ConstraintSet.TOP);
        realPortraitSet.clear(R.id.realback_puse, ConstraintSet.END);
        realPortraitSet.clear(R.id.realback_puse, ConstraintSet.BOTTOM);
        realPortraitSet.clear(R.id.realback_puse, ConstraintSet.START);
        realPortraitSet.connect(R.id.realback_puse, ConstraintSet.BOTTOM,
                R.id.realback_slow, ConstraintSet.BOTTOM);
        realPortraitSet.connect(R.id.realback_puse, ConstraintSet.START,
                R.id.realback_slow, ConstraintSet.END);
        realPortraitSet.connect(R.id.realback_puse, ConstraintSet.TOP,
                R.id.realback_slow, ConstraintSet.TOP);
        realPortraitSet.connect(R.id.realback_puse, ConstraintSet.END,
                R.id.realback_fast, ConstraintSet.START);

        realPortraitSet.clear(R.id.realback_fast, ConstraintSet.TOP);
        realPortraitSet.clear(R.id.realback_fast, ConstraintSet.END);
        realPortraitSet.clear(R.id.realback_fast, ConstraintSet.BOTTOM);
        realPortraitSet.clear(R.id.realback_fast, ConstraintSet.START);
        realPortraitSet.connect(R.id.realback_fast, ConstraintSet.BOTTOM,
                R.id.realback_puse, ConstraintSet.BOTTOM);
        realPortraitSet.connect(R.id.realback_fast, ConstraintSet.START,
                R.id.realback_puse, ConstraintSet.END);
        realPortraitSet.connect(R.id.realback_fast, ConstraintSet.TOP,
                R.id.realback_puse, ConstraintSet.TOP);
        realPortraitSet.connect(R.id.realback_fast, ConstraintSet.END,
                R.id.realback_map, ConstraintSet.START);

        realPortraitSet.clear(R.id.realback_map, ConstraintSet.TOP);
        realPortraitSet.clear(R.id.realback_map, ConstraintSet.END);
        realPortraitSet.clear(R.id.realback_map, ConstraintSet.BOTTOM);
        realPortraitSet.clear(R.id.realback_map, ConstraintSet.START);
        realPortraitSet.connect(R.id.realback_map, ConstraintSet.BOTTOM,
                R.id.realback_fast, ConstraintSet.BOTTOM);
        realPortraitSet.connect(R.id.realback_map, ConstraintSet.START,
                R.id.realback_fast, ConstraintSet.END);
        realPortraitSet.connect(R.id.realback_map, ConstraintSet.TOP,
                R.id.realback_fast, ConstraintSet.TOP);
        realPortraitSet.connect(R.id.realback_map, ConstraintSet.END,
                mParentLayout.getId(), ConstraintSet.END);

        realPortraitSet.clear(R.id.realback_start_time, ConstraintSet.TOP);
        realPortraitSet.clear(R.id.realback_start_time, ConstraintSet.END);
        realPortraitSet.clear(R.id.realback_start_time, ConstraintSet.BOTTOM);
        realPortraitSet.clear(R.id.realback_start_time, ConstraintSet.START);
        realPortraitSet.connect(R.id.realback_start_time, ConstraintSet.BOTTOM,
                R.id.realback_capture, ConstraintSet.TOP, DensityUtil.dip2px(this, 5));
        realPortraitSet.connect(R.id.realback_start_time, ConstraintSet.START,
                mParentLayout.getId(), ConstraintSet.START, DensityUtil.dip2px(this, 10));

        realPortraitSet.clear(R.id.realback_end_time, ConstraintSet.TOP);
        realPortraitSet.clear(R.id.realback_end_time, ConstraintSet.END);
        realPortraitSet.clear(R.id.realback_end_time, ConstraintSet.BOTTOM);
        realPortraitSet.clear(R.id.realback_end_time, ConstraintSet.START);
        realPortraitSet.connect(R.id.realback_end_time, ConstraintSet.BOTTOM,
                R.id.realback_map, ConstraintSet.TOP, DensityUtil.dip2px(this, 5));
        realPortraitSet.connect(R.id.realback_end_time, ConstraintSet.END,
                mParentLayout.getId(), ConstraintSet.END, DensityUtil.dip2px(this, 10));

        realPortraitSet.clear(R.id.video_fullscreen_icon, ConstraintSet.TOP);
        realPortraitSet.clear(R.id.video_fullscreen_icon, ConstraintSet.END);
        realPortraitSet.clear(R.id.video_fullscreen_icon, ConstraintSet.BOTTOM);
        realPortraitSet.clear(R.id.video_fullscreen_icon, ConstraintSet.START);
        realPortraitSet.connect(R.id.video_fullscreen_icon, ConstraintSet.BOTTOM,
                R.id.realback_end_time, ConstraintSet.TOP, DensityUtil.dip2px(this, 5));
        realPortraitSet.connect(R.id.video_fullscreen_icon, ConstraintSet.END,
                R.id.realback_end_time, ConstraintSet.END);

        realPortraitSet.clear(R.id.realback_seekBar, ConstraintSet.TOP);
        realPortraitSet.clear(R.id.realback_seekBar, ConstraintSet.END);
        realPortraitSet.clear(R.id.realback_seekBar, ConstraintSet.BOTTOM);
        realPortraitSet.clear(R.id.realback_seekBar, ConstraintSet.START);
        realPortraitSet.connect(R.id.realback_seekBar, ConstraintSet.BOTTOM,
                R.id.video_fullscreen_icon, ConstraintSet.BOTTOM);
        realPortraitSet.connect(R.id.realback_seekBar, ConstraintSet.END,
                R.id.video_fullscreen_icon, ConstraintSet.START);
        realPortraitSet.connect(R.id.realback_seekBar, ConstraintSet.TOP,
                R.id.video_fullscreen_icon, ConstraintSet.TOP);
        realPortraitSet.connect(R.id.realback_seekBar, ConstraintSet.START,
                mParentLayout.getId(), ConstraintSet.START);

        realPortraitSet.clear(R.id.realback_textmovelayout, ConstraintSet.TOP);
        realPortraitSet.clear(R.id.realback_textmovelayout, ConstraintSet.END);
        realPortraitSet.clear(R.id.realback_textmovelayout, ConstraintSet.BOTTOM);
        realPortraitSet.clear(R.id.realback_textmovelayout, ConstraintSet.START);
        realPortraitSet.connect(R.id.realback_textmovelayout, ConstraintSet.BOTTOM,
                R.id.realback_seekBar, ConstraintSet.TOP);
        realPortraitSet.connect(R.id.realback_textmovelayout, ConstraintSet.END,
                R.id.realback_seekBar, ConstraintSet.END, DensityUtil.dip2px(this, 25));
        realPortraitSet.connect(R.id.realback_textmovelayout, ConstraintSet.START,
                R.id.realback_seekBar, ConstraintSet.START, DensityUtil.dip2px(this, 25));

        realPortraitSet.clear(R.id.slide_constraintLayout, ConstraintSet.TOP);
        realPortraitSet.clear(R.id.slide_constraintLayout, ConstraintSet.BOTTOM);
        realPortraitSet.connect(R.id.slide_constraintLayout, ConstraintSet.BOTTOM,
                R.id.realback_textmovelayout, ConstraintSet.TOP, DensityUtil.dip2px(this, 5));
        realPortraitSet.connect(R.id.slide_constraintLayout, ConstraintSet.TOP,
                R.id.headerView, ConstraintSet.BOTTOM);

        realPortraitSet.applyTo(mParentLayout);

        mLandBottomView.setVisibility(View.GONE);
        mSpeedText.setVisibility(View.GONE);
        mFullScreenIv.setVisibility(View.VISIBLE);
        mHeaderView.setHeaderColor(ContextCompat.getColor(this, R.color.bottom_tab_color));
        setHeaderTitle();
        mHeaderView.setRightImageViewVisibility(View.VISIBLE);
        mEvidenceMoreIv.setVisibility(View.GONE);
        setTimestampAndProgress(mCurrentSeconds);
        dispose(timerDisposable);
    }

    private Disposable closeAllStreamDisposable;

    /**
     * Ticks every second on the main thread from a fresh idle clock; any earlier timer is disposed
     * first so only one runs.
     */
    private void startTimer() {
        mCurrentClickTime = System.currentTimeMillis();
        dispose(timerDisposable);
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> invisibleTopView());
        addSubscription(timerDisposable);
    }

    private Disposable timerDisposable;

    /**
     * Does nothing until 15 s pass without a touch; it then hides the top group and copies its
     * GONE state to the bottom bar, speed text, capture and map buttons, and the evidence more
     * button. The timer keeps ticking, so this repeats each second while idle.
     */
    private void invisibleTopView() {
        if (System.currentTimeMillis() - mCurrentClickTime < CLOSE_VIEW_TIME) {
            return;
        }

        mBackTopGroupView.postDelayed(() -> {
            mBackTopGroupView.setVisibility(View.GONE);
            mSpeedText.setVisibility(mBackTopGroupView.getVisibility());
            mLandBottomView.setVisibility(mBackTopGroupView.getVisibility());
            if (mConnectedCarInfoEntity.getPlayBackItem() == 2) {
                mEvidenceMoreIv.setVisibility(mBackTopGroupView.getVisibility());
            }
            mCaptureIv.setVisibility(mBackTopGroupView.getVisibility());
            mShowMapIv.setVisibility(mBackTopGroupView.getVisibility());
        }, 10);
    }

    private BackViewModel mBackViewModel;

    private Disposable remoteFileInfoTaskDisposable;

    /**
     * The query starts at second 0 of the session day. CB3 servers answer through the view model,
     * and the result reaches saveTimestampMap through the CB3 observer; others are searched on a
     * new thread. With no selected channels an empty timeline is stored first and the search still
     * runs.
     */
    private void remoteFileInfoTask(String finalEndTime) {
        if (mSelectedChannelBit == 0) {
            saveTimestampMap(new VideoFileInfo[0]);
        }
        dispose(remoteFileInfoTaskDisposable);
        String beginTime = DateUtils.getInstance().formatDate2yyyyMMdd(mStartDate) +
                DateUtils.getInstance().getSecond2Timestamp(0, "");
        if (ServerVersionUtil.INSTANCE.isCb3Server()) {
            String startCb3Time = DateUtils.getInstance().formatDateTime(beginTime);
            String endCb3Time = DateUtils.getInstance().formatDateTime(mConnectedCarInfoEntity.getEndTime());
            mBackViewModel.getRecordVideoFileFromCb3(mConnectedCarInfoEntity.getVehicleId(),
                    startCb3Time, endCb3Time, "device");
        } else {


            remoteFileInfoTaskDisposable =
                    Observable.fromCallable(() -> {
                        LogUtils.INSTANCE.d(TAG, "remoteFileInfoTask is " + Thread.currentThread().getName());
                        return mPlaybackVideoBiz.searchFileListByDay(mSelectedChannelBit, beginTime, finalEndTime);
                    })
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    this::saveTimestampMap);
        }
        addSubscription(remoteFileInfoTaskDisposable);
    }

    /**
     * Server file queries start at the current position rather than the start of the day. CB3
     * servers are asked by vehicle id; others get a comma-separated list of visible channels in
     * 1-based numbering, so visible channels 0 and 2 give "1,3".
     */
    private void searchFileListByServer() {
        if (mConnectedCarInfoEntity == null) {
            return;
        }
        String id = mConnectedCarInfoEntity.getId();
        String beginTime = DateUtils.getInstance().formatDate2yyyyMMdd(mStartDate) +
                DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, "");
        String endTime = mConnectedCarInfoEntity.getEndTime();
        if (ServerVersionUtil.INSTANCE.isCb3Server()) {
            String startCb3Time = DateUtils.getInstance().formatDateTime(beginTime);
            String endCb3Time = DateUtils.getInstance().formatDateTime(endTime);
            mBackViewModel.getRecordVideoFileFromCb3(mConnectedCarInfoEntity.getVehicleId(),
                    startCb3Time, endCb3Time, "server");
        } else {
            // visible channels as a 1-based comma separated list
            StringBuilder channels = new StringBuilder();
            for (int channel = 0; channel < mChannelCount; channel++) {
                if (isVisible(channel)) {
                    channels.append(channel + 1);
                    channels.append(",");
                }
            }
            // Drops the trailing comma left by the loop.
            String channelStr = channels.substring(0, channels.length() - 1);
            mBackViewModel.searchFileListFromServer(id, DateUtils.getInstance().formatDateTime(beginTime),
                    DateUtils.getInstance().formatDateTime(endTime), channelStr);
        }
    }

    /**
     * Merges every file from every channel into one list stored under key 0, the key setTimeRange
     * reads, so the timeline shows the union of recordings. Entries with a null or empty time are
     * skipped. With no files the channel bits are still published but the shared range stays
     * empty.
     */
    private void saveTimestampMap(VideoFileInfo[] videoFileInfos) {
        Map<Integer, List<Timestamp>> timestampMap = new ConcurrentHashMap<>();
        if (videoFileInfos == null || videoFileInfos.length == 0) {
            countVisibleChannelBits();
            return;
        }
        List<Timestamp> timestamps = new ArrayList<>();
        for (VideoFileInfo videoFileInfo : videoFileInfos) {
            if (videoFileInfo != null && !StringUtil.INSTANCE.isEmpty(videoFileInfo.getStartTime())
                    && !StringUtil.INSTANCE.isEmpty(videoFileInfo.getEndTime())) {
                timestamps.add(createTimestamp(videoFileInfo.getStartTime(), videoFileInfo.getEndTime(),
                        videoFileInfo.getFileType()));
            }
        }
        countVisibleChannelBits();
        timestampMap.put(0, timestamps);
        VideoTimeRangeManager.newInstance().set(timestampMap);
        setTimeRange();
    }

    /**
     * Writes the visible bits back into the shared entity, enables capture only when both the
     * visible and the selected bits are non-zero, and broadcasts the visible bits over EventBus.
     */
    private void countVisibleChannelBits() {
        if (mConnectedCarInfoEntity == null) {
            return;
        }
        mConnectedCarInfoEntity.setVisibleChannels(mVisibleChannelBit);
        setCaptureIvStatus();
        EventBus.getDefault().post(new MsgEvent.NoticeChannelMsg((int) mVisibleChannelBit));
    }

    private void setCaptureIvStatus() {
        isEnableCapture = mVisibleChannelBit != 0 && mSelectedChannelBit != 0;
        mCaptureIv.setEnabled(isEnableCapture);
    }

    private void setTimeRange() {
        mXSeekBar.setTimeRange(VideoTimeRangeManager.newInstance().get().get(0));
    }

    /**
     * Converts both ends to seconds with date2Second, the same scale as mEndSeconds and the seek
     * bar.
     */
    private Timestamp createTimestamp(String startTime, String endTime, int fileType) {
        Date startDate = DateUtils.getInstance().formatHms2Date(startTime);
        Date endDate = DateUtils.getInstance().formatHms2Date(endTime);
        return new Timestamp(DateUtils.getInstance().date2Second(startDate),
                DateUtils.getInstance().date2Second(endDate), fileType);
    }

    /**
     * Emits 0 from a new thread and continues on the main thread, so afterCloseAllStreamTask runs
     * after the current main-thread work.
     */
    private void closeAllStreamTask() {
        dispose(closeAllStreamDisposable);
        closeAllStreamDisposable = Observable.fromCallable(() -> 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> afterCloseAllStreamTask());
        addSubscription(closeAllStreamDisposable);
    }

    private void afterCloseAllStreamTask() {
        if (isBackPrevious) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            addVideoFragment();
        }
    }


    private Disposable loadTrackAsyTaskDisposable;
    private Disposable parseRmgpsTaskDisposable;

    private boolean isExistGps = false;

    /**
     * A what of 0 means success; any other value, or a missing data key, only hides the progress
     * view. A JSON error is logged and the progress view stays.
     */
    private void afterSearchGpsDetail(HttpMsg httpMsg) {
        String msgText = httpMsg.getMsg();
        if (httpMsg.getWhat() == 0) {
            try {
                JSONObject jsonObject = new JSONObject(msgText);
                if (!jsonObject.has("data")) {
                    hideProgressView();
                    return;
                }
                JSONArray data = jsonObject.getJSONArray("data");
                parseRmgpsTask(data);
            } catch (JSONException e) {
                LogUtils.INSTANCE.e(TAG, "afterSearchGpsDetail = " + e.getMessage());
            }
        } else {
            LogUtils.INSTANCE.d(TAG, msgText);
            hideProgressView();
        }
    }

    /**
     * Conversion runs on a new thread; the map button is enabled and the track drawn on the main
     * thread.
     */
    private void parseRmgpsTask(JSONArray data) {
        dispose(parseRmgpsTaskDisposable);
        parseRmgpsTaskDisposable = Observable.fromCallable(() -> jsonArray2RmPoints(data))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        rmgpsPoints -> {
                            hideProgressView();
                            mShowMapIv.setEnabled(true);
                            if (mEvidenceDetail != null) {
                                LogUtils.INSTANCE.d(TAG, "parseRmgpsTask mEvidenceDetail lng = " +
                                        mEvidenceDetail.getLng() + ", lat = " + mEvidenceDetail.getLat());
                            }
                            loadTrack(rmgpsPoints, mEvidenceDetail);

                        });
        addSubscription(parseRmgpsTaskDisposable);

    }

    /**
     * Converts every point in place with transBdGps so the track matches the map's coordinates.
     * isExistGps is rewritten here, on the worker thread, to say whether any point came back.
     */
    private List<RMGPSPoint> jsonArray2RmPoints(JSONArray data) {
        List<RMGPSPoint> rmgpsPoints = JsonUtils.json2List(data, RMGPSPoint.class);
        RMGPSPoint rmgpsPoint;
        RMGPSPoint baiduGpsPoint;
        for (int i = 0; i < rmgpsPoints.size(); i++) {
            rmgpsPoint = rmgpsPoints.get(i);
            baiduGpsPoint = mMapDealUtils.transBdGps(rmgpsPoint.latitude, rmgpsPoint.longitude);
            rmgpsPoint.latitude = baiduGpsPoint.latitude;
            rmgpsPoint.longitude = baiduGpsPoint.longitude;
        }
        isExistGps = rmgpsPoints.size() > 0;
        return rmgpsPoints;

    }

    /**
     * A what of 1 or a missing data key gives an empty array. Channel numbers arrive 1-based.
     * Times come from the last path segment of "name" split on "-": for "dir/a-b-081500-083000"
     * the start is the first 8 characters of the session start followed by 081500. Segments with
     * fewer than four parts leave the times unset.
     */
    private VideoFileInfo[] jsonObj2RemoteFiles(HttpMsg httpMsg) {
        try {
            String msgText = httpMsg.getMsg();
            LogUtils.INSTANCE.d(TAG, msgText);
            if (httpMsg.getWhat() == 1) {
                return new VideoFileInfo[0];
            }

            JSONObject jsonObject = new JSONObject(msgText);
            if (!jsonObject.has("data")) {
                return new VideoFileInfo[0];
            }

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            VideoFileInfo[] videoFileInfos = new VideoFileInfo[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                VideoFileInfo videoFileInfo = new VideoFileInfo();
                videoFileInfo.setChannel(jsonObject1.getInt("chn") - 1);
                String name = jsonObject1.getString("name");
                String[] names = name.split("/");
                String startTime = mConnectedCarInfoEntity.getStartTime().substring(0, 8);
                String[] times = names[names.length - 1].split("-");
                if (times.length > 3) {
                    videoFileInfo.setStartTime(startTime + times[2]);
                    videoFileInfo.setEndTime(startTime + times[3]);
                }
                videoFileInfo.setFileType(jsonObject1.getInt("filetype"));
                videoFileInfos[i] = videoFileInfo;
            }
            return videoFileInfos;
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "jsonObj2RemoteFiles err = " + e.getMessage());
            return new VideoFileInfo[0];
        }
    }


    private Disposable parseVideoFilesTaskDisposable;

    /**
     * Parsing runs on a new thread; the timeline and the visible channel list are updated on the
     * main thread.
     */
    private void parseVideoFilesTask(HttpMsg httpMsg) {
        dispose(parseVideoFilesTaskDisposable);
        parseVideoFilesTaskDisposable = Observable.fromCallable(() -> jsonObj2RemoteFiles(httpMsg))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        videoFileInfos -> {
                            saveTimestampMap(videoFileInfos);
                            initChannelInfo();

                        });
        addSubscription(parseVideoFilesTaskDisposable);
    }


    @Override
    public void onMyVideoSingleTap(int selectedChannel) {
        LogUtils.INSTANCE.d(TAG, "channel is " + selectedChannel);
        if (-1 == selectedChannel) {
            return;
        }
        setFocusChannel(selectedChannel);
        setLandViewVisibility();
    }

    /**
     * Toggles the top group after 10 ms and copies its new visibility to the bottom bar and speed
     * text, to capture and map only when video exists, and to the more button only for evidence.
     */
    private void setLandViewVisibility() {
        if (ScreenUtil.INSTANCE.isPortrait(this)) {
            return;
        }
        mBackTopGroupView.postDelayed(() -> {
            mBackTopGroupView.setVisibility(mBackTopGroupView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mSpeedText.setVisibility(mBackTopGroupView.getVisibility());
            mLandBottomView.setVisibility(mBackTopGroupView.getVisibility());
            if (isExistVideo) {
                mCaptureIv.setVisibility(mBackTopGroupView.getVisibility());
                mShowMapIv.setVisibility(mBackTopGroupView.getVisibility());
            }
            if (mConnectedCarInfoEntity.getPlayBackItem() == 2) {
                mEvidenceMoreIv.setVisibility(mBackTopGroupView.getVisibility());
            }
        }, 10);

    }

    @Override
    public void netPlaybackCallback(int msgType, String jsonString, int errCode) {
        LogUtils.INSTANCE.d("netPlaybackCallback", " msgType is " + msgType + ",string = " + jsonString);
        updateVideoViewStatus();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.has("PARAM")) {
                return;
            }
            jsonObject = jsonObject.getJSONObject("PARAM");
            if (jsonObject.has("TIME")) {
                String timeString = jsonObject.getString("TIME");
                if (14 != timeString.length()) {
                    return;
                }
                updateBackTime(timeString);

            }
            changeVideoSize(jsonObject.toString());
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "netPlaybackCallback err == " + e.getMessage());
        }

    }

    /**
     * Reads only the time-of-day digits at positions 8..13, so a value ending in 123456 gives 12 ×
     * 3600 + 34 × 60 + 56 = 45296 seconds.
     */
    private void updateBackTime(String timeString) {
        int hour = Integer.parseInt(timeString.substring(8, 10));
        int minute = Integer.parseInt(timeString.substring(10, 12));
        int second = Integer.parseInt(timeString.substring(12, 14));
        int seconds = hour * 60 * 60 + minute * 60 + second;
        Observable.fromCallable(() -> {
            setTimestampAndProgress(seconds);
            return 0;
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Records each channel's frame size as "width:height" and skips frames reporting 0 for either
     * side. Surfaces are resized only when the stored ratio changed and the saved scale setting is
     * 3.
     */
    private void changeVideoSize(String jsonObjectStr) {
        int videoType = SharedPreferencesUtil.getInstance().getVideoScale();
        BackVideo backVideo = mGson.fromJson(jsonObjectStr, BackVideo.class);
        if (backVideo.width == 0 || backVideo.height == 0) {
            return;
        }
        String value = String.format("%s:%s", backVideo.width, backVideo.height);
        if (mVideoOriginScaleMap.get(backVideo.channel) == null || !value.equals(mVideoOriginScaleMap.get(backVideo.channel))) {
            mVideoOriginScaleMap.put(backVideo.channel, value);
            if (videoType != 3) {
                return;
            }
            setAllSurfaceViewSize(3);

        }
    }


    @Override
    public void mySurfaceCreated(int focusChannel, SurfaceHolder holder) {
        if (mVideoFrameType == VideoFrameType.GROUP) {
            mCountChannels++;
            if (mCountChannels != mRealShowChannelCount) {
                return;
            }
            mCountChannels = 0;
            playGroupVideo();
            LogUtils.INSTANCE.e(TAG, "double mySurfaceCreated completed");
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            LogUtils.INSTANCE.e(TAG, "single mySurfaceCreated completed");
            playSingleVideo(focusChannel);
        }

    }

    /**
     * Shown once per screen, for evidence playback off Wi-Fi, with the file size. Answering play
     * resumes playback and anything else pauses it.
     */
    private void showDialogByNonWifiPlayEvidence() {
        if (playbackItem == 2 && !isWifi && needPlayBackTips) {
            needPlayBackTips = false;


            FragmentCommonDialog fragmentCommonDialog = FragmentCommonDialog.getInstance(
                    getString(R.string.playback_tip_videosize) +
                            VideoUtils.getInstance().getNumSize2Text(mVideoSize) +
                            "," + getString(R.string.playback_tip_sure_play));
            fragmentCommonDialog.setOnClickListener(play -> {
                pausePlay(!play);
                onUpdatePauseStatus();
            });
            fragmentCommonDialog.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Without video the pause goes to the track player, and the current speed step is reapplied
     * with the new pause state.
     */
    public void pausePlay(boolean isPauseTag) {
        isPause = isPauseTag;
        if (isExistVideo)
            mPlaybackVideoBiz.pause(isPauseTag);
        else {
            if (mTrackInfoMap != null) {
                mTrackInfoMap.pause((int) mTrackId, isPauseTag);
                mTrackInfoMap.setSpeed((int) mTrackId, ITEM[mCurrentItem], isPause);
            }

        }
    }

    @Override
    protected void setFocusChannel(int channel) {
        super.setFocusChannel(channel);
        Observable.fromCallable(() -> {
            mPlaybackVideoBiz.closeVoice();
            mPlaybackVideoBiz.openVoice(channel);
            return 0;
        }).subscribeOn(Schedulers.newThread())
                .subscribe();
    }


    /**
     * Stores the given detail, then draws nothing unless GPS exists, the map is shown and there
     * are at least two points. For evidence on isLater262 servers it draws the split alarm track
     * plus the red alarm marker, or just the marker when no track qualifies; otherwise it starts
     * the playable real-time track.
     */
    private void loadTrack(List<RMGPSPoint> rmgpsPoints, EvidenceDetail evidenceDetail) {
        LogUtils.INSTANCE.d(TAG, "rmgpsPoints size is " + rmgpsPoints.size());
        boolean isShowTrack = isExistGps && isSelectedMap;
        boolean isShowLocation = ServerVersionUtil.INSTANCE.isLater262() && playbackItem == 2;
        mEvidenceDetail = evidenceDetail;
        if (rmgpsPoints.size() < 2 || !isShowTrack) {
            if (isShowLocation) {
                drawAlarmMarker();
            }
            hideProgressView();
            return;
        }

        if (isShowLocation) {
            loadTrackLine(rmgpsPoints);
            drawAlarmMarker();
            return;
        }

        addRealTimeTrack(rmgpsPoints);

    }

    /**
     * Nothing happens without points or before the track map exists.
     */
    private void addRealTimeTrack(List<RMGPSPoint> rmgpsPoints) {
        if (rmgpsPoints == null || rmgpsPoints.size() == 0) {
            return;
        }

        if (mTrackInfoMap == null) {
            return;
        }
        LogUtils.INSTANCE.d(TAG, "start play track");
        loadTrackAsyTask(rmgpsPoints);
    }

    /**
     * The track id is taken from the current time in milliseconds and cast to int; pause, seek and
     * speed calls use the same cast value.
     */
    private void initRmTrack(List<RMGPSPoint> rmgpsPoints) {
        mTrackId = System.currentTimeMillis();
        mRmTrack = new RMTrack();
        mRmTrack.setPointList(rmgpsPoints);
        mRmTrack.setTrackID((int) mTrackId);
        mRmTrack.setTrackColor(Color.BLUE);
        mRmTrack.setTrackLineType(2);
        mRmTrack.setTrackName(mConnectedCarInfoEntity.getName());
        mRmTrack.setVehicleId(mConnectedCarInfoEntity.getId());
        mTrackInfoMap.addTrack(mRmTrack);
    }

    private EvidenceAlarmDetailPwn mAlarmDetailPwn;

    /**
     * Opens the alarm popup only when the map is enlarged and the tapped marker lies within DIFFER
     * of the evidence position in both latitude and longitude, then copies the alarm type,
     * location and time onto the tapped point. mCurrentRmgpsData keeps it for redraws after the
     * map moves.
     */
    private void showAlarmDetailPwn(RMGPSData rmgpsData) {
        if (mBaseInfoMap == null || !isEnlargeMap || rmgpsData.mRMGPSPoint == null
                || Math.abs(rmgpsData.mRMGPSPoint.getLatitude() - mEvidenceDetail.getLat()) > DIFFER
                || Math.abs(rmgpsData.mRMGPSPoint.getLongitude() - mEvidenceDetail.getLng()) > DIFFER) {
            return;
        }
        rmgpsData.mRMGPSPoint.setAlarmType(mEvidenceDetail.getAlarmType());
        rmgpsData.mRMGPSPoint.setLocation(mEvidenceDetail.getLocation());
        rmgpsData.mRMGPSPoint.setGpsTime(mEvidenceDetail.getStartTime());
        mCurrentRmgpsData = rmgpsData;
        mAlarmDetailPwn = new EvidenceAlarmDetailPwn(this, mBaseInfoMap, rmgpsData);
        mAlarmDetailPwn.showInfoWindow(rmgpsData);
    }

    /**
     * A position of exactly (0, 0) is treated as unknown and no marker is drawn; otherwise the red
     * marker is placed, the map centred on it at the current zoom, and marker taps routed to the
     * alarm popup.
     */
    private void drawAlarmMarker() {
        RMGPSPoint alarmGps = new RMGPSPoint(mEvidenceDetail.getLat(), mEvidenceDetail.getLng());
        if (mTrackInfoMap == null || mBaseInfoMap == null || (alarmGps.latitude == 0 && alarmGps.longitude == 0)) {
            return;
        }

        mTrackInfoMap.setMarker(alarmGps, R.drawable.img_redmarker);
        LogUtils.INSTANCE.d("drawAlarmMarker", "mEvidenceDetail lng = "
                + alarmGps.getLongitude() + ", lat = " + alarmGps.getLatitude());
        mBaseInfoMap.setMapCenter(alarmGps.latitude, alarmGps.longitude, mBaseInfoMap.getMapZoomLevel());
        mTrackInfoMap.setOnMarkerClickListener(this::showAlarmDetailPwn);
    }

    /**
     * Splits the points around the evidence start time: points at or before start − 5 min go to
     * the front track, at or after start + 5 min to the next track, the rest to the alarm track.
     * For a 10:00:00 start, a point at 09:55:00 is front and one at 10:05:00 is next. Points at
     * (0, 0) are skipped, and every window point except the exact alarm point gets a blue marker.
     */
    private void loadTrackLine(List<RMGPSPoint> rmgpsPoints) {
        RMTrack mAlarmTrack = new RMTrack();
        RMTrack mFrontTrack = new RMTrack();
        RMTrack mNextTrack = new RMTrack();
        List<RMGPSPoint> mAlarmRmgpsPoints = new CopyOnWriteArrayList<>();
        List<RMGPSPoint> mPointBefore = new CopyOnWriteArrayList<>();
        List<RMGPSPoint> mPointAfter = new CopyOnWriteArrayList<>();

        long rightMost = DateUtils.getInstance().addTime(
                mEvidenceDetail.getStartTime(), "yyyy-MM-dd HH:mm:ss", TIME_OFFSET);  //300*1000
        long leftMost = DateUtils.getInstance().subTime(
                mEvidenceDetail.getStartTime(), "yyyy-MM-dd HH:mm:ss", TIME_OFFSET);
        long time;
        for (RMGPSPoint rmgpsPoint : rmgpsPoints) {
            time = DateUtils.getInstance().stringToLong(rmgpsPoint.gpsTime, "yyyy-MM-dd HH:mm:ss");
            if (rmgpsPoint.getLongitude() == 0 && rmgpsPoint.getLatitude() == 0) continue;
            if (time <= leftMost) {
                mPointBefore.add(rmgpsPoint);
            } else if (time >= rightMost) {
                mPointAfter.add(rmgpsPoint);
            } else {
                mAlarmRmgpsPoints.add(rmgpsPoint);
                boolean isEqual = rmgpsPoint.getLatitude() == mEvidenceDetail.getLat()
                        && rmgpsPoint.getLongitude() == mEvidenceDetail.getLng()
                        && DateUtils.getInstance().stringToLong(mEvidenceDetail.getStartTime(),
                        "yyyy-MM-dd HH:mm:ss") == time;
                if (!isEqual) {
                    mTrackInfoMap.setMarker(rmgpsPoint, R.drawable.img_bluemarker);

                }
            }
        }
        //拼接线路
        if (mPointBefore.isEmpty()) {
            // Joins the segments: the alarm line starts at the last front point, or at the last
            // next point when there is no front, and ends at the first next point so the three
            // lines meet.
            if (!mPointAfter.isEmpty()) {
                mAlarmRmgpsPoints.add(0, mPointAfter.get(mPointAfter.size() - 1));
            }
        } else {
            mAlarmRmgpsPoints.add(0, mPointBefore.get(mPointBefore.size() - 1));
        }
        if (!mPointAfter.isEmpty()) {
            mAlarmRmgpsPoints.add(mPointAfter.get(0));
        }

        mAlarmTrack.setPointList(mAlarmRmgpsPoints);
        mAlarmTrack.setTrackID(0);
        mAlarmTrack.setTrackColor((int) 0XAAFF0000);
        mAlarmTrack.setTrackLineType(2);

        mFrontTrack.setPointList(mPointBefore);
        mFrontTrack.setTrackID(1);
        mFrontTrack.setTrackColor(Color.BLUE);
        mFrontTrack.setTrackLineType(1);

        mNextTrack.setPointList(mPointAfter);
        mNextTrack.setTrackID(2);
        mNextTrack.setTrackColor(Color.BLUE);
        mNextTrack.setTrackLineType(1);


        // A line needs at least two points, so shorter segments are not added.
        if (mAlarmRmgpsPoints.size() > 1) {
            mTrackInfoMap.addTrack(mAlarmTrack);
        }
        if (mPointBefore.size() > 1) {
            mTrackInfoMap.addTrack(mFrontTrack);
        }
        if (mPointAfter.size() > 1) {
            mTrackInfoMap.addTrack(mNextTrack);
        }


    }

    /**
     * The track is built off the main thread and prepared on it. mRmTrack is replaced here and
     * again inside initRmTrack.
     */
    private void loadTrackAsyTask(List<RMGPSPoint> rmgpsPoints) {
        mRmTrack = new RMTrack();
        LogUtils.INSTANCE.d(TAG, "mRmgpsPoints size is " + rmgpsPoints.size());
        dispose(loadTrackAsyTaskDisposable);
        loadTrackAsyTaskDisposable =
                Observable.fromCallable(
                        () -> {
                            initRmTrack(rmgpsPoints);
                            return 0;
                        })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> startPrepareTrack());

    }

    /**
     * Only GPS-only sessions play the track: they start at mCurrentSeconds with the current pause
     * state and speed step. Every track time update then drives the timeline and refreshes an open
     * info window on the UI thread.
     */
    private void startPrepareTrack() {
        boolean isPlay = isExistGps && !isExistVideo;
        mTrackInfoMap.prepare((int) mTrackId, isPlay);
        hideProgressView();
        if (isPlay) {
            LogUtils.INSTANCE.d(TAG, "play");
            mTrackInfoMap.play(0);
            mTrackInfoMap.seekTrack(mCurrentSeconds, isPause);
            mTrackInfoMap.setSpeed((int) mTrackId, ITEM[mCurrentItem], isPause);
        }
        mTrackInfoMap.setOnUpdateTrackTimeListener(rmgpsData -> {
            onUpdateTime(rmgpsData.mRMGPSPoint.getSecondTime());
            mCurrentRmgpsData = rmgpsData;
            if (mMapDetailWindow != null && mMapDetailWindow.isShowing()) {
                runOnUiThread(() -> mMapDetailWindow.updateInfoWindow(rmgpsData));
            }
        });

    }

    @Override
    public void onMyMapTouch() {
        mMapDetailWindow = null;
        if (mAlarmDetailPwn != null && mAlarmDetailPwn.isShowing()) {
            mAlarmDetailPwn.hideInfoWindow();
        }
    }

    @Override
    public void onMapStatusChange() {
        if (ServerVersionUtil.INSTANCE.isLater262() && playbackItem == 2) {
            if (mAlarmDetailPwn == null || !mAlarmDetailPwn.isShowing()) {
                return;
            }
            mAlarmDetailPwn.showInfoWindow(mCurrentRmgpsData);
        } else {
            if (mMapDetailWindow == null || !mMapDetailWindow.isShowing()) {
                return;
            }
            runOnUiThread(() -> mMapDetailWindow.updateInfoWindow(mCurrentRmgpsData));
        }
    }

    @Override
    public void onMyMapDoubleClick() {
        if (isExistGps && !isExistVideo) {
            return;
        }
        super.onMyMapDoubleClick();
    }


}
