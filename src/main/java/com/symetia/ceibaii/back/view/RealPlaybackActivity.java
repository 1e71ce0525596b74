/*
 * Runs a playback screen that shows recorded video, a GPS track on a map, or both, for one vehicle
 * over a time window, in one of three modes chosen by playBackItem (0 device, 1 server, 2
 * evidence). initViews copies the intent extras and any saved state into fields, then doBusiness
 * calls init, which computes the time bounds and picks a file-timeline loader, and then
 * addVideoFragment, which builds a FragmentBackVideo from the shared channel bitmasks and the
 * status map. File lists and GPS points arrive through BackViewModel LiveData or RxJava background
 * tasks. They are parsed off the main thread and handed to the seek bar through
 * VideoTimeRangeManager, or to the map through EventBus. Playback time comes back from the
 * fragment through onUpdateTime and onPlaybackVideo and is mapped onto a 0..10000 seek bar, while
 * user drags go the other way through seekDone; orientation changes rewire the ConstraintLayout in
 * code and start or stop a timer that auto-hides the landscape controls.
 */
package com.symetia.ceibaii.back.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.symetia.baselibary.utils.FileUtils;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.back.entity.BackVideoFile;
import com.symetia.ceibaii.back.viewmodel.BackViewModel;
import com.symetia.ceibaii.biz.BaseBiz;
import com.symetia.ceibaii.biz.IPlaybackVideoBiz;
import com.symetia.ceibaii.biz.PlaybackVideoImpl;
import com.symetia.ceibaii.common.Account;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.ceibaii.evidence.entity.EvidenceDetail;
import com.symetia.ceibaii.evidence.view.EvidenceBackPw;
import com.symetia.ceibaii.evidence.viewmodel.EvidenceViewModel;
import com.symetia.ceibaii.listener.IndicatorViewPager;
import com.symetia.ceibaii.listener.OnMyVideoPageChangeListener;
import com.symetia.ceibaii.listener.OnUpdateTimeListener;
import com.symetia.ceibaii.listener.OnVideoFrameChangedListener;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.JsonUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.PermissionsChecker;
import com.symetia.ceibaii.utils.ScreenUtil;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.ceibaii.video.base.VideoActivity;
import com.symetia.ceibaii.video.base.VideoFragment;
import com.symetia.ceibaii.view.AspectRadioPopWnd;
import com.symetia.ceibaii.view.ChannelHorizontalScrollView;
import com.symetia.ceibaii.view.HeaderView;
import com.symetia.ceibaii.view.LocalCaptureWindow;
import com.symetia.ceibaii.view.TextMoveLayout;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.DensityUtil;
import com.symetia.rmmapdemo.utils.StringUtil;
import com.symetia.rmseekbar.RmSeekBar;
import com.symetia.rmseekbar.Timestamp;
import com.symetia.rmseekbar.VideoTimeRangeManager;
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
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealPlaybackActivity extends VideoActivity implements View.OnTouchListener, OnVideoFrameChangedListener,
        OnMyVideoPageChangeListener, AspectRadioPopWnd.OnAspectRadioClickListener, VideoFragment.OnPlaybackVideoListener,
        VideoSurfaceView.OnMyVideoSingleTapListener, RmSeekBar.OnSeekBarChangeListener, OnUpdateTimeListener,
        PermissionsChecker.PermissionCheckListener, IndicatorViewPager {
    /**
     * Also used as the fragment tag in commitFragment, so the playback fragment can be found under
     * this name in the fragment manager.
     */
    private static final String TAG = RealPlaybackActivity.class.getSimpleName();
    /**
     * Pattern used only by loadGpsDetailTimeStr to parse the evidence time and to format the
     * one-hour window around it.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Margin in seconds that seekDone keeps before the end of the seek range: a target at or past
     * the maximum is pulled back by 5 seconds, and a timeline shorter than 10 seconds (2 * 5)
     * seeks to 0.
     */
    private static final int PLAYBACK_MOVE_PERIOD = 5;
    /**
     * Resolution of the seek bar. Seconds map to progress as seconds * 10000 / mEndSeconds, and
     * onProgressChanged inverts it; for example, with mEndSeconds 40000, second 30000 gives
     * progress 7500, and progress 7500 maps back to second 30000.
     */
    private static final int SEEKBAR_PROGRESS_MAX = 10000;
    /**
     * Idle time in milliseconds (15 s) after the last touch before invisibleTopView hides the
     * landscape controls; startTimer checks it once per second.
     */
    private static final long CLOSE_VIEW_TIME = 15 * 1000;

    /**
     * Top control group toggled by a single tap and by the auto-hide timer in landscape; its
     * visibility is copied onto the speed text, bottom bar, capture, map and evidence buttons.
     */
    @BindView(R.id.group_back_top_view)
    View mBackTopGroupView;
    @BindView(R.id.rg_realvideo_tips)
    RadioGroup mDotsRg;
    @BindView(R.id.video_channelcount_contianer)
    LinearLayout mChannelCountlLlyt;
    @BindView(R.id.video_videochannelhorizontalscrollview)
    ChannelHorizontalScrollView mVideoChannelsHsv;
    @BindView(R.id.realback_textmovelayout)
    TextMoveLayout mTextMoveLayout;
    @BindView(R.id.realback_seekBar)
    RmSeekBar mXSeekBar;
    @BindView(R.id.realback_capture)
    ImageView mCaptureIv;
    @BindView(R.id.realback_more)
    View mEvidenceMoreIv;
    @BindView(R.id.realback_map)
    CheckBox mShowMapIv;
    @BindView(R.id.video_fullscreen_icon)
    ImageView mFullScreenIv;
    @BindView(R.id.tv_video_speed)
    TextView mSpeedText;
    @BindView(R.id.headerView)
    HeaderView mHeaderView;
    @BindView(R.id.header_left_iv)
    ImageView mHeaderLeftIv;
    @BindView(R.id.header_right_iv)
    ImageView mHeaderRightIv;
    @BindView(R.id.header_center_title)
    TextView mHeaderTitleTv;
    @BindView(R.id.realback_fast)
    View mFastView;
    @BindView(R.id.realback_slow)
    View mSlowIv;
    @BindView(R.id.realback_start_time)
    View mStartTimeView;
    @BindView(R.id.realback_end_time)
    View mEndTimeView;
    @BindView(R.id.realback_puse)
    ImageView mVideoPauseIv;
    @BindView(R.id.progress_view)
    View mProgressView;
    @BindView(R.id.tv_playback_land_bottom)
    View mLandBottomView;
    @BindView(R.id.playback_container)
    View mContainerView;
    @BindView(R.id.parent_layout)
    ConstraintLayout mParentLayout;

    /**
     * Second last computed from the seek bar position in onProgressChanged, including programmatic
     * changes; read by onStopTrackingTouch to seek and by onStop to remember a restart point.
     * Volatile because it is written and read from different callbacks.
     */
    private volatile int mSeekSeconds;
    private String mStartTime;
    private String mEndTime;
    /**
     * True from onStartTrackingTouch until seekDone finishes; while set, onUpdateTime and
     * onPlaybackVideo drop the fragment's time reports so the thumb is not pulled away from the
     * user's finger.
     */
    private boolean isTouchSeekBar = false;
    private volatile boolean direction = true; // true is forward playback and false is back playback.
    private FragmentManager mFragmentManager;
    private FragmentTransaction mTransaction;
    /**
     * Created again on each addVideoFragment call and null until the first one, which is why the
     * click handlers check it for null before delegating.
     */
    private FragmentBackVideo mFragmentBackVideo;
    // The end time of video, in seconds.
    private int mEndSeconds;
    /**
     * Copied from the entity in initViews. It gates timeline loading in device and server modes,
     * the end-of-range clamp in seekDone, and which controls the tap toggle shows.
     */
    private boolean existVideo;

    /**
     * Singleton used only by remoteFileInfoTask when the server is not Cb3, to list device files
     * for the selected channels.
     */
    private final IPlaybackVideoBiz mPlaybackVideoBiz = PlaybackVideoImpl.getInstance();
    /**
     * Each background task keeps its Disposable so that starting it again disposes the previous
     * run first, and onDestroy disposes all of them.
     */
    private Disposable parseVideoFilesTaskDisposable;
    private Disposable timerDisposable;
    private Disposable remoteFileInfoTaskDisposable;
    private Disposable closeAllStreamDisposable;
    private Disposable captureDisposable;
    private Disposable mStopAllTaskDisposable;
    private Disposable parseRmgpsTaskDisposable;
    /**
     * Date prefix built by formatDate2yyyyMMdd from the start date. Full timestamps are built by
     * appending getSecond2Timestamp(seconds, "") to it, for seeks, stream removal, file searches
     * and parsed Cb3 file times.
     */
    private String startDateStr;
    private boolean selectedMap = false;
    private boolean existGps = false;
    /**
     * Passed to FragmentBackVideo. It is taken from the intent extras only while still 0, and from
     * saved state when the activity is recreated.
     */
    private long mVideoSize;

    private final VideoUtils mVideoUtils = VideoUtils.getInstance();
    /**
     * Highest second accepted by onPlaybackVideo. onPlaybackVideo refreshes the UI only when a
     * report exceeds it, onUpdateTime overwrites it, and onStopTrackingTouch resets it to 0 so
     * that after a backward seek the lower times are accepted again.
     */
    private int mParams = 0;
    /**
     * Playback mode from the entity: 0 device, 1 server, 2 evidence. It selects the header title
     * and the timeline loader, and it enables the evidence-only button, the evidence GPS window
     * and the file-id handling.
     */
    private int playBackItem = 0;
    private BackViewModel mBackViewModel;
    /**
     * Read by afterCloseAllStreamTask: when true the fragment is paused, its track stopped and the
     * screen turned to portrait; when false the fragment is rebuilt. openMap clears it before
     * closing streams.
     */
    private boolean backPrevious = false;
    private EvidenceDetail mEvidenceDetail; // evidence alarm detail
    /**
     * Ensures the layout listener in initViews records surfacePortraitHeight only once, from the
     * first non-zero measured container height.
     */
    private boolean isMeasuredHeight = false;

    /**
     * Toggles one channel from the channel strip. The row's tag holds the channel index, and the
     * bit is subtracted when the box was checked and added when it was not, so the arithmetic
     * relies on the checkbox state matching the bit. Example: bits 0b0101 with channel 2 checked
     * gives 5 - 4 = 1.
     */
    private final View.OnClickListener mChannelRelativeLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int channel = (int) view.getTag();
            final boolean checked = mChannelCbs[channel].isChecked();
            if (!mChannelCbs[channel].isEnabled()) {
                return;
            }
            // Deselecting waits 300 ms and selecting waits 350 ms. The progress view covers the
            // wait and the capture button is re-evaluated right away from the new bits.
            long delayTime = 300;
            if (checked) {
                mSelectedChannelBits -= 1L << channel;
            } else {
                delayTime = 350;
                mSelectedChannelBits += 1L << channel;
            }

            showProgressView();
            setCaptureIvStatus();
            // After the delay, on the main thread, the new bits are stored in the entity and the
            // strip is rebuilt without re-inflating rows. Only for a deselected channel is the
            // fragment asked to drop that channel's stream.
            final Disposable disposable = Observable.timer(delayTime, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                        hideProgressView();

                        mConnectedCarInfoEntity.setSelectedChannelBits(mSelectedChannelBits);
                        showChannelLayout(false);

                        // Current position as a full timestamp: the date prefix followed by the
                        // time of mCurrentSeconds with no separators, the same form seekDone
                        // sends.
                        final String timestamp = String.format("%s%s", startDateStr,
                                DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, ""));
                        if (checked) {
                            mFragmentBackVideo.removerStream(timestamp, channel, mSelectedChannelBits);
                        }
                    });
            // Registered with the base class subscription list rather than a field, so several
            // clicks can each have a pending timer.
            addSubscription(disposable);
        }
    };

    /**
     * Aspect choice loaded from preferences in doBusiness, updated by onAspectRadioClick, and
     * re-applied to the fragment after every orientation change.
     */
    private int mCurrentVideoScale = 0;

    /**
     * Used by json2VideoFiles to map each element of the Cb3 "data" array onto BackVideoFile.
     */
    private final Gson gson = new Gson();

    /**
     * Sticky subscriber, so an event posted before registerEventBus runs in doBusiness is still
     * delivered. The id list is cleared on every event but refilled only on a Cb3 server in
     * evidence mode.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getEvidenceFileIds(MsgEvent.EvidenceFileIdsEvent event) {
        LogUtils.INSTANCE.e(TAG, "getEvidenceFileIds ");
        mFileIdList.clear();
        if (ServerVersionUtil.INSTANCE.isCb3Server() && playBackItem == 2) {
            mFileIdList.addAll(event.getEvidenceFileIds());
        }
    }

    /**
     * Dispatches the timeline load by mode; unknown modes are only logged here, while
     * setHeaderTitle throws for them.
     */
    private void selectPlaybackType() {
        switch (playBackItem) {
            case 0: // device
                loadTimeLine2Device();
                break;
            case 1: // server
                loadTimeLine2Server();
                break;
            case 2: // evidence
                loadTimeLine2Evidence();
                break;
            default:
                LogUtils.INSTANCE.e(TAG, "playback type err");
                break;
        }
    }

    /**
     * Evidence mode loads the timeline without checking existVideo. When no timeline is cached, it
     * is built from the file infos already carried by the entity instead of being searched; the
     * evidence detail is fetched only when isLater262 holds.
     */
    private void loadTimeLine2Evidence() {
        mFileIdList = mConnectedCarInfoEntity.getFileIdList();
        // VideoTimeRangeManager holds a shared timeline. When it is non-empty, the earlier ranges
        // are applied to the seek bar and no search runs; restoreOriginalStatus clears the
        // timeline when the screen exits.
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
     * Server mode searches only when the video exists and no timeline is cached. With a cached
     * timeline, the file ids are taken from the entity before the range is reapplied.
     */
    private void loadTimeLine2Server() {
        if (existVideo) {
            if (VideoTimeRangeManager.newInstance().get().isEmpty()) {
                searchFileListByServer();
            } else {
                mFileIdList = mConnectedCarInfoEntity.getFileIdList();
                setTimeRange();
            }
        }
    }

    /**
     * Device mode asks for the recorded files up to the entity's end time, unless a cached
     * timeline can be reused.
     */
    private void loadTimeLine2Device() {
        if (existVideo) {
            if (VideoTimeRangeManager.newInstance().get().isEmpty()) {
                remoteFileInfoTask(mConnectedCarInfoEntity.getEndTime());
            } else {
                setTimeRange();
            }
        }
    }

    /**
     * Order matters: initPlayDates sets startDateStr, which the file searches prefix onto their
     * times, and initBackViewModel must create mBackViewModel before selectPlaybackType calls into
     * it.
     */
    private void init() {
        VehicleTreeUtils.getInstance().setPlayVideoId(mConnectedCarInfoEntity.getId());
        initPlayDates();
        showMapIcon();
        mHeaderRightIv.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ? View.GONE
                : mHeaderRightIv.getVisibility());

        initBackViewModel();
        selectPlaybackType();
    }

    /**
     * Skipped when the detail already came from the intent or saved state; otherwise one evidence
     * id is searched and the result handled by afterEvidenceDetail.
     */
    private void initEvidenceViewModel() {
        if (mEvidenceDetail != null) {
            return;
        }

        final EvidenceViewModel viewMode = ViewModelProviders.of(this).get(EvidenceViewModel.class);
        final String[] evidenceIds = new String[]{mConnectedCarInfoEntity.getEvidenceId()};
        viewMode.searchEvidenceDetail(evidenceIds);
        viewMode.mSearchEvidenceDetailData.observe(this, this::afterEvidenceDetail);
    }

    /**
     * Registers three observers: the GPS detail, the legacy server file list (parsed in the
     * background) and the Cb3 file list (parsed inline). A Cb3 response whose what is 1 is
     * ignored, matching the failure code that jsonObj2RemoteFiles checks.
     */
    private void initBackViewModel() {
        mBackViewModel = ViewModelProviders.of(this).get(BackViewModel.class);
        mBackViewModel.mSearchGpsDetailLiveData.observe(this, this::afterSearchGpsDetail);
        mBackViewModel.mSearchRecordVideoFileFromServerLiveData.observe(this, this::parseVideoFilesTask);
        mBackViewModel.mSearchRecordVideoFileFromCb3LiveData.observe(this, response -> {
            if (null != response && response.getWhat() != 1) {
                final VideoFileInfo[] videoFileInfos = json2VideoFiles(response.getMsg());
                saveTimestampMap(videoFileInfos);
            }
        });
    }

    /**
     * Keeps only the first element of the "data" array as the evidence detail, then converts its
     * coordinates. A missing key, an empty array or a JSON error leaves mEvidenceDetail unchanged,
     * and a JSON error is only logged.
     */
    private void afterEvidenceDetail(HttpMsg httpMsg) {
        try {
            JSONObject jsonObject = new JSONObject(httpMsg.getMsg());
            if (!jsonObject.has("data")) {
                return;
            }

            final JSONArray jsonArray = jsonObject.getJSONArray("data");
            if ("[]".equals(jsonArray.toString()) || StringUtil.INSTANCE.isEmpty(jsonArray.toString())) {
                return;
            }

            mEvidenceDetail = (EvidenceDetail) JsonUtils.json2List(jsonArray, EvidenceDetail.class).get(0);
            transEvidenceAlarmGps();
            LogUtils.INSTANCE.e(TAG, "mEvidenceDetail lng = " + mEvidenceDetail.getLng() + ", lat = " + mEvidenceDetail.getLat());
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "afterEvidenceDetail err = " + e.getMessage());
        }
    }

    /**
     * Saves the evidence detail and video size so initViews can restore them after the activity is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EvidenceDetail", mEvidenceDetail);
        outState.putLong("VIDEO_SIZE", mVideoSize);
    }

    /**
     * Reads the intent extras first and then lets saved state override them, because the
     * saved-state block runs second. The channel scroller starts disabled until an
     * UpdateVideoViewStatus event enables it.
     */
    @Override
    public void initViews() {
        super.initViews();
        mVideoChannelsHsv.setEnabled(false);
        mCaptureIv.setOnTouchListener(this);

        if (mFullScreenIv != null) {
            mFullScreenIv.setOnTouchListener(this);
            mFullScreenIv.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ? View.GONE : View.VISIBLE);
        }

        // From the extras, the entity is taken only if still null and the size only if still 0, so
        // values kept across a configuration change are not replaced.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (mConnectedCarInfoEntity == null) {
                mConnectedCarInfoEntity = (ConnectedCarInfoEntity) bundle.getSerializable("ConnectedCarInfoEntity");
            }

            if (0L == mVideoSize) {
                mVideoSize = bundle.getLong("VIDEO_SIZE", 0L);
            }

            mEvidenceDetail = (EvidenceDetail) bundle.getSerializable("EvidenceDetail");
            getDefaultFocusChannel();
        }

        // On recreation these keys restore the play position, speed, page layout, per-channel
        // status, pause state, focus, cached GPS points, frame type and map state, overriding what
        // the extras supplied.
        if (baseSavedInstanceState != null) {
            mEvidenceDetail = (EvidenceDetail) baseSavedInstanceState.getSerializable("EvidenceDetail");
            mConnectedCarInfoEntity = (ConnectedCarInfoEntity) baseSavedInstanceState.getSerializable("ConnectedCarInfoEntity");
            mVideoSize = baseSavedInstanceState.getLong("VIDEO_SIZE");
            mCurrentSeconds = baseSavedInstanceState.getInt("CURRENT_SECONDS");
            mCurrentSpeed = baseSavedInstanceState.getInt("CURRENT_SPEED");
            mPageChannelNum = baseSavedInstanceState.getInt("PAGE_CHANNEL_NUM");
            mVideoStatusMap = JsonUtils.castMap(baseSavedInstanceState.getSerializable("VIDEO_STATUS_MAP"),
                    Integer.class, ChannelInfo.class);
            isPause = baseSavedInstanceState.getBoolean("IS_PAUSE");
            focusChannel = baseSavedInstanceState.getInt("FOCUS_CHANNEL", 0);
            rmgpsPointList = (List<RMGPSPoint>) baseSavedInstanceState.getSerializable("gpsPointList");
            mVideoFrameType = (VideoFrameType) baseSavedInstanceState.getSerializable("mVideoFrameType");
            enlargeMap = baseSavedInstanceState.getBoolean("isEnlargeMap");
            needPlayBackTips = baseSavedInstanceState.getBoolean("NEED_PLAYBACK_TIP");
        }

        // Mode taken from the entity; transEvidenceAlarmGps needs it before it can decide whether
        // to convert the evidence coordinates.
        playBackItem = mConnectedCarInfoEntity.getPlayBackItem();
        transEvidenceAlarmGps();
        if (mConnectedCarInfoEntity != null) {
            getChannelInfo();
            existGps = mConnectedCarInfoEntity.isExistGps();
            existVideo = mConnectedCarInfoEntity.isExistVideo();
        }

        setHeaderTitle();
        if (mShowMapIv != null) {
            // The map toggle is hidden on old tab versions and when the entity reports no GPS.
            mShowMapIv.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() || !existGps ? View.GONE : View.VISIBLE);
        }

        mVideoChannelsHsvWidth = (int) getResources().getDimension(R.dimen.video_channel_select_width);
        mVideoChannelsHsv.setPagesScrollParms(mVideoChannelsHsvWidth, mChannelCount);

        // The button shows the play icon while paused and the pause icon while playing.
        mVideoPauseIv.setBackgroundResource(isPause ? R.drawable.play : R.drawable.puse);

        // Fires on every layout pass, but records the portrait surface height only once: at the
        // first non-zero measure, when no value was set yet.
        mContainerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int measuredHeight = mContainerView.getMeasuredHeight();
            if (measuredHeight != 0 && surfacePortraitHeight == 0 && !isMeasuredHeight) {
                surfacePortraitHeight = measuredHeight;
                isMeasuredHeight = true;
            }
        });
    }

    /**
     * Picks the lowest channel whose visible bit is set. Example: visible bits 0b0110 give
     * focusChannel 1. With no visible bit, focusChannel keeps its previous value.
     */
    private void getDefaultFocusChannel() {
        for (int i = 0; i < mConnectedCarInfoEntity.getChannelCount(); i++) {
            if (((mConnectedCarInfoEntity.getVisibleChannels() >> i) & 1L) != 0) {
                focusChannel = i;
                break;
            }
        }
    }

    /**
     * Any mode other than 0, 1 or 2 throws. The title is shown only in portrait, because the
     * landscape header is transparent and untitled.
     */
    private void setHeaderTitle() {
        switch (playBackItem) {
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
        mHeaderTitleTv.setVisibility(ScreenUtil.INSTANCE.isPortrait(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * Only playing gps does not show map icon
     */
    private void showMapIcon() {
        // Video and GPS: map toggle disabled (until updateVideoViewStatus enables it) and capture
        // shown. Video only: capture shown and map unchecked. GPS only: map forced on and the page
        // dots hidden. With neither, nothing changes.
        if (existGps && existVideo) {
            playVideoAndGpsStatus();
        } else if (existVideo) {
            onlyPlayVideoStatus();
        } else if (existGps) {
            mShowMapIv.setVisibility(View.INVISIBLE);
            mDotsRg.setVisibility(View.GONE);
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
     * GPS-only layout: capture and aspect buttons hidden, page size 3 (the map page size that
     * openMap also uses), single frame, and the map checked and enlarged. Evidence mode on
     * isLater262 also forces landscape.
     */
    private void onlyPlayGpsStatus() {
        enableImageView(false);
        mPageChannelNum = 3;
        mVideoFrameType = VideoFrameType.SINGLE;
        selectedMap = true;
        mShowMapIv.setChecked(true);
        enlargeMap = true;
        viewStatusByLaterAndLand();
    }

    /**
     * Only evidence playback on isLater262 is locked to landscape; back checks the same condition
     * to exit directly instead of rotating.
     */
    private void viewStatusByLaterAndLand() {
        if (playBackItem == 2 && ServerVersionUtil.INSTANCE.isLater262()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void doBusiness() {
        super.doBusiness();
        // The scale is read before the fragment exists so changeToLandscape and changeToPortrait
        // can apply it. The event bus is registered before addVideoFragment, whose GPS loading
        // posts PlayTrack events.
        mCurrentVideoScale = SharedPreferencesUtil.getInstance().getVideoScale();
        init();
        registerEventBus();
        addVideoFragment();
    }

    private void enableImageView(boolean enable) {
        mCaptureIv.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        mHeaderRightIv.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A non-null mStartTime, such as the one onStop stores, is kept so a restart resumes there.
     * When the start contains both ':' and '-', both start and end are reformatted to the compact
     * form that formatHms2Date reads.
     */
    private void initPlayDates() {
        if (mStartTime == null) {
            mStartTime = mConnectedCarInfoEntity.getStartTime();
        }
        mEndTime = mConnectedCarInfoEntity.getEndTime();

        if (mStartTime.contains(":") && mStartTime.contains("-")) {
            mStartTime = DateUtils.getInstance().formatDateTimeByHms(mStartTime);
            mEndTime = DateUtils.getInstance().formatDateTimeByHms(mEndTime);
        }

        final Date beginDate = DateUtils.getInstance().formatHms2Date(mStartTime);
        startDateStr = DateUtils.getInstance().formatDate2yyyyMMdd(beginDate);
        final Date endDate = DateUtils.getInstance().formatHms2Date(mEndTime);
        mEndSeconds = DateUtils.getInstance().date2Second(endDate);

        // mCurrentSeconds is raised to the begin second when lower. Example: begin 3600, end 7200,
        // current 0 gives current 3600 and progress 3600 * 10000 / 7200 = 5000.
        final int beginSeconds = DateUtils.getInstance().date2Second(beginDate);
        if (beginSeconds > mCurrentSeconds) {
            mCurrentSeconds = beginSeconds;
        }
        mXSeekBar.setMax(SEEKBAR_PROGRESS_MAX);
        final int progress = (int) (mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX / mEndSeconds);
        mXSeekBar.setProgress(progress);
        mXSeekBar.setOnSeekBarChangeListener(this);

        // Portrait puts the speed into the floating time label; landscape shows it in the separate
        // speed text.
        if (ScreenUtil.INSTANCE.isPortrait(this)) {
            mTextMoveLayout.setProgress(progress,
                    DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, ":") + " X" + mCurrentSpeed);
        } else {
            mTextMoveLayout.setProgress(progress, DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, ":"));
            mSpeedText.setText(String.format(" X%s", mCurrentSpeed));
        }
    }


    /**
     * Snapshots go to <base path>/<app name>/playback/snapshot/<today as yyyyMMdd>/. Nothing
     * happens before the fragment exists.
     */
    private void capture() {
        if (mFragmentBackVideo == null) {
            return;
        }

        captureImageTask(
                String.format("%s/playback/snapshot/%s/", String.format("%s/%s", FileUtils.getFileBasePath(this), mCeibaiiApp.getAppName()),
                        DateUtils.getInstance().formatDate2yyyyMMdd(new Date())));
    }

    /**
     * Re-reads the channel bits and count from the entity. With initFragment true, the view arrays
     * are reallocated at the current count, so initChannelInfo must then inflate every row.
     */
    private void showChannelLayout(boolean initFragment) {
        getChannelInfo();
        if (initFragment) {
            mVideoChannelsHsv.setPagesScrollParms(mVideoChannelsHsvWidth, mChannelCount);
            mChannelRlyts = new RelativeLayout[mChannelCount];
            mChannelCbs = new CheckBox[mChannelCount];
            mChannelTvs = new TextView[mChannelCount];
        }

        initChannelInfo(initFragment);
    }

    /**
     * The entity is the source for the selected bits, the channel count and the visible bits. With
     * no entity, the fields keep their values.
     */
    private void getChannelInfo() {
        if (mConnectedCarInfoEntity == null) return;

        mSelectedChannelBits = mConnectedCarInfoEntity.getSelectedChannelBits();
        mChannelCount = mConnectedCarInfoEntity.getChannelCount();
        mVisibleChannelBits = mConnectedCarInfoEntity.getVisibleChannels();
    }

    /**
     * Inflates one strip row. The tag carries the zero-based index for the click listener, while
     * the label shows it one-based, so channel 0 reads "1".
     */
    private void initChannelCountLay(int channel) {
        mChannelRlyts[channel] = (RelativeLayout) getLayoutInflater().inflate(R.layout.video_channel_item, null);
        mChannelRlyts[channel].setOnClickListener(mChannelRelativeLayoutOnClickListener);
        mChannelRlyts[channel].setTag(channel);

        mChannelCbs[channel] = mChannelRlyts[channel].findViewById(R.id.video_channel_cb);
        mChannelCbs[channel].setEnabled(true);

        mChannelTvs[channel] = mChannelRlyts[channel].findViewById(R.id.video_channel_tv);
        mChannelTvs[channel].setText(String.valueOf(channel + 1));
    }

    /**
     * Rebuilds the strip from scratch. Invisible channels are neither added nor recorded in
     * mVideoStatusMap. Visible unchecked channels are stored as not playing but keep their old
     * time, and checked ones go through updateChannelInfoByChannel.
     */
    private void initChannelInfo(boolean initFragment) {
        mChannelCountlLlyt.removeAllViews();
        for (int i = 0; i < mChannelCount; i++) {
            // The channel layout and check box
            if (initFragment) {
                initChannelCountLay(i);
            }

            // The channel is no visible
            if (isInVisible(i)) {
                continue;
            }

            // The channel data
            final ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannel(i);
            // Previous status for this channel; null when the channel was never recorded.
            final ChannelInfo info = mVideoStatusMap.get(i);
            final boolean isChecked = isSelected(i);

            // Set the channel status selected or not
            channelInfo.setPlay(isChecked);
            mChannelCbs[i].setChecked(isChecked);

            // Set the channel info
            if (isChecked) {
                updateChannelInfoByChannel(i, info, channelInfo);
            } else { // No selected
                if (info != null) {
                    channelInfo.setTime(info.getTime());
                }
                mVideoStatusMap.put(i, channelInfo);
            }
            mChannelCountlLlyt.addView(mChannelRlyts[i]);
        }
    }

    /**
     * A channel already marked playing is left untouched. Otherwise the stored start time is
     * reused, or set to now when it is new or 0, and the channel is stored as playing.
     */
    private void updateChannelInfoByChannel(int channel, ChannelInfo info, ChannelInfo channelInfo) {
        if (info != null) { // Selected and old
            if (info.isPlay()) {
                return;
            }
            channelInfo.setTime(info.getTime() == 0 ? System.currentTimeMillis() : info.getTime());
        } else { // Selected and new
            channelInfo.setTime(System.currentTimeMillis());
        }

        mVideoStatusMap.put(channel, channelInfo);
    }

    /**
     * Persists the aspect choice so it survives restarts, then applies it to the current fragment.
     */
    @Override
    public void onAspectRadioClick(int vScale) {
        SharedPreferencesUtil.getInstance().setVideoScale(vScale);
        mCurrentVideoScale = vScale;
        mFragmentBackVideo.onMyChangeVideoSize(-1, vScale, 0.0f);
    }

    /**
     * The back key is consumed by dealBack and returns false without calling super, so the default
     * finish does not run; dealBack finishes through stopAllTask instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dealBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows progress, runs stopBackVideo on a new thread, and then on the main thread
     * restoreOriginalStatus clears state and finishes. On an error it only logs, and the activity
     * stays open.
     */
    private void stopAllTask() {
        showProgressView();
        dispose(mStopAllTaskDisposable);
        mStopAllTaskDisposable = Observable.fromCallable(() -> {
            mFragmentBackVideo.stopBackVideo();
            return 0;
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            restoreOriginalStatus();
        }, throwable -> {
            LogUtils.INSTANCE.e(TAG, "stopAllTask err = " + throwable.getLocalizedMessage());
        });
    }

    /**
     * Clears the shared timeline so the next playback screen searches again, stops the fragment's
     * track, and finishes the activity.
     */
    private void restoreOriginalStatus() {
        LogUtils.INSTANCE.d(TAG, "restoreOriginalStatus");
        VideoTimeRangeManager.newInstance().get().clear();

        if (mFragmentBackVideo != null) {
            mFragmentBackVideo.setCurrentItem(5);

            mFragmentBackVideo.stopTrack();
        }
        hideProgressView();
        finish();
    }

    /**
     * Marks the dot for the current page; this expects mDotsRg to hold a RadioButton at every page
     * index.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ((RadioButton) mDotsRg.getChildAt(position)).setChecked(true);
    }

    /**
     * Rebuilds the channel strip, then replaces any existing fragment with a new one. The Account
     * carries the name, channel count, status-map size, selected and visible bits, focus and frame
     * type, and the fragment receives the time bounds, current second and video size.
     */
    private void addVideoFragment() {
        LogUtils.INSTANCE.d(TAG, "addVideoFragment");
        showChannelLayout(true);
        mFragmentManager = getSupportFragmentManager();
        mTransaction = mFragmentManager.beginTransaction();
        if (mFragmentBackVideo != null) {
            mTransaction.remove(mFragmentBackVideo);
        }

        final String selectedName = mConnectedCarInfoEntity.getName();
        existGps = mConnectedCarInfoEntity.isExistGps();
        final Account account = new Account(selectedName, mChannelCount, mVideoStatusMap.size(),
                mSelectedChannelBits, focusChannel, mVisibleChannelBits, mVideoFrameType.get());
        final List<ChannelInfo> channelInfos = mVideoUtils.getAllChannels(mVideoStatusMap);
        mFragmentBackVideo = FragmentBackVideo.getInstance(account, mPageChannelNum, existGps, existVideo, channelInfos,
                mStartTime, mEndTime, mCurrentSeconds, mVideoSize);
        mFragmentBackVideo.setOnVideoFrameChangedListener(this);
        mFragmentBackVideo.setOnVideoPageChangeListener(this);
        mFragmentBackVideo.setOnPlaybackVideoListener(this);
        mFragmentBackVideo.setParentActivity(this);

        mFragmentBackVideo.setOnUpdateTimeListener(this);
        mFragmentBackVideo.setIndicatorViewPager(this);
        mFragmentBackVideo.setPlayBackItem(playBackItem);

        // One dot per page, counted from the number of channels in the status map and the frame
        // type.
        addDotViews(mDotsRg, getPageNum(mVideoStatusMap.size(), mVideoFrameType));
        // Page size 3 means map mode, so the map toggle mirrors it.
        mShowMapIv.setChecked(mPageChannelNum == 3);
        commitFragment();
        loadGpsDetail();
    }

    /**
     * Without GPS, nothing happens. With no cached points, the track is requested for the time
     * window. Cached points, for example restored from saved state, are reposted through a 100 ms
     * timer without a new request.
     */
    private void loadGpsDetail() {
        if (!existGps || mConnectedCarInfoEntity == null) {
            return;
        }

        if (rmgpsPointList == null || rmgpsPointList.isEmpty()) {
            final String timeStr = loadGpsDetailTimeStr();
            final String[] times = timeStr.split("_");
            // The window string holds start and end joined by '_', so index 0 is the start and
            // index 1 the end.
            mBackViewModel.searchGpsDetail(mConnectedCarInfoEntity.getId(), times[0], times[1]);
        } else {
            if (mEvidenceDetail != null) {
                LogUtils.INSTANCE.d(TAG, "loadGpsDetail mEvidenceDetail lng = " + mEvidenceDetail.getLng() +
                    ", lat = " + mEvidenceDetail.getLat());
            }

            Disposable disposable = Observable.timer(100, TimeUnit.MILLISECONDS)
                    .subscribe(aLong ->
                            eventBusPost(new MsgEvent.PlayTrack(rmgpsPointList, mEvidenceDetail)));

            addSubscription(disposable);
        }
    }

    /**
     * In evidence mode on isLater262 with an evidence time, the window spans one hour (3600000 ms)
     * on each side of that time; for example 10:30:00 gives 09:30:00 to 11:30:00. Otherwise it
     * spans the entity's start and end.
     */
    private String loadGpsDetailTimeStr() {
        final String startTime = DateUtils.getInstance().formatDateTime(mConnectedCarInfoEntity.getStartTime());
        final String endTime = DateUtils.getInstance().formatDateTime(mConnectedCarInfoEntity.getEndTime());

        if (ServerVersionUtil.INSTANCE.isLater262() && playBackItem == 2
                && mConnectedCarInfoEntity.getEvidenceTime() != null) {
            long oneSubHour = DateUtils.getInstance()
                    .subTime(mConnectedCarInfoEntity.getEvidenceTime(), DATE_FORMAT, 3600000L);
            long oneAddHour = DateUtils.getInstance().addTime(mConnectedCarInfoEntity.getEvidenceTime(), DATE_FORMAT,
                    3600000L);
            return String.format("%s_%s", DateUtils.getInstance().longToString(oneSubHour, DATE_FORMAT),
                    DateUtils.getInstance().longToString(oneAddHour, DATE_FORMAT));
        }

        return String.format("%s_%s", startTime, endTime);
    }

    /**
     * what 0 means success. The "data" array is parsed in the background, and a missing key or a
     * non-zero code hides the progress view; a JSON error is only logged.
     */
    private void afterSearchGpsDetail(HttpMsg msg) {
        final String result = msg.getMsg();
        if (msg.getWhat() == 0) {
            try {
                JSONObject obj = new JSONObject(result);
                if (!obj.has("data")) {
                    hideProgressView();
                    return;
                }
                final JSONArray jsonArray = obj.getJSONArray("data");
                parseRmgpsTask(jsonArray);
            } catch (JSONException e) {
                LogUtils.INSTANCE.e(TAG, "afterSearchGpsDetail = " + e.getMessage());
            }
        } else {
            LogUtils.INSTANCE.d(TAG, result);
            hideProgressView();
        }
    }

    /**
     * commitAllowingStateLoss avoids the exception a plain commit throws after state is saved,
     * since this also runs from async callbacks. executePendingTransactions attaches the fragment
     * immediately, before loadGpsDetail runs.
     */
    private void commitFragment() {
        mTransaction.replace(R.id.playback_container, mFragmentBackVideo, TAG);
        mTransaction.show(mFragmentBackVideo);
        mTransaction.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    /**
     * Called by the fragment once its pager exists; the dots appear only for video that is not
     * shown as an enlarged map.
     */
    @Override
    public void setIndicatorViewPager(ViewPager pager) {
        if (existVideo && !enlargeMap) {
            mDotsRg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Time of the previous onUpdateTime call, used only to log the interval between reports.
     */
    private long mPreTrackTime = System.currentTimeMillis();

    /**
     * Every touch anywhere resets the idle clock used by invisibleTopView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mCurrentClickTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Swaps the capture drawable on press and release. It returns false so the click binding still
     * fires.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.realback_capture) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mCaptureIv.setBackgroundResource(R.drawable.video_sanpshot_press);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mCaptureIv.setBackgroundResource(R.drawable.video_sanpshot_normal);
            }
        }
        return false;
    }

    @Override
    public void onMyVideoPageChange(VideoFrameType videoFrameType, int focusChannel, int pageNum) {
        mVideoFrameType = videoFrameType;
        this.focusChannel = focusChannel;
    }

    /**
     * The frame type changes the page count, so the dots are rebuilt before the new type and focus
     * are stored.
     */
    @Override
    public void onVideoFrameChangedListener(int focusChannel, VideoFrameType videoFrameType) {
        addDotViews(mDotsRg, getPageNum(mVideoStatusMap.size(), videoFrameType));
        mVideoFrameType = videoFrameType;
        this.focusChannel = focusChannel;
    }

    /**
     * Stores the dragged position as the date prefix plus time, so a later initPlayDates keeps it
     * as the start instead of reloading the entity's.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mStartTime = startDateStr + DateUtils.getInstance().getSecond2Timestamp(mSeekSeconds, "");
    }

    /**
     * Disposes every tracked background task, then unregisters from the event bus so no subscriber
     * runs on the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispose(parseVideoFilesTaskDisposable);
        dispose(timerDisposable);
        dispose(remoteFileInfoTaskDisposable);
        dispose(closeAllStreamDisposable);
        dispose(captureDisposable);
        dispose(mStopAllTaskDisposable);
        dispose(parseRmgpsTaskDisposable);
        unRegisterEventBus();
    }

    /**
     * Set while the fragment's seek call runs on the single executor; onPlaybackVideo drops time
     * reports during that window.
     */
    private boolean isWaitingSeekResult = false;

    /**
     * direction records whether the seek moves forward. With video, the target is clamped: for
     * example, max 600 and target 700 give 595, and max 8 gives 0. The seek runs on the single
     * executor from BaseBiz, so seeks run one after another, and the dialog is hidden 1.5 s after
     * the seek returns.
     */
    public void seekDone(int targetSeconds, int currentSeconds) {
        direction = targetSeconds > currentSeconds;
        final int maxSeconds = mXSeekBar.getMaxSeconds();
        int finalSeconds = targetSeconds;

        if (existVideo) {
            if (maxSeconds < PLAYBACK_MOVE_PERIOD * 2) {
                finalSeconds = 0;
            } else {
                if (targetSeconds >= maxSeconds) {
                    finalSeconds = maxSeconds - PLAYBACK_MOVE_PERIOD;
                }
            }
        }

        final String targetSecondsStr = startDateStr + DateUtils.getInstance().getSecond2Timestamp(finalSeconds, "");
        LogUtils.INSTANCE.v(TAG, "seek to " + targetSecondsStr);
        showVideoDialog();
        Observable.fromCallable(() -> {
            isWaitingSeekResult = true;
            mFragmentBackVideo.seek(targetSecondsStr);
            isWaitingSeekResult = false;
            // Wait 1.5 seconds before hiding the dialog.
            Thread.sleep(1500);
            return 0;
        }).subscribeOn(Schedulers.from(BaseBiz.getSingleExe())).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            hideVideoDialog();
        }, throwable -> {
            hideVideoDialog();
        });

        // GPS-only playback moves the track directly to the target second, keeping the current
        // pause state.
        if (existGps && !existVideo) {
            mFragmentBackVideo.seekTrack(finalSeconds, isPause);
        }

        // Cleared right after the seek is queued, not when it completes; isWaitingSeekResult
        // covers the wait.
        isTouchSeekBar = false;
    }

    /**
     * Posts to the UI thread because fragment callbacks may arrive off it. A speed below 1 is
     * shown as a fraction, so -2 reads " X1/2" and 4 reads " X4". Portrait appends the speed to
     * the time label; landscape writes it to mSpeedText.
     */
    public void setTimestampAndProgress(final int currentSeconds, final int progress) {
        runOnUiThread(() -> {
            mXSeekBar.setProgress(progress);
            if (mFragmentBackVideo == null) return;
            final int speed = mFragmentBackVideo.getPlaySpeed();
            final String speedStr = " X" + (speed < 1 ? "1/" + Math.abs(speed) : speed);

            if (!ScreenUtil.INSTANCE.isPortrait(mCeibaiiApp)) {
                mSpeedText.setText(speedStr);
            }
            LogUtils.INSTANCE.d("onUpdateTime ", "start mCurrentSeconds = " +
                    DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, ":"));
            final String time = DateUtils.getInstance().getSecond2Timestamp(currentSeconds, ":");
            final String timestamp = ScreenUtil.INSTANCE.isPortrait(mCeibaiiApp) ? time + speedStr : time;
            mTextMoveLayout.setProgress(progress, timestamp);
        });
    }

    /**
     * Drops reports while dragging, at or past the end, and during a seek. mCurrentSeconds follows
     * every accepted report, but the UI moves only forward. Example: mParams 120 and a report of
     * 118 set mCurrentSeconds to 118 but leave the bar where it was.
     */
    @Override
    public void onPlaybackVideo(int params) {
        if (isTouchSeekBar) return;
        if (params >= mEndSeconds) return;
        if (isWaitingSeekResult) return;

        mCurrentSeconds = params;
        final int progress = (int) (mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX / mEndSeconds);
        if(mCurrentSeconds > mParams){
            mParams = mCurrentSeconds;
            setTimestampAndProgress(mCurrentSeconds, progress);
        }
    }

    /**
     * Unlike onPlaybackVideo, this stores mCurrentSeconds before the end check and resets mParams
     * to the reported value even when it is lower.
     */
    @Override
    public void onUpdateTime(int params) {
        if (isTouchSeekBar) return;
        mCurrentSeconds = params;
        LogUtils.INSTANCE.d("onUpdateTime ", "start mCurrentSeconds = " +
                DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, ":"));
        if (params >= mEndSeconds) return;
        mParams = params;
        LogUtils.INSTANCE.d("onUpdateTime ", "setTimestampAndProgress mCurrentSeconds = " +
                DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, ":"));
        final long currentTime = System.currentTimeMillis();
        LogUtils.INSTANCE.d(TAG, "params is " + params + ",currentTime = " + (currentTime - mPreTrackTime));
        mPreTrackTime = System.currentTimeMillis();
        final int progress = (int) (mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX / mEndSeconds);
        setTimestampAndProgress(params, progress);
    }

    /**
     * Re-enables capture (only if setCaptureIvStatus allowed it), the channel scroller and the map
     * toggle. Each change is posted to its view's queue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoViewStatus(MsgEvent.UpdateVideoViewStatus updateVideoViewStatus) {
        if (isEnableCapture && !mCaptureIv.isEnabled()) {
            mCaptureIv.post(() -> mCaptureIv.setEnabled(true));
        }

        if (!mVideoChannelsHsv.isEnabled()) {
            mVideoChannelsHsv.post(() -> mVideoChannelsHsv.setEnabled(true));
        }

        mShowMapIv.post(() -> mShowMapIv.setEnabled(true));
    }

    /**
     * Forces the paused state and play icon without telling the fragment, because the event
     * reports a pause that already happened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoStatus(MsgEvent.UpdateVideoStatus updateVideoStatus) {
        isPause = true;
        mVideoPauseIv.setBackgroundResource(R.drawable.play);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePointStatus(MsgEvent.UpdatePointStatus updatePointStatus) {
        final boolean isAdd = updatePointStatus.isShow();
        mDotsRg.setVisibility(isAdd ? View.VISIBLE : View.GONE);
    }

    /**
     * Syncs the local pause flag and icon with the state the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePauseStatus(MsgEvent.UpdatePauseStatus updatePauseStatus) {
        isPause = updatePauseStatus.isPause();
        mVideoPauseIv.setBackgroundResource(isPause ? R.drawable.play : R.drawable.puse);
    }

    @OnClick(R.id.header_right_iv)
    public void showAspectRadio(View view) {
        showAspectRadioPopWnd(mHeaderRightIv);
    }

    /**
     * Both page buttons delegate to onScrollPages, this one with 1 and the next with 2. The scroll
     * uses the width and count given to setPagesScrollParms.
     */
    @OnClick(2131231596)
    public void scrollPagesByLeft(View view) {
        mVideoChannelsHsv.onScrollPages(1);
    }

    @OnClick(2131231601)
    public void scrollPagesByRight(View view) {
        mVideoChannelsHsv.onScrollPages(2);
    }

    /**
     * The GPS-only evidence screen on isLater262 is locked to landscape, so back stops and
     * finishes directly; dealBack would only rotate it to portrait.
     */
    @OnClick(R.id.header_left_iv)
    public void back(View view) {
        boolean isPlayGpsOnly = existGps && !existVideo;
        if (playBackItem == 2 && ServerVersionUtil.INSTANCE.isLater262() && isPlayGpsOnly) {
            mVideoFrameType = VideoFrameType.GROUP;
            stopAllTask();
            return;
        }

        dealBack();
    }

    /**
     * In portrait, back resets the frame type to GROUP and stops everything, which finishes the
     * activity. In landscape it only requests portrait.
     */
    private void dealBack() {
        if (ScreenUtil.INSTANCE.isPortrait(this)) {
            mVideoFrameType = VideoFrameType.GROUP;
            stopAllTask();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @OnClick(R.id.video_fullscreen_icon)
    public void fullScreen(View view) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Time of the last accepted map toggle; openMap ignores clicks that come less than 500 ms
     * after it.
     */
    private long mSingleClickMapTime;
    /**
     * Whether capture may be enabled, as computed by setCaptureIvStatus; updateVideoViewStatus
     * re-enables the button only when this holds.
     */
    private boolean isEnableCapture = true;

    /**
     * Without GPS the toggle is unchecked and a toast explains why. Otherwise the page size
     * becomes 3 with the map and 4 without it, the strip is refreshed, and the fragment is rebuilt
     * through closeAllStreamTask once its track is turned off.
     */
    @OnClick(R.id.realback_map)
    public void openMap(View view) {
        if (!existGps) {
            mShowMapIv.setChecked(false);
            showToast(getString(R.string.playback_tip_noGps));
            return;
        }

        if (System.currentTimeMillis() - mSingleClickMapTime < 500) {
            return;
        }

        mSingleClickMapTime = System.currentTimeMillis();
        selectedMap = mShowMapIv.isChecked();

        mPageChannelNum = selectedMap? 3 : 4;
        mShowMapIv.setChecked(selectedMap);
        showChannelLayout(false);
        if (mFragmentBackVideo == null) {
            return;
        }

        // The map counts as enlarged only when it is selected in single-frame mode; the dots are
        // hidden in that case.
        enlargeMap = selectedMap && mVideoFrameType == VideoFrameType.SINGLE;
        mDotsRg.setVisibility(enlargeMap ? View.GONE : View.VISIBLE);
        mFragmentBackVideo.setClickVideo(!selectedMap);
        backPrevious = false;
        closeAllStreamTask();
    }

    /**
     * Changes the speed in the fragment and redraws the label at the current position; the label
     * reads the new speed from the fragment.
     */
    @OnClick(R.id.realback_slow)
    public void slowVideo(View view) {
        if (mFragmentBackVideo == null) {
            return;
        }

        mFragmentBackVideo.slowPlay();
        final int progress = (int) (mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX / mEndSeconds);
        LogUtils.INSTANCE.d(TAG, "mCurrentSeconds is " + mCurrentSeconds);
        setTimestampAndProgress(mCurrentSeconds, progress);
    }

    @OnClick(R.id.realback_fast)
    public void fastVideo(View view) {
        if (mFragmentBackVideo == null) {
            return;
        }

        // Also stores the new speed in mCurrentSpeed, which initPlayDates uses for its first
        // label.
        mFragmentBackVideo.fastPlay();
        mCurrentSpeed = mFragmentBackVideo.getPlaySpeed();
        final int progress = (int) (mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX / mEndSeconds);
        LogUtils.INSTANCE.d(TAG, "mCurrentSeconds is " + mCurrentSeconds);
        setTimestampAndProgress(mCurrentSeconds, progress);
    }

    /**
     * Flips the local pause flag first, then tells the fragment and updates the icon to match.
     */
    @OnClick(R.id.realback_puse)
    public void pauseVideo(View view) {
        if (mFragmentBackVideo == null) {
            return;
        }

        isPause = !isPause;
        mFragmentBackVideo.pausePlay(isPause);
        mVideoPauseIv.setBackgroundResource(isPause ? R.drawable.play : R.drawable.puse);
    }


    @OnClick(R.id.realback_capture)
    public void capture(View view) {
        capture();
    }

    /**
     * Opens the evidence popup anchored on the more button; mEvidenceDetail is passed as it
     * stands, even if it is still null.
     */
    @OnClick(R.id.realback_more)
    public void evidenceMore(View view) {
        final EvidenceBackPw pw = new EvidenceBackPw(this, mEvidenceMoreIv, mEvidenceDetail);
        pw.showPopupWindow();
    }

    /**
     * Parses and filters the points on a new thread, then hides progress, enables the map toggle
     * and posts PlayTrack with the evidence detail. On error it only logs.
     */
    private void parseRmgpsTask(final JSONArray array) {
        dispose(parseRmgpsTaskDisposable);
        parseRmgpsTaskDisposable = Observable.fromCallable(() -> jsonArray2RmPoints(array))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(gpsPoints -> {
                    hideProgressView();
                    mShowMapIv.setEnabled(true);
                    if (mEvidenceDetail != null) {
                        LogUtils.INSTANCE.d(TAG, "parseRmgpsTask mEvidenceDetail lng = " + mEvidenceDetail.getLng() +
                                ", lat = " + mEvidenceDetail.getLat());
                    }
                    eventBusPost(new MsgEvent.PlayTrack(gpsPoints, mEvidenceDetail));
                }, throwable -> {
                    LogUtils.INSTANCE.e(TAG, "parseRmgpsTask err:" + throwable.getLocalizedMessage());
                });
    }

    /**
     * Converts the evidence alarm coordinates in place with transBdGps, only for evidence mode on
     * isLater262 with a detail present.
     */
    private void transEvidenceAlarmGps() {
        if (ServerVersionUtil.INSTANCE.isLater262() && playBackItem == 2 && mEvidenceDetail != null) {
            final RMGPSPoint rmgpsPoint = mMapDealUtils.transBdGps(mEvidenceDetail.getLat(), mEvidenceDetail.getLng());
            mEvidenceDetail.setLat(rmgpsPoint.latitude);
            mEvidenceDetail.setLng(rmgpsPoint.longitude);
        }
    }

    /**
     * Drops points whose latitude and longitude are both 0 and converts the rest with transBdGps.
     * For example, 3 points with one at (0,0) keep 2. It also sets existGps and rmgpsPointList,
     * and this runs on the background thread.
     */
    private List<RMGPSPoint> jsonArray2RmPoints(JSONArray array) {
        List<RMGPSPoint> gpsPoints = JsonUtils.json2List(array, RMGPSPoint.class);

        List<RMGPSPoint> validGpsPoints = new ArrayList<>();
        for (int i = 0; i < gpsPoints.size(); i++) {
            RMGPSPoint gpsPoint = gpsPoints.get(i);
            if (0 == gpsPoint.latitude && 0 == gpsPoint.longitude) {
                continue;
            }

            final RMGPSPoint rmgpsPoint = mMapDealUtils.transBdGps(gpsPoint.latitude, gpsPoint.longitude);
            gpsPoint.latitude = rmgpsPoint.latitude;
            gpsPoint.longitude = rmgpsPoint.longitude;
            validGpsPoints.add(gpsPoint);
        }

        existGps = !validGpsPoints.isEmpty();
        rmgpsPointList = validGpsPoints;
        return validGpsPoints;
    }

    /**
     * A response with what 1, or one with no "data", gives an empty array. chn is one-based in the
     * response and stored zero-based.
     */
    private VideoFileInfo[] jsonObj2RemoteFiles(final HttpMsg httpMsg) {
        try {
            final String result = httpMsg.getMsg();
            LogUtils.INSTANCE.d(TAG, result);
            if (httpMsg.getWhat() == 1) {
                return new VideoFileInfo[0];
            }
            JSONObject obj = new JSONObject(result);
            if (!obj.has("data")) {
                return new VideoFileInfo[0];
            }
            final JSONArray jsonArray = obj.getJSONArray("data");

            VideoFileInfo[] videoFileInfos = new VideoFileInfo[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                VideoFileInfo videoFileInfo = new VideoFileInfo();
                videoFileInfo.setChannel(jsonObj.getInt("chn") - 1);
                // The file name's last '/' segment is split on '-'. Parts 2 and 3 are start and
                // end times, appended to the first 8 characters of the entity start. Example:
                // "p-q-101500-102000" gives start day+101500. Names with fewer than 4 parts leave
                // the times unset, so saveTimestampMap skips them.
                final String obtainDateStr = jsonObj.getString("name");
                final String[] dates = obtainDateStr.split("/");
                // 8-digit date
                final String dayStr = mConnectedCarInfoEntity.getStartTime().substring(0, 8);

                final String timeStr = dates[dates.length - 1];
                final String[] timeStrs = timeStr.split("-");
                if (timeStrs.length > 3) {
                    videoFileInfo.setStartTime(dayStr + timeStrs[2]);
                    videoFileInfo.setEndTime(dayStr + timeStrs[3]);
                }

                videoFileInfo.setFileType(jsonObj.getInt("filetype"));
                videoFileInfos[i] = videoFileInfo;
            }
            return videoFileInfos;
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "jsonObj2RemoteFiles err = " + e.getMessage());
        }
        return new VideoFileInfo[0];
    }

    /**
     * Parses on a new thread, then stores the timeline and inflates the strip rows again into the
     * arrays that showChannelLayout(true) allocated.
     */
    private void parseVideoFilesTask(final HttpMsg httpMsg) {
        dispose(parseVideoFilesTaskDisposable);
        parseVideoFilesTaskDisposable = Observable.fromCallable(() -> jsonObj2RemoteFiles(httpMsg))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoFileInfos -> {
                    saveTimestampMap(videoFileInfos);
                    initChannelInfo(true);
                }, throwable -> {
                    LogUtils.INSTANCE.e(TAG, "parseVideoFilesTask err:" + throwable.getLocalizedMessage());
                });
    }

    /**
     * Only in landscape: toggles the top group and copies its visibility onto the bottom bar and
     * speed. Capture and map follow only when there is video, and the more button only in evidence
     * mode. The 10 ms post runs after the current event finishes.
     */
    @Override
    public void onMyVideoSingleTap(int channel) {
        LogUtils.INSTANCE.d(TAG, "channel is " + channel);
        if (ScreenUtil.INSTANCE.isPortrait(this)) { // portrait
            return;
        }

        mBackTopGroupView.postDelayed(() -> {
            mBackTopGroupView.setVisibility(mBackTopGroupView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            mSpeedText.setVisibility(mBackTopGroupView.getVisibility());
            mLandBottomView.setVisibility(mBackTopGroupView.getVisibility());

            if (existVideo) {
                mCaptureIv.setVisibility(mBackTopGroupView.getVisibility());
                mShowMapIv.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ? View.GONE : mBackTopGroupView.getVisibility());
            }

            if (playBackItem == 2) {
                mEvidenceMoreIv.setVisibility(mBackTopGroupView.getVisibility());
            }
        }, 10);
    }

    /**
     * Time of the last touch; set by dispatchTouchEvent and startTimer and compared against
     * CLOSE_VIEW_TIME.
     */
    private long mCurrentClickTime = System.currentTimeMillis();

    /**
     * Starts a one-second interval on the main thread (first tick immediately) after resetting the
     * idle clock; changeToPortrait disposes it.
     */
    private void startTimer() {
        mCurrentClickTime = System.currentTimeMillis();
        dispose(timerDisposable);
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(aLong -> {
            invisibleTopView();
        });
    }

    /**
     * Hides the landscape controls after 15 s without a touch. Unlike the tap toggle, it hides
     * capture and map whether or not there is video.
     */
    private void invisibleTopView() {
        if (System.currentTimeMillis() - mCurrentClickTime < CLOSE_VIEW_TIME) {
            return;
        }

        mBackTopGroupView.postDelayed(() -> {
            mBackTopGroupView.setVisibility(View.GONE);
            mSpeedText.setVisibility(mBackTopGroupView.getVisibility());
            mLandBottomView.setVisibility(mBackTopGroupView.getVisibility());

            if (playBackItem == 2) {
                mEvidenceMoreIv.setVisibility(mBackTopGroupView.getVisibility());
            }

            mCaptureIv.setVisibility(mBackTopGroupView.getVisibility());
            mShowMapIv.setVisibility(VersionManager.INSTANCE.getTab().isOldVersion() ? View.GONE : mBackTopGroupView.getVisibility());
        }, 10);
    }

    /**
     * With no channel selected, an empty timeline is saved first, which only updates the channel
     * bits and capture state; the query still runs. The search starts at second 0 of the start
     * date and ends at the device end time, through the view model on Cb3 or through the biz on a
     * new thread otherwise.
     */
    private void remoteFileInfoTask(final String mCurrentTimeDevice) {
        if (mSelectedChannelBits == 0) {
            VideoFileInfo[] videoFileInfos = new VideoFileInfo[0];
            saveTimestampMap(videoFileInfos);
        }

        dispose(remoteFileInfoTaskDisposable);
        String fileTime = startDateStr + DateUtils.getInstance().getSecond2Timestamp(0.0f, "");
        if (ServerVersionUtil.INSTANCE.isCb3Server()) {
            final String startTimeStr = DateUtils.getInstance().formatDateTime(fileTime);
            final String endTimeStr = DateUtils.getInstance().formatDateTime(mConnectedCarInfoEntity.getEndTime());
            mBackViewModel.getRecordVideoFileFromCb3(mConnectedCarInfoEntity.getVehicleId(), startTimeStr, endTimeStr, "device");
        } else {
            remoteFileInfoTaskDisposable =
                    Observable.fromCallable(() -> {
                        LogUtils.INSTANCE.d(TAG, "remoteFileInfoTask is " + Thread.currentThread().getName());
                        return mPlaybackVideoBiz.searchFileListByDay(mSelectedChannelBits, fileTime, mCurrentTimeDevice);
                    })
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(videoFileInfos -> {
                                saveTimestampMap(videoFileInfos);
                            }, throwable -> LogUtils.INSTANCE.e(TAG, "remoteFileInfoTask failed " + throwable));
        }
    }

    /**
     * Searches from the current position rather than the day start. The legacy path lists the
     * visible channels one-based with commas, for example visible 0 and 2 give "1,3" once the
     * trailing comma is cut.
     */
    private void searchFileListByServer() {
        // Request the video file info from the server
        if (mConnectedCarInfoEntity == null) {
            return;
        }

        final String id = mConnectedCarInfoEntity.getId();
        final String startTime = startDateStr + DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, "");
        final String endTimeStr = mConnectedCarInfoEntity.getEndTime();
        if (ServerVersionUtil.INSTANCE.isCb3Server()) {
            final String startTimeStr = DateUtils.getInstance().formatDateTime(startTime);
            final String endTime = DateUtils.getInstance().formatDateTime(endTimeStr);
            mBackViewModel.getRecordVideoFileFromCb3(mConnectedCarInfoEntity.getVehicleId(), startTimeStr, endTime, "server");
        } else {
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mChannelCount; i++) {
                if (isInVisible(i)) continue;
                builder.append(i + 1);
                builder.append(",");
            }

            final String channelStr = builder.substring(0, builder.length() - 1);
            mBackViewModel.searchFileListFromServer(
                    id, DateUtils.getInstance().formatDateTime(startTime), DateUtils.getInstance().formatDateTime(endTimeStr), channelStr);
        }
    }

    /**
     * Empty or null input only refreshes the channel bits and capture state, and the seek bar
     * range is left as it was. Entries that are null or lack a time are skipped, and every file
     * from every channel goes into a single list under key 0.
     */
    private void saveTimestampMap(VideoFileInfo[] videoFileInfos) {
        Map<Integer, List<Timestamp>> timestampMap = new ConcurrentHashMap<>();
        if (videoFileInfos == null || videoFileInfos.length == 0) {
            countVisibleChannelBits();
            return;
        }

        List<Timestamp> timestamps = new ArrayList<Timestamp>();
        for (VideoFileInfo o : videoFileInfos) {
            if (o == null) {
                continue;
            }
            final String startTime = o.getStartTime();
            final String endTime = o.getEndTime();

            if (StringUtil.INSTANCE.isEmpty(startTime) || StringUtil.INSTANCE.isEmpty(endTime)) {
                continue;
            }

            final Timestamp time = createTimestamp(startTime, endTime, o.getFileType());
            timestamps.add(time);
        }

        countVisibleChannelBits();

        timestampMap.put(0, timestamps);
        VideoTimeRangeManager.newInstance().set(timestampMap);
        setTimeRange();
    }

    /**
     * Writes the visible bits back to the entity, recomputes the capture state and broadcasts the
     * bits; the int cast keeps only the low 32 bits.
     */
    private void countVisibleChannelBits() {
        if (mConnectedCarInfoEntity == null)
            return;

        mConnectedCarInfoEntity.setVisibleChannels(mVisibleChannelBits);
        setCaptureIvStatus();
        eventBusPost(new MsgEvent.NoticeChannelMsg((int) mVisibleChannelBits));
    }

    /**
     * Capture is allowed only when at least one channel is visible and at least one is selected.
     */
    private void setCaptureIvStatus() {
        isEnableCapture = mVisibleChannelBits != 0 && mSelectedChannelBits != 0;
        mCaptureIv.setEnabled(isEnableCapture);
    }

    /**
     * Reads the list stored under key 0 by saveTimestampMap, so a timeline must have been saved
     * first.
     */
    private void setTimeRange() {
        mXSeekBar.setTimeRange(VideoTimeRangeManager.newInstance().get().get(0));
    }

    /**
     * Converts both times with formatHms2Date and date2Second, the same conversion initPlayDates
     * uses, so segments line up with mEndSeconds on the seek bar.
     */
    private Timestamp createTimestamp(String startTime, String endTime, int iFileType) {
        Date beginDate = DateUtils.getInstance().formatHms2Date(startTime);
        Date endDate = DateUtils.getInstance().formatHms2Date(endTime);
        Timestamp timestamp = new Timestamp(DateUtils.getInstance().date2Second(beginDate),
                DateUtils.getInstance().date2Second(endDate), iFileType);
        return timestamp;
    }

    /**
     * Creates the folder first, captures on a new thread, then shows the result in a
     * LocalCaptureWindow and hides progress.
     */
    private void captureImageTask(final String saveFilePath) {
        showProgressView();
        FileUtils.createDirs(saveFilePath);
        dispose(captureDisposable);
        captureDisposable = Observable.fromCallable(() -> mFragmentBackVideo.captureImage(saveFilePath))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    new LocalCaptureWindow(this, res);
                    hideProgressView();
                });
    }

    /**
     * Turns off track playback on a new thread, then continues on the main thread with
     * afterCloseAllStreamTask.
     */
    private void closeAllStreamTask() {
        dispose(closeAllStreamDisposable);
        closeAllStreamDisposable = Observable.fromCallable(() -> {
            if (mFragmentBackVideo != null) {
                mFragmentBackVideo.setPlayTrack(false);
            }
            return 0;
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            afterCloseAllStreamTask();
        });
    }

    /**
     * With backPrevious set, playback is paused, the track stopped and portrait requested.
     * Otherwise the fragment is rebuilt with the page size openMap just chose.
     */
    private void afterCloseAllStreamTask() {
        if (backPrevious) {
            mFragmentBackVideo.pausePlay(true);
            mFragmentBackVideo.stopTrack();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            addVideoFragment();
        }
    }

    /**
     * Inverts the progress mapping for any change, for example progress 2500 with mEndSeconds
     * 40000 gives 10000. Only user drags move the label and mCurrentSeconds, so programmatic
     * updates do not loop back.
     */
    @Override
    public void onProgressChanged(RmSeekBar seekBar, int progress, boolean fromUser) {
        mSeekSeconds = (int) (progress * 1.0f * mEndSeconds / SEEKBAR_PROGRESS_MAX);
        if (fromUser) {
            setTimestampAndProgress(mSeekSeconds, progress);
            mCurrentSeconds = mSeekSeconds;
        }
    }

    @Override
    public void onStartTrackingTouch(RmSeekBar seekBar) {
        isTouchSeekBar = true;
    }

    /**
     * Seeks to the dragged second, then resets mParams so onPlaybackVideo accepts reports below
     * the old high mark.
     */
    @Override
    public void onStopTrackingTouch(RmSeekBar seekBar) {
        seekDone(mSeekSeconds, mCurrentSeconds);
        mParams = 0;
    }

    /**
     * Once the permission check passes, the pending snapshot is taken.
     */
    @Override
    public void permissionAccess(String requestPermission) {
        capture();
    }

    @Override
    public void permissionDenied() {
        LogUtils.INSTANCE.d(TAG, "permissionDenied");
    }

    /**
     * Clears the file ids, then maps each file of each channel group to a VideoFileInfo: a null
     * channelNo becomes 0, and times have their colons removed and the date prefix added, so
     * 08:15:30 becomes startDateStr+"081530". Files parsed before a JSON error are kept, and
     * LoadFileIdsEvent is posted in every case.
     */
    private VideoFileInfo[] json2VideoFiles(final String result) {
        List<VideoFileInfo> videoFileInfos = new ArrayList<>();
        mFileIdList.clear();

        try {
            JSONObject obj = new JSONObject(result);
            if (!obj.has("data")) {
                return new VideoFileInfo[0];
            }

            final JSONArray jsonArray = obj.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                final String json = jsonArray.getString(i);
                final BackVideoFile backVideoFile = gson.fromJson(json, BackVideoFile.class);
                for (BackVideoFile.FileList item : backVideoFile.getFileList()) {
                    VideoFileInfo videoFileInfo = new VideoFileInfo();
                    videoFileInfo.setChannel(backVideoFile.getChannelNo() == null ? 0 : backVideoFile.getChannelNo().intValue());
                    videoFileInfo.setStartTime(startDateStr + item.getBeginTime().replaceAll(":", ""));
                    videoFileInfo.setEndTime(startDateStr + item.getEndTime().replaceAll(":", ""));

                    videoFileInfos.add(videoFileInfo);

                    if (!StringUtil.INSTANCE.isEmpty(item.getFileId())) {
                        mFileIdList.add(item.getFileId());
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "json2VideoFiles err = " + e.getLocalizedMessage());
        }
        eventBusPost(new MsgEvent.LoadFileIdsEvent());
        return videoFileInfos.toArray(new VideoFileInfo[0]);
    }

    /**
     * UNDEFINED is handled as landscape. Density is then recomputed from the short edge in
     * portrait and the long edge in landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeToPortrait();
            ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, mCeibaiiApp);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
            changeToLandscape();
            ScreenUtil.INSTANCE.setCustomDensityByLongEdge(this, mCeibaiiApp);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetLandBackIcon(MsgEvent.ResetLandBackIcon resetLandBackIcon) {
        // The event picks the back icon from the current enlargeMap state.
        mHeaderView.mLeftImageView.setImageResource(enlargeMap ? R.drawable.alarm_back : R.drawable.alarm_back_land);
    }

    /**
     * Landscape layout: slow, pause and fast in a row on the bottom bar, the seek bar between fast
     * and the speed text, the time label above the seek bar, a right-hand column of more, map and
     * capture, and the video container stretched to the full height.
     */
    private void changeToLandscape() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mParentLayout);

        constraintSet.clear(R.id.video_fullscreen_icon);
        constraintSet.clear(R.id.realback_slow, ConstraintSet.START);
        constraintSet.clear(R.id.realback_slow, ConstraintSet.END);
        constraintSet.clear(R.id.realback_slow, ConstraintSet.BOTTOM);

        constraintSet.connect(R.id.realback_slow, ConstraintSet.START, mParentLayout.getId(), ConstraintSet.START, DensityUtil.dip2px(this, 12));
        constraintSet.connect(R.id.realback_slow, ConstraintSet.BOTTOM, mLandBottomView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.realback_slow, ConstraintSet.TOP, mLandBottomView.getId(), ConstraintSet.TOP);

        constraintSet.clear(R.id.realback_puse, ConstraintSet.START);
        constraintSet.clear(R.id.realback_puse, ConstraintSet.END);
        constraintSet.clear(R.id.realback_puse, ConstraintSet.BOTTOM);

        constraintSet.connect(R.id.realback_puse, ConstraintSet.START, R.id.realback_slow, ConstraintSet.END, DensityUtil.dip2px(this, 12));
        constraintSet.connect(R.id.realback_puse, ConstraintSet.BOTTOM, R.id.realback_slow, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.realback_puse, ConstraintSet.TOP, R.id.realback_slow, ConstraintSet.TOP);

        constraintSet.clear(R.id.realback_fast, ConstraintSet.START);
        constraintSet.clear(R.id.realback_fast, ConstraintSet.END);
        constraintSet.clear(R.id.realback_fast, ConstraintSet.BOTTOM);

        constraintSet.connect(R.id.realback_fast, ConstraintSet.START, R.id.realback_puse, ConstraintSet.END, DensityUtil.dip2px(this, 12));
        constraintSet.connect(R.id.realback_fast, ConstraintSet.BOTTOM, R.id.realback_puse, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.realback_fast, ConstraintSet.TOP, R.id.realback_puse, ConstraintSet.TOP);

        constraintSet.clear(R.id.realback_seekBar, ConstraintSet.START);
        constraintSet.clear(R.id.realback_seekBar, ConstraintSet.END);
        constraintSet.clear(R.id.realback_seekBar, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_seekBar, ConstraintSet.TOP);

        constraintSet.connect(R.id.realback_seekBar, ConstraintSet.START, R.id.realback_fast, ConstraintSet.END, DensityUtil.dip2px(this, 12));
        constraintSet.connect(R.id.realback_seekBar, ConstraintSet.BOTTOM, R.id.tv_playback_land_bottom, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.realback_seekBar, ConstraintSet.TOP, R.id.tv_playback_land_bottom, ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_seekBar, ConstraintSet.END, R.id.tv_video_speed, ConstraintSet.START, DensityUtil.dip2px(this, 12));

        constraintSet.clear(R.id.realback_textmovelayout, ConstraintSet.START);
        constraintSet.clear(R.id.realback_textmovelayout, ConstraintSet.END);
        constraintSet.clear(R.id.realback_textmovelayout, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_textmovelayout, ConstraintSet.TOP);

        constraintSet.connect(R.id.realback_textmovelayout, ConstraintSet.START, R.id.realback_seekBar, ConstraintSet.START, DensityUtil.dip2px(this, 12));
        constraintSet.connect(R.id.realback_textmovelayout, ConstraintSet.BOTTOM, R.id.realback_seekBar, ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_textmovelayout, ConstraintSet.END, R.id.tv_playback_land_bottom, ConstraintSet.END, DensityUtil.dip2px(this, 12));

        constraintSet.clear(R.id.realback_start_time, ConstraintSet.START);
        constraintSet.clear(R.id.realback_start_time, ConstraintSet.END);
        constraintSet.clear(R.id.realback_start_time, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_start_time, ConstraintSet.TOP);

        constraintSet.connect(R.id.realback_start_time, ConstraintSet.START, R.id.realback_seekBar,
                ConstraintSet.START, DensityUtil.dip2px(this, 20));
        constraintSet.connect(R.id.realback_start_time, ConstraintSet.TOP, R.id.realback_seekBar, ConstraintSet.BOTTOM);

        constraintSet.clear(R.id.realback_end_time, ConstraintSet.START);
        constraintSet.clear(R.id.realback_end_time, ConstraintSet.END);
        constraintSet.clear(R.id.realback_end_time, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_end_time, ConstraintSet.TOP);

        constraintSet.connect(R.id.realback_end_time, ConstraintSet.END, R.id.realback_seekBar,
                ConstraintSet.END, DensityUtil.dip2px(this, 20));
        constraintSet.connect(R.id.realback_end_time, ConstraintSet.TOP, R.id.realback_seekBar, ConstraintSet.BOTTOM);

        constraintSet.connect(R.id.realback_more, ConstraintSet.TOP, mParentLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_more, ConstraintSet.BOTTOM, R.id.realback_map, ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_more, ConstraintSet.END, mParentLayout.getId(), ConstraintSet.END,
                DensityUtil.dip2px(this, 20));

        constraintSet.clear(R.id.realback_map, ConstraintSet.START);
        constraintSet.clear(R.id.realback_map, ConstraintSet.END);
        constraintSet.clear(R.id.realback_map, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_map, ConstraintSet.TOP);

        constraintSet.connect(R.id.realback_map, ConstraintSet.TOP, R.id.realback_more, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.realback_map, ConstraintSet.BOTTOM, R.id.realback_capture, ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_map, ConstraintSet.END, mParentLayout.getId(), ConstraintSet.END,
                DensityUtil.dip2px(this, 20));

        constraintSet.clear(R.id.realback_capture, ConstraintSet.START);
        constraintSet.clear(R.id.realback_capture, ConstraintSet.END);
        constraintSet.clear(R.id.realback_capture, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_capture, ConstraintSet.TOP);

        constraintSet.connect(R.id.realback_capture, ConstraintSet.TOP, R.id.realback_map, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.realback_capture, ConstraintSet.BOTTOM, R.id.realback_textmovelayout, ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_capture, ConstraintSet.END, mParentLayout.getId(), ConstraintSet.END,
                DensityUtil.dip2px(this, 20));

        constraintSet.clear(R.id.playback_container, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.playback_container, ConstraintSet.TOP);

        constraintSet.connect(R.id.playback_container, ConstraintSet.TOP, mParentLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(R.id.playback_container, ConstraintSet.BOTTOM, mParentLayout.getId(), ConstraintSet.BOTTOM);

        // Applying the set replaces the current constraints with the rewired ones.
        constraintSet.applyTo(mParentLayout);

        mLandBottomView.setVisibility(View.VISIBLE);
        mSpeedText.setVisibility(View.VISIBLE);

        mFullScreenIv.setVisibility(View.GONE);
        mHeaderView.setHeaderColor(ContextCompat.getColor(this, R.color.transparent));
        mHeaderView.setHeaderTitle("");
        mHeaderView.setRightImageViewVisibility(View.GONE);

        // The container now covers the whole parent, so each overlay control is raised above it in
        // z-order.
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

        // Re-applies the saved aspect to the new surface size; evidence mode shows the more
        // button, the back icon is refreshed, and the auto-hide timer starts.
        mFragmentBackVideo.onMyChangeVideoSize(-1, mCurrentVideoScale, 0.0f);

        mEvidenceMoreIv.setVisibility(playBackItem == 2 ? View.VISIBLE : View.GONE);
        resetBackView();
        startTimer();
    }

    private void resetBackView() {
        // The landscape-style back icon is used only when the tab version asks for it and the map
        // is enlarged.
        if (VersionManager.INSTANCE.getTab().resetLandBackIcon() && enlargeMap) {
            mHeaderView.mLeftImageView.setImageResource(R.drawable.alarm_back_land);
        } else {
            mHeaderView.mLeftImageView.setImageResource(R.drawable.alarm_back);
        }
    }

    /**
     * Portrait layout: capture, slow, pause, fast and map in one bottom row, time labels and the
     * fullscreen icon above it, the seek bar and label above those, and the container between the
     * header and the label.
     */
    private void changeToPortrait() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mParentLayout);

        constraintSet.clear(R.id.realback_capture, ConstraintSet.TOP);
        constraintSet.clear(R.id.realback_capture, ConstraintSet.END);
        constraintSet.clear(R.id.realback_capture, ConstraintSet.BOTTOM);

        constraintSet.connect(R.id.realback_capture, ConstraintSet.END, R.id.realback_slow, ConstraintSet.START);
        constraintSet.connect(R.id.realback_capture, ConstraintSet.START, mParentLayout.getId(), ConstraintSet.START);
        constraintSet.connect(R.id.realback_capture, ConstraintSet.BOTTOM, mParentLayout.getId(), ConstraintSet.BOTTOM, DensityUtil.dip2px(this, 10));

        constraintSet.clear(R.id.realback_slow, ConstraintSet.TOP);
        constraintSet.clear(R.id.realback_slow, ConstraintSet.END);
        constraintSet.clear(R.id.realback_slow, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_slow, ConstraintSet.START);

        constraintSet.connect(R.id.realback_slow, ConstraintSet.BOTTOM, R.id.realback_capture, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.realback_slow, ConstraintSet.START, R.id.realback_capture, ConstraintSet.END);
        constraintSet.connect(R.id.realback_slow, ConstraintSet.TOP, R.id.realback_capture, ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_slow, ConstraintSet.END, R.id.realback_puse, ConstraintSet.START);

        constraintSet.clear(R.id.realback_puse, ConstraintSet.TOP);
        constraintSet.clear(R.id.realback_puse, ConstraintSet.END);
        constraintSet.clear(R.id.realback_puse, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_puse, ConstraintSet.START);

        constraintSet.connect(R.id.realback_puse, ConstraintSet.BOTTOM, R.id.realback_slow, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.realback_puse, ConstraintSet.START, R.id.realback_slow, ConstraintSet.END);
        constraintSet.connect(R.id.realback_puse, ConstraintSet.TOP, R.id.realback_slow, ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_puse, ConstraintSet.END, R.id.realback_fast, ConstraintSet.START);

        constraintSet.clear(R.id.realback_fast, ConstraintSet.TOP);
        constraintSet.clear(R.id.realback_fast, ConstraintSet.END);
        constraintSet.clear(R.id.realback_fast, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_fast, ConstraintSet.START);

        constraintSet.connect(R.id.realback_fast, ConstraintSet.BOTTOM, R.id.realback_puse, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.realback_fast, ConstraintSet.START, R.id.realback_puse, ConstraintSet.END);
        constraintSet.connect(R.id.realback_fast, ConstraintSet.TOP, R.id.realback_puse, ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_fast, ConstraintSet.END, R.id.realback_map, ConstraintSet.START);

        constraintSet.clear(R.id.realback_map, ConstraintSet.TOP);
        constraintSet.clear(R.id.realback_map, ConstraintSet.END);
        constraintSet.clear(R.id.realback_map, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_map, ConstraintSet.START);

        constraintSet.connect(R.id.realback_map, ConstraintSet.BOTTOM, R.id.realback_fast, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.realback_map, ConstraintSet.START, R.id.realback_fast, ConstraintSet.END);
        constraintSet.connect(R.id.realback_map, ConstraintSet.TOP, R.id.realback_fast, ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_map, ConstraintSet.END, mParentLayout.getId(), ConstraintSet.END);

        constraintSet.clear(R.id.realback_start_time, ConstraintSet.TOP);
        constraintSet.clear(R.id.realback_start_time, ConstraintSet.END);
        constraintSet.clear(R.id.realback_start_time, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_start_time, ConstraintSet.START);

        constraintSet.connect(R.id.realback_start_time, ConstraintSet.BOTTOM, R.id.realback_capture, ConstraintSet.TOP, DensityUtil.dip2px(this, 5));
        constraintSet.connect(R.id.realback_start_time, ConstraintSet.START, mParentLayout.getId(), ConstraintSet.START, DensityUtil.dip2px(this, 10));

        constraintSet.clear(R.id.realback_end_time, ConstraintSet.TOP);
        constraintSet.clear(R.id.realback_end_time, ConstraintSet.END);
        constraintSet.clear(R.id.realback_end_time, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_end_time, ConstraintSet.START);

        constraintSet.connect(R.id.realback_end_time, ConstraintSet.BOTTOM, R.id.realback_puse, ConstraintSet.TOP, DensityUtil.dip2px(this, 5));
        constraintSet.connect(R.id.realback_end_time, ConstraintSet.END, mParentLayout.getId(), ConstraintSet.END, DensityUtil.dip2px(this, 10));

        constraintSet.clear(R.id.video_fullscreen_icon, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_fullscreen_icon, ConstraintSet.END);
        constraintSet.clear(R.id.video_fullscreen_icon, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_fullscreen_icon, ConstraintSet.START);

        constraintSet.connect(R.id.video_fullscreen_icon, ConstraintSet.BOTTOM, R.id.realback_end_time, ConstraintSet.TOP, DensityUtil.dip2px(this, 5));
        constraintSet.connect(R.id.video_fullscreen_icon, ConstraintSet.END, R.id.realback_end_time, ConstraintSet.END);

        constraintSet.clear(R.id.realback_seekBar, ConstraintSet.TOP);
        constraintSet.clear(R.id.realback_seekBar, ConstraintSet.END);
        constraintSet.clear(R.id.realback_seekBar, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_seekBar, ConstraintSet.START);

        constraintSet.connect(R.id.realback_seekBar, ConstraintSet.BOTTOM, R.id.realback_start_time, ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_seekBar, ConstraintSet.END, R.id.video_fullscreen_icon, ConstraintSet.START);
        constraintSet.connect(R.id.realback_seekBar, ConstraintSet.START, mParentLayout.getId(), ConstraintSet.START);

        constraintSet.clear(R.id.realback_textmovelayout, ConstraintSet.TOP);
        constraintSet.clear(R.id.realback_textmovelayout, ConstraintSet.END);
        constraintSet.clear(R.id.realback_textmovelayout, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.realback_textmovelayout, ConstraintSet.START);

        constraintSet.connect(R.id.realback_textmovelayout, ConstraintSet.BOTTOM, R.id.realback_seekBar, ConstraintSet.TOP);
        constraintSet.connect(R.id.realback_textmovelayout, ConstraintSet.END, R.id.realback_seekBar, ConstraintSet.END, DensityUtil.dip2px(this, 25));
        constraintSet.connect(R.id.realback_textmovelayout, ConstraintSet.START, R.id.realback_seekBar, ConstraintSet.START, DensityUtil.dip2px(this, 25));

        constraintSet.clear(R.id.playback_container, ConstraintSet.TOP);
        constraintSet.clear(R.id.playback_container, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.playback_container, ConstraintSet.BOTTOM, R.id.realback_textmovelayout, ConstraintSet.TOP, DensityUtil.dip2px(this, 5));
        constraintSet.connect(R.id.playback_container, ConstraintSet.TOP, R.id.headerView, ConstraintSet.BOTTOM);

        constraintSet.clear(R.id.hs_realvideo_tips, ConstraintSet.TOP);
        constraintSet.clear(R.id.hs_realvideo_tips, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.hs_realvideo_tips, ConstraintSet.BOTTOM, R.id.playback_container, ConstraintSet.BOTTOM);
        constraintSet.applyTo(mParentLayout);

        mLandBottomView.setVisibility(View.GONE);
        mSpeedText.setVisibility(View.GONE);
        mFullScreenIv.setVisibility(View.VISIBLE);

        mHeaderView.setHeaderColor(ContextCompat.getColor(this, R.color.bottom_tab_color));
        setHeaderTitle();
        mHeaderView.setRightImageViewVisibility(View.VISIBLE);
        // Restores the colored header, title and right icon, re-applies the aspect, hides the
        // evidence button, and stops the auto-hide timer so the portrait controls stay visible.
        mFragmentBackVideo.onMyChangeVideoSize(-1, mCurrentVideoScale, 0.0f);

        mEvidenceMoreIv.setVisibility(View.GONE);
        mHeaderView.mLeftImageView.setImageResource(R.drawable.alarm_back);
        dispose(timerDisposable);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_realplayback_cons;
    }
}
