/*
 * Plays back recorded vehicle video, its GPS track, or both, from one of three sources: a device,
 * a server, or an evidence record. initViews restores a ConnectedCarInfoEntity from the intent or
 * saved state. doBusiness then runs init, which sets the time window and subscribes to
 * BackViewModel LiveData before selectPlaybackType fetches the file list. That list is turned into
 * Timestamp ranges, kept in the VideoTimeRangeManager singleton and drawn on the XSeekBar. Each
 * onResume rebuilds a FragmentBackVideo that does the streaming; its time callbacks move the seek
 * bar on a 0–10000 scale of mEndSeconds. Background steps run as RxJava tasks whose disposables
 * are released in onDestroy, and channel bit masks are shared with the fragment and the
 * GlobalDataUtils singleton.
 */
package com.symetia.ceibaii.back.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.back.entity.BackVideoFile;
import com.symetia.ceibaii.back.state.VideoPlayer;
import com.symetia.ceibaii.back.viewmodel.BackViewModel;
import com.symetia.ceibaii.biz.BaseBiz;
import com.symetia.ceibaii.biz.IPlaybackVideoBiz;
import com.symetia.ceibaii.biz.PlaybackVideoImpl;
import com.symetia.ceibaii.common.Account;
import com.symetia.ceibaii.common.PlayBackItem;
import com.symetia.ceibaii.common.StorageType;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.Timestamp;
import com.symetia.ceibaii.entity.VersionType;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.ceibaii.evidence.entity.EvidenceDetail;
import com.symetia.ceibaii.evidence.view.EvidenceBackPw;
import com.symetia.ceibaii.evidence.viewmodel.EvidenceViewModel;
import com.symetia.ceibaii.listener.IndicatorViewPager;
import com.symetia.ceibaii.listener.OnMyVideoPageChangeListener;
import com.symetia.ceibaii.listener.OnUpdateTimeListener;
import com.symetia.ceibaii.listener.OnVideoFrameChangedListener;
import com.symetia.ceibaii.utils.WelvorixUtils;
import com.symetia.ceibaii.utils.DateUtils;
import com.symetia.ceibaii.utils.GlobalDataUtils;
import com.symetia.ceibaii.utils.JsonUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.PermissionsChecker;
import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.StringUtil;
import com.symetia.ceibaii.utils.VideoTimeRangeManager;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.ceibaii.version.VersionHolder;
import com.symetia.ceibaii.video.base.VideoActivity;
import com.symetia.ceibaii.video.base.VideoFragment;
import com.symetia.ceibaii.view.AspectRadioPopWnd;
import com.symetia.ceibaii.view.CapturePopWindow;
import com.symetia.ceibaii.view.ChannelHorizontalScrollView;
import com.symetia.ceibaii.view.TextMoveLayout;
import com.symetia.ceibaii.view.VideoSurfaceView;
import com.symetia.ceibaii.view.XSeekBar;
import com.symetia.common.STEnumType;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.FileUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that hosts the playback fragment and acts as its listener for frame, page, time,
 * seek-bar, tap, aspect-ratio and permission callbacks.
 */
public class RealPlaybackActivity_cons extends VideoActivity implements OnVideoFrameChangedListener,
        OnMyVideoPageChangeListener, View.OnTouchListener,
        AspectRadioPopWnd.OnAspectRadioClickListener, VideoFragment.OnPlaybackVideoListener,
        VideoSurfaceView.OnMyVideoSingleTapListener, XSeekBar.OnSeekBarChangeListener,
        OnUpdateTimeListener, PermissionsChecker.PermissionCheckListener, IndicatorViewPager {
    private final static String TAG = RealPlaybackActivity_cons.class.getSimpleName();
    /**
     * Pattern used to parse the evidence time and format the GPS window around it in
     * loadGpsDetailTimeStr.
     */
    private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Bundle key under which onSaveInstanceState stores the evidence detail and initViews reads it
     * back.
     */
    private final static String EVIDENCE_DETAIL = "EVIDENCE_DETAIL";
    /**
     * Milliseconds with no touch before invisibleTopView hides the landscape control bar and back
     * icon.
     */
    private static final long CLOSE_VIEW_TIME = 15 * 1000L;
    /**
     * Full scale of the seek bar: progress = seconds * 10000 / mEndSeconds, so with mEndSeconds
     * 7200 a position of 1800 gives progress 2500.
     */
    private static final int SEEKBAR_PROGRESS_MAX = 10000;
    @ViewInject(R.id.realback_seekBar)
    private XSeekBar mXSeekBar;
    @ViewInject(R.id.realback_textmovelayout)
    private TextMoveLayout mTextMoveLayout;
    /***回放时间段***/
    private Date mStartDate;
    /**
     * Start of the window as a date-time string. initPlayDates fills it from the entity only while
     * it is null, and onStop overwrites it with the day plus the last seek position.
     */
    private String mStartTime;
    private String mEndTime;
    private final VideoUtils mVideoUtils = VideoUtils.getInstance();
    private Disposable parseVideoFilesTaskDisposable;
    private Disposable timerDisposable;
    /***底部控制界面***/
    @ViewInject(R.id.tv_video_speed)
    private TextView mSpeedText;
    /***手指滑动屏幕改变进度***/
    private int mParams = 0;
    private Disposable remoteFileInfoTaskDisposable;
    private IPlaybackVideoBiz mPlaybackVideoBiz;
    /**
     * End of the window in the same seconds scale as the seek bar; used as the divisor for every
     * progress value and as the cut-off above which time updates are ignored.
     */
    private int mEndSeconds;
    /**
     * True while the finger is on the seek bar, so onPlaybackVideo and onUpdateTime leave the
     * thumb alone until seekDone clears it.
     */
    private boolean isTouchSeekBar = false;
    /***进度快速向前或向后***/
    private volatile int mSeekSeconds;
    /**
     * True when the last seek moved forward; onPlaybackVideo uses it to drop a stale position
     * right after a seek.
     */
    private volatile boolean direction = true;
    @ViewInject(R.id.lay_realback_video_top)
    private LinearLayout mControlLlyt;
    @ViewInject(R.id.header_left_iv)
    private ImageView mHeaderLeftIv;
    @ViewInject(R.id.header_right_iv)
    private ImageView mHeaderRightIv;
    @ViewInject(R.id.realback_more)
    private View mEvidenceMoreIv;
    /***轨迹回放/gps回放***/
    @ViewInject(R.id.realback_map)
    private ImageView mShowMapIv;
    /**
     * Time of the last accepted map tap; openMap ignores taps within 500 ms of it.
     */
    private long mSingleClickMapTime;
    @ViewInject(R.id.realback_capture)
    private ImageView mCaptureIv;
    @ViewInject(R.id.realback_puse)
    private ImageView mVideoPauseIv;
    @ViewInject(R.id.video_channelcount_contianer)
    private LinearLayout mChannelCountlLlyt;
    @ViewInject(R.id.lay_realback_map)
    private View mRealBackMapView;
    @ViewInject(R.id.video_open_channel_icon)
    private ImageView mOpenChannelView;
    @ViewInject(R.id.video_fullscreen_icon)
    private ImageView mFullScreenIv;
    /***多窗口翻页***/
    @ViewInject(R.id.video_videochannelhorizontalscrollview)
    private ChannelHorizontalScrollView mVideoChannelsHsv;
    @ViewInject(R.id.video_checkbox_linearlayout)
    private View mVideoChannelsLlyt;
    @ViewInject(R.id.rg_realvideo_tips)
    private RadioGroup mDotsRg;
    @ViewInject(R.id.progress_view)
    private View mProgressView;
    /***header***/
    @ViewInject(R.id.header_center_title)
    private TextView mHeaderTitleTv;
    @ViewInject(R.id.lay_video_bottom)
    private View mBackBottomView;
    /**
     * Created anew by each addVideoFragment call, so other methods must not keep their own
     * reference to it.
     */
    private FragmentBackVideo mFragmentBackVideo;
    private FragmentManager mFragmentManager;

    private FragmentTransaction mTransaction;
    /**
     * Mirrors mPageChannelNum == 3, the page count used when the map page is shown.
     */
    private boolean isSelectedMap = false;
    private boolean isExistGps = false;
    private boolean isExistVideo;
    private EvidenceDetail mEvidenceDetail;
    private long mVideoSize;
    /**
     * Toggles one channel from the channel list. The channel's bit is added to or subtracted from
     * mSelectedChannelBits according to the checkbox state, so the two must stay in step. For
     * example, checking channel 2 with bits 1 gives 1 + 4 = 5. A progress dialog covers a 300 ms
     * delay when removing, or 350 ms when adding. The entity, the checkbox list and the fragment's
     * stream are then updated from the current playback position.
     */
    private final View.OnClickListener mChannelRelativeLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int currentChannel = (int) v.getTag();
            final boolean isChecked = mChannelCbs[currentChannel].isChecked();
            /***判断当前通道是否可选***/
            if (!mChannelCbs[currentChannel].isEnabled()) return;
            long delayTime = 300;
            if (isChecked) {
                /***如果之前选中，先删除此video***/
                mSelectedChannelBits = mSelectedChannelBits - (1 << currentChannel);
            } else {
                /***如果可选，先添加此page***/
                mSelectedChannelBits = mSelectedChannelBits + (1 << currentChannel);
                delayTime = 350;
            }
            EventBus.getDefault().post(new MsgEvent.ShowVideoDialog());
            setCaptureIvStatus();
            Observable.timer(delayTime, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        EventBus.getDefault().post(new MsgEvent.HideVideoDialog());
                        mConnectedCarInfoEntity.setSelectedChannelBits(mSelectedChannelBits);
                        showChannelLayout(false);
                        // Position handed to the fragment: the day as yyyyMMdd followed by the
                        // current seconds as a timestamp without separators.
                        String date = String.format("%s%s", DateUtils.formatDate2yyyyMMdd(mStartDate),
                                VideoUtils.getSecond2Timestamp(mCurrentSeconds, ""));
                        if (isChecked) {
                            mFragmentBackVideo.removerStream(date, currentChannel, mSelectedChannelBits);
                        } else {
                            mFragmentBackVideo.addStream(date, currentChannel, mSelectedChannelBits);
                        }
                    });
        }
    };
    /**
     * Used only to log the gap between successive onUpdateTime calls.
     */
    private long mPreTrackTime = System.currentTimeMillis();
    private PlayBackItem mPlaybackType;
    private BackViewModel mBackViewModel;
    private VideoPlayer videoPlayer = new VideoPlayer();

    /**
     * 选择回放类型
     */
    private void selectPlaybackType() {
        if (mConnectedCarInfoEntity.getPlayBackItem() == PlayBackItem.DEVICE_PLAY) {
            //设备端回放
            if (isExistVideo)
                if (VideoTimeRangeManager.newInstance().get().isEmpty())
                    remoteFileInfoTask(mConnectedCarInfoEntity.getEndTime());
                else
                    setTimeRange();
        } else if (mConnectedCarInfoEntity.getPlayBackItem() == PlayBackItem.SERVER_PLAY) {
            //服务器端回放
            if (isExistVideo)
                if (VideoTimeRangeManager.newInstance().get().isEmpty())
                    searchFileListByServer();
                else
                    setTimeRange();
        } else if (mConnectedCarInfoEntity.getPlayBackItem() == PlayBackItem.EVIDENCE_PLAY) {
            //取证回放
            if(VideoTimeRangeManager.newInstance().get().isEmpty()){
                saveTimestampMap(mConnectedCarInfoEntity.getRemoteFileInfos());
            }else {
                setTimeRange();
            }

            if (ServerUtils.getInstance().getVersionType().getValue() >= VersionType.VERSION_262.getValue())
                initEvidenceViewModel();

            if (VideoUtils.isPortrait(this)) return;

            // Reached only in landscape, because of the return above.
            mEvidenceMoreIv.setVisibility(VideoUtils.isPortrait(this) ? View.GONE : View.VISIBLE);

        }

    }


    /**
     * 获取cb3的文件id
     *
     * @param event ...
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getEvidenceFileIds(MsgEvent.EvidenceFileIdsEvent event) {
        LogUtils.INSTANCE.e(TAG, "getEvidenceFileIds ");

        mFileIdList.clear();

        if (ServerUtils.getInstance().isCb3Server() && mConnectedCarInfoEntity.getPlayBackItem() == PlayBackItem.EVIDENCE_PLAY) {
            mFileIdList.addAll(event.getEvidenceFileIds());
        }
    }

    /**
     * The order matters: the playback biz and BackViewModel observers must exist before
     * selectPlaybackType, whose device and server queries use them.
     */
    private void init() {
        mPlaybackVideoBiz = PlaybackVideoImpl.getInstance();
        GlobalDataUtils.getInstance().setDeviceId(mConnectedCarInfoEntity.getId());
        initPlayDates();
        showMapIcon();

        // Hidden for the old version tab; otherwise the current visibility set by showMapIcon is
        // kept.
        mHeaderRightIv.setVisibility(VersionHolder.INSTANCE.getTab().isOldVersion() ? View.GONE : mHeaderRightIv.getVisibility());

        initBackViewModel();
        selectPlaybackType();
    }

    /**
     * 初始化取证回放ViewModel
     */
    private void initEvidenceViewModel() {
        if (mEvidenceDetail != null) return;
        //初始化ViewModel
        EvidenceViewModel evidenceViewModel = ViewModelProviders.of(this).get(EvidenceViewModel.class);
        //获取数据
        evidenceViewModel.searchEvidenceDetail(new String[]{mConnectedCarInfoEntity.getEvidenceId()});
        final RealPlaybackActivity_cons context = this;
        //注册视频取证详情接口回调
        evidenceViewModel.mSearchEvidenceDetailData.observe(this, m -> context.afterEvidenceDetail(m));
    }

    /**
     * Wires the three query results: GPS detail to afterSearchGpsDetail, server file list to
     * parseVideoFilesTask, and cb3 day video to saveTimestampMap. A null cb3 message, or one whose
     * what is 1, is dropped.
     */
    private void initBackViewModel() {
        final RealPlaybackActivity_cons context = this;
        mBackViewModel = ViewModelProviders.of(this).get(BackViewModel.class);
        mBackViewModel.mSearchGpsDetailLiveData.observe(this, m -> context.afterSearchGpsDetail(m));
        mBackViewModel.mSearchFileListByServerLiveData.observe(this, m -> context.parseVideoFilesTask(m));
        mBackViewModel.mSearchDayVideoByCb3LiveData.observe(this, m -> {
            if (m != null && m.getWhat() != 1) {
                saveTimestampMap(json2VideoFiles(m.getMsg()));
            }
        });
    }

    /**
     * 处理取证详情返回的信息
     */
    private void afterEvidenceDetail(HttpMsg m) {
        try {
            JSONObject json = new JSONObject(m.getMsg());
            if (!json.has("data")) return;
            JSONArray jsonArray = json.getJSONArray("data");
            if ("[]".equals(jsonArray.toString()) || StringUtil.INSTANCE.isEmpty(jsonArray.toString())) return;

            mEvidenceDetail = (EvidenceDetail) JsonUtils.json2List(jsonArray, EvidenceDetail.class).get(0);
            transEvidenceAlarmGps();
            LogUtils.INSTANCE.e(TAG, "mEvidenceDetail lng = " + mEvidenceDetail.getLng() + ", lat = " + mEvidenceDetail.getLat());

        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "afterEvidenceDetail err = " + e.getMessage());
            CrashReport.postCatchedException(e);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        /***获取通道信息***/
        registerEventBus();
        addVideoFragment();

        if (VideoUtils.isPortrait(this)) return;

        startTimer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EVIDENCE_DETAIL, mEvidenceDetail);
        outState.putLong("VIDEO_SIZE", mVideoSize);
    }

    @Override
    public void initViews(Bundle savedInstanceState, View... view) {
        super.initViews(savedInstanceState, view);
        mVideoChannelsHsv.setEnabled(false);
        mCaptureIv.setOnTouchListener(this);
        /***设置横竖屏***/
        if (mFullScreenIv != null) {
            mFullScreenIv.setOnTouchListener(this);
            mFullScreenIv.setVisibility(VersionHolder.INSTANCE.getTab().isOldVersion() ? View.GONE : View.VISIBLE);
        }

        if (mRealBackMapView != null)
            mRealBackMapView.setVisibility(VersionHolder.INSTANCE.getTab().isOldVersion() ? View.GONE : View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (mConnectedCarInfoEntity == null)
                mConnectedCarInfoEntity = (ConnectedCarInfoEntity) bundle.getSerializable("ConnectedCarInfoEntity");

            if (0 == mVideoSize)
                mVideoSize = bundle.getLong("VIDEO_SIZE", 0);

            mEvidenceDetail = (EvidenceDetail) bundle.getSerializable("EvidenceDetail");
        }

        if (savedInstanceState != null) {
            mEvidenceDetail = (EvidenceDetail) savedInstanceState.getSerializable(EVIDENCE_DETAIL);
            mConnectedCarInfoEntity = (ConnectedCarInfoEntity) savedInstanceState.getSerializable("ConnectedCarInfoEntity");
            isFullVideo = savedInstanceState.getBoolean("IS_FULL_VIDEO");
            mVideoSize = savedInstanceState.getLong("VIDEO_SIZE");
            mCurrentSeconds = savedInstanceState.getInt("CURRENT_SECONDS");
            mCurrentSpeed = savedInstanceState.getInt("CURRENT_SPEED");
            mPageChannelNum = savedInstanceState.getInt("PAGE_CHANNEL_NUM");
            mVideoStatusMap = (Map<Integer, ChannelInfo>) savedInstanceState.getSerializable("VIDEO_STATUS_MAP");
            isPause = savedInstanceState.getBoolean("IS_PAUSE");
        }

        // Done after both sources are read so the detail in use has converted coordinates.
        transEvidenceAlarmGps();

        if (mConnectedCarInfoEntity != null) {
            getChannelInfo();
            isExistGps = mConnectedCarInfoEntity.isExistGps();
            isExistVideo = mConnectedCarInfoEntity.isExistVideo();
            mPlaybackType = mConnectedCarInfoEntity.getPlayBackItem();
        }

        setHeaderTitle();

        /***设置通道选择翻页宽度***/
        mVideoChannelsHsvWidth = (int) getResources().getDimension(R.dimen.video_channel_select_width);
        mVideoChannelsHsv.setPagesScrollParms(mVideoChannelsHsvWidth, mChannelCount);
        mVideoPauseIv.setBackgroundResource(isPause ? R.drawable.play : R.drawable.puse);
        /*** 获取底部控制栏高度 ***/
        GlobalDataUtils.sBottomHeight
                = (int) (getResources().getDimension(R.dimen.video_pop_window_height) / 2);
        LogUtils.INSTANCE.d(TAG, "GlobalDataUtils.sBottomHeight is " + GlobalDataUtils.sBottomHeight);
    }

    /**
     * 设置标题
     */
    private void setHeaderTitle() {
        if (PlayBackItem.DEVICE_PLAY == mPlaybackType)
            mHeaderTitleTv.setText(getString(R.string.playback_title_device));
        else if (PlayBackItem.SERVER_PLAY == mPlaybackType)
            mHeaderTitleTv.setText(getString(R.string.playback_title_server));
        else
            mHeaderTitleTv.setText(getString(R.string.playback_title_evidence));

        mHeaderTitleTv.setVisibility(VideoUtils.isPortrait(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses the control layout from the entity's flags. If there is neither GPS nor video,
     * nothing is changed.
     */
    private void showMapIcon() {
        if (isExistGps && isExistVideo) {
            playVideoAndGpsStatus();
        } else if (isExistVideo) {
            onlyPlayVideoStatus();
        } else if (isExistGps) {
            mDotsRg.setVisibility(View.GONE);
            onlyPlayGpsStatus();
        }
    }

    /**
     * The map icon stays disabled until updateVideoViewStatus or parseRmgpsTask enables it again.
     */
    private void playVideoAndGpsStatus() {
        mShowMapIv.setEnabled(false);
        enableImageView(true);
    }

    private void onlyPlayVideoStatus() {
        enableImageView(true);
        mShowMapIv.setImageResource(R.drawable.video_map_normal);
    }

    /**
     * 自动开启轨迹回放
     */
    private void onlyPlayGpsStatus() {
        enableImageView(false);
        mPageChannelNum = 3;
        mCeibaiiApp.setVideoFrameType(VideoFrameType.SINGLE);
        isSelectedMap = true;
        mShowMapIv.setImageResource(R.drawable.video_map_select);

        viewStatusByLaterAndLand();
    }

    /**
     * 根据版本设置取证回放界面状态
     */
    private void viewStatusByLaterAndLand() {
        if (mPlaybackType != PlayBackItem.EVIDENCE_PLAY ||
                ServerUtils.getInstance().getVersionType().getValue() < VersionType.VERSION_262.getValue()) return;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (VideoUtils.isPortrait(this)) return;

        mBackBottomView.setVisibility(View.GONE);
    }


    @Override
    public void doBusiness(Context mContext) {
        super.doBusiness(mContext);
        init();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_realplayback;
    }

    /**
     * INVISIBLE rather than GONE keeps the views' space in the layout. The channel panel is
     * removed entirely in portrait and starts collapsed in landscape.
     */
    private void enableImageView(boolean isEnable) {
        int visibility = isEnable ? View.VISIBLE : View.INVISIBLE;
        mShowMapIv.setVisibility(visibility);
        mCaptureIv.setVisibility(visibility);
        mHeaderRightIv.setVisibility(visibility);
        if (VideoUtils.isPortrait(this)) {
            mVideoChannelsLlyt.setVisibility(View.GONE);
        } else {
            mOpenChannelView.setVisibility(visibility);
            mVideoChannelsLlyt.setVisibility(View.INVISIBLE);
            findViewById(R.id.video_open_channel_view).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The current position is raised to the window start but never lowered. With startSeconds
     * 28800 and mCurrentSeconds 0 it becomes 28800, while a restored 30000 is kept. Progress then
     * follows the 10000 scale, and the speed is appended to the time label in portrait or shown in
     * its own text in landscape.
     */
    private void initPlayDates() {
        if (mStartTime == null) {
            mStartTime = mConnectedCarInfoEntity.getStartTime();
        }
        mEndTime = mConnectedCarInfoEntity.getEndTime();

        mStartDate = DateUtils.formatHms2Date(mStartTime);
        Date mEndDate = DateUtils.formatHms2Date(mEndTime);

        int startSeconds = DateUtils.date2Second(mStartDate);
        if (startSeconds > mCurrentSeconds) mCurrentSeconds = startSeconds;
        mEndSeconds = DateUtils.date2Second(mEndDate);

        mXSeekBar.setMax(SEEKBAR_PROGRESS_MAX);
        int progress = (int) ((mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);
        mXSeekBar.setProgress(progress);
        mXSeekBar.setOnSeekBarChangeListener(this);
        if (VideoUtils.isPortrait(this)) {
            mTextMoveLayout.setProgress(progress,
                    VideoUtils.getSecond2Timestamp(mCurrentSeconds, ":")
                            + " X" + mCurrentSpeed);
        } else {
            mTextMoveLayout.setProgress(progress,
                    VideoUtils.getSecond2Timestamp(mCurrentSeconds, ":"));
            mSpeedText.setText(String.format(" X%s", mCurrentSpeed));
        }
    }

    /***截图保存到按日期分的目录***/
    private void capture() {
        if (mFragmentBackVideo == null) return;
        String basePath = String.format("%s/%s", WelvorixUtils.getFileBasePath(this), mCeibaiiApp.getAppName());
        captureImageTask(String.format("%s/playback/snapshot/%s/", basePath,
                DateUtils.formatDate2yyyyMMdd(new Date())));
    }

    @OnClick(R.id.header_right_iv)
    public void showAspectRadio(View view) {
        showAspectRadioPopWnd(mHeaderRightIv);
    }

    @OnClick(R.id.video_scroll_page_left_bt)
    public void scrollPagesByLeft(View view) {
        // onScrollPages takes 1 for a left scroll and 2 for a right scroll.
        mVideoChannelsHsv.onScrollPages(1);
    }

    @OnClick(R.id.video_scroll_page_right_bt)
    public void scrollPagesByRight(View view) {
        mVideoChannelsHsv.onScrollPages(2);
    }

    @OnClick(R.id.header_left_iv)
    public void back(View view) {
        back();
    }

    @OnClick(R.id.video_fullscreen_icon)
    public void fullScreen(View view) {
        // isFullVideo is set first so that back() later returns to portrait instead of leaving the
        // screen.
        isFullVideo = true;
        fullScreenTask();
    }

    /**
     * Slides the channel panel in when it is hidden and out otherwise, using the matching
     * animation.
     */
    @OnClick(R.id.video_open_channel_icon)
    public void openChannelAni(View view) {
        if (mVideoChannelsLlyt.getVisibility() == View.INVISIBLE) {
            Animation openAni = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_in);
            setAnimation(openAni, View.VISIBLE, mVideoChannelsLlyt, mOpenChannelView);
        } else {
            Animation closeAni = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_out);
            setAnimation(closeAni, View.INVISIBLE, mVideoChannelsLlyt, mOpenChannelView);
        }
    }

    @OnClick(R.id.realback_map)
    public void openMap(View view) {
        if (!isExistGps) {
            showToast(getString(R.string.playback_tip_noGps));
            return;
        }

        if (System.currentTimeMillis() - mSingleClickMapTime < 500) return;
        mSingleClickMapTime = System.currentTimeMillis();

        mPageChannelNum = (mPageChannelNum == 3 ? 4 : 3);
        isSelectedMap = mPageChannelNum == 3;
        mShowMapIv.setBackgroundResource(
                isSelectedMap ? R.drawable.video_map_select : R.drawable.video_map_normal);
        showChannelLayout(false);
        if (mFragmentBackVideo == null) return;
        if (!isSelectedMap) {
            GlobalDataUtils.getInstance().setEnlargeMap(false);
        }

        isBackPrevious = false;
        closeAllStreamTask();
    }

    /**
     * In fullscreen, back returns to portrait by way of closeAllStreamTask with isBackPrevious
     * true. Otherwise all playback state is reset and the screen closes through stopAllTask.
     */
    private void back() {
        if (isFullVideo) {
            isFullVideo = false;
            isBackPrevious = true;
            closeAllStreamTask();
        } else {
            mCeibaiiApp.setVideoFrameType(VideoFrameType.GROUP);
            GlobalDataUtils.getInstance().setFocusChannel(0);
            stopAllTask();
        }
    }

    /**
     * Clears the cached ranges and stops playback on a new thread, then calls
     * restoreOriginalStatus on the main thread, which finishes the activity. If stopBackVideo
     * throws, the error is only logged and the activity stays open.
     */
    private void stopAllTask() {
        EventBus.getDefault().post(new MsgEvent.ShowVideoDialog());
        VideoTimeRangeManager.newInstance().get().clear();

        dispose(mStopAllTaskDisposable);

        mStopAllTaskDisposable = Observable.fromCallable(() -> {
            mFragmentBackVideo.stopBackVideo();
            return 0;
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    restoreOriginalStatus();
                }, throwable -> LogUtils.INSTANCE.e(TAG, throwable.getLocalizedMessage()));
    }

    /**
     * Held so a repeated back press cancels the pending stop, and so onDestroy can dispose it.
     */
    private Disposable mStopAllTaskDisposable;

    /***恢复界面原始状态***/
    private void restoreOriginalStatus() {
        LogUtils.INSTANCE.d(TAG, "restoreOriginalStatus");
        mCurrentSeconds = 0;
        mCurrentSpeed = 1;
        mConnectedCarInfoEntity = null;
        mVideoStatusMap.clear();
        isPause = false;
        if (GlobalDataUtils.getInstance().getRmgpsPointList() != null)
            GlobalDataUtils.getInstance().getRmgpsPointList().clear();
        GlobalDataUtils.getInstance().setIsOpenStreamTag(null);
        VideoTimeRangeManager.newInstance().get().clear();
        /***恢复界面原始状态***/
        mPageChannelNum = 4;
        mPlaybackVideoBiz = null;
        if (mFragmentBackVideo != null) {
            mFragmentBackVideo.setCurrentItem(5);
            mFragmentBackVideo.stopTrack();
        }
        GlobalDataUtils.getInstance().setEnlargeMap(false);
        EventBus.getDefault().post(new MsgEvent.HideVideoDialog());
        finish();
    }

    @Override
    public void onAspectRadioClick(int ratio) {
        SharedPreferencesUtil.getInstance().setVideoScale(ratio);
        mFragmentBackVideo.onMyChangeVideoSize(-1, ratio, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //将当前的小圆点设置为选中状态
        RadioButton radioButton = (RadioButton) mDotsRg.getChildAt(position);
        radioButton.setChecked(true);
    }

    /**
     * Rebuilds the channel views first, so the Account snapshot reflects the current channel bits
     * and status map. The old fragment is removed in the same transaction. The new one gets every
     * listener, dots are sized to the frame type, and the transaction is committed before GPS
     * loading starts. mConnectedCarInfoEntity must be non-null here.
     */
    private void addVideoFragment() {
        LogUtils.INSTANCE.d(TAG, "addVideoFragment");
        showChannelLayout(true);

        mFragmentManager = getSupportFragmentManager();
        mTransaction = mFragmentManager.beginTransaction();

        if (mFragmentBackVideo != null)
            mTransaction.remove(mFragmentBackVideo);

        String deviceName = mConnectedCarInfoEntity.getName();
        isExistGps = mConnectedCarInfoEntity.isExistGps();
        Account account = new Account(deviceName, mChannelCount, mVideoStatusMap.size(),
                mSelectedChannelBits, GlobalDataUtils.getInstance().getCurrentChannel(),
                mVisibleChannelBits, mCeibaiiApp.getVideoFrameType().get());
        List<ChannelInfo> channelStatusList = mVideoUtils.getAllChannels(mVideoStatusMap);
        mFragmentBackVideo = FragmentBackVideo.getInstance(account, mPageChannelNum, isExistGps,
                isExistVideo, channelStatusList, mStartTime, mEndTime, mCurrentSeconds, mVideoSize);
        mFragmentBackVideo.setOnVideoFrameChangedListener(this);
        mFragmentBackVideo.setOnVideoPageChangeListener(this);
        mFragmentBackVideo.setOnPlaybackVideoListener(this);
        mFragmentBackVideo.setParentActivity(this);
        mFragmentBackVideo.setOnUpdateTimeListener(this);
        mFragmentBackVideo.setIndicatorViewPager(this);
        addDotViews(mDotsRg, getPageNum(mCeibaiiApp.getVideoFrameType()));

        mShowMapIv.setBackgroundResource(mPageChannelNum == 3 ?
                R.drawable.video_map_select : R.drawable.video_map_normal);
        commitFragment();
        loadGpsDetail();
    }

    /***如果有轨迹信息，展示出来***/
    private void loadGpsDetail() {
        if (!isExistGps || mConnectedCarInfoEntity == null) return;
        List<RMGPSPoint> rmgpsPointList = GlobalDataUtils.getInstance().getRmgpsPointList();
        if (rmgpsPointList != null && rmgpsPointList.size() > 0) {
            isExistGps = true;

            if (mEvidenceDetail != null) LogUtils.INSTANCE.d(TAG, "loadGpsDetail mEvidenceDetail lng = " + mEvidenceDetail.getLng() + ", lat = " + mEvidenceDetail.getLat());

            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> EventBus.getDefault().post(new MsgEvent.PlayTrack(rmgpsPointList, mEvidenceDetail)));

        } else {
            String[] split = loadGpsDetailTimeStr().split("_");
            mBackViewModel.searchGpsDetail(mConnectedCarInfoEntity.getId(), split[0], split[1]);
        }
    }

    /**
     * 轨迹开始和结束的时间调整
     *
     * @return 轨迹开始结束时间
     */
    private String loadGpsDetailTimeStr() {
        String startTime = DateUtils.formatDateTime(mConnectedCarInfoEntity.getStartTime());
        String endTime = DateUtils.formatDateTime(mConnectedCarInfoEntity.getEndTime());

        if (ServerUtils.getInstance().getVersionType().getValue() >= VersionType.VERSION_262.getValue() &&
                mPlaybackType == PlayBackItem.EVIDENCE_PLAY && mConnectedCarInfoEntity.getEvidenceTime() != null) {
            long subTime = DateUtils.subTime(mConnectedCarInfoEntity.getEvidenceTime(), DATE_FORMAT, 3600000L);
            long addTime = DateUtils.addTime(mConnectedCarInfoEntity.getEvidenceTime(), DATE_FORMAT, 3600000L);
            return String.format("%s_%s", DateUtils.longToString(subTime, DATE_FORMAT), DateUtils.longToString(addTime, DATE_FORMAT));
        }

        return String.format("%s_%s", startTime, endTime);
    }

    /**
     * gps获取回来调用
     *
     * @param m HttpMsg
     */
    private void afterSearchGpsDetail(HttpMsg m) {
        String msg = m.getMsg();
        if (m.getWhat() == 0) {
            try {
                JSONObject json = new JSONObject(msg);
                if (!json.has("data")) {
                    EventBus.getDefault().post(new MsgEvent.HideVideoDialog());
                    return;
                }
                JSONArray jsonArray = json.getJSONArray("data");
                parseRmgpsTask(jsonArray);
            } catch (JSONException e) {
                LogUtils.INSTANCE.e(TAG, "afterSearchGpsDetail = " + e.getMessage());
            }

        } else {
            LogUtils.INSTANCE.d(TAG, msg);
            EventBus.getDefault().post(new MsgEvent.HideVideoDialog());
        }
    }

    /**
     * commitAllowingStateLoss lets this run from async callbacks even after state is saved.
     * executePendingTransactions makes the new fragment attached before addVideoFragment returns.
     */
    private void commitFragment() {
        mTransaction.replace(R.id.playback_container, mFragmentBackVideo, TAG);
        mTransaction.show(mFragmentBackVideo);
        mTransaction.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    @Override
    public void setIndicatorViewPager(ViewPager viewPager) {
        if (!isExistVideo) return;
        mDotsRg.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mCurrentClickTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.realback_capture:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCaptureIv.setBackgroundResource(R.drawable.video_sanpshot_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mCaptureIv.setBackgroundResource(R.drawable.video_sanpshot_normal);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onMyVideoPageChange(VideoFrameType type, int pos, int channel) {
        mCeibaiiApp.setVideoFrameType(type);
        GlobalDataUtils.getInstance().setCurrentChannel(pos);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onVideoFrameChangedListener(int channel, VideoFrameType type) {
        addDotViews(mDotsRg, getPageNum(type));
        mCeibaiiApp.setVideoFrameType(type);
        GlobalDataUtils.getInstance().setCurrentChannel(channel);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStartTime = DateUtils.formatDate2yyyyMMdd(mStartDate)
                + VideoUtils.getSecond2Timestamp(mSeekSeconds, "");
    }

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
        dispose(fullScreenTaskDisposable);
    }

    /**
     * With video, positions are clamped: a range shorter than 10 s seeks to 0, and seeking to or
     * past the end lands 5 s before it. For example, max 3600 and target 3600 gives 3595. The seek
     * runs as a FutureTask through BaseBiz.executeSingle, and onPlaybackVideo reads its result
     * later. GPS-only playback moves the track directly.
     */
    public void seekDone(final int newSeconds, int oldSeconds) {
        direction = newSeconds > oldSeconds;
        int maxSeconds = mXSeekBar.getMaxSeconds();

        int second = newSeconds;
        if (isExistVideo) {
            if (maxSeconds < 10) {
                second = 0;
            } else if (newSeconds >= maxSeconds) {
                second = maxSeconds - 5;
            }
        }

        String date = DateUtils.formatDate2yyyyMMdd(mStartDate)
                + VideoUtils.getSecond2Timestamp(second, "");

        LogUtils.INSTANCE.v(TAG, "seek to " + date);
        seekTask = new FutureTask<Integer>(() -> {
            return mFragmentBackVideo.seek(date);
        });
        BaseBiz.executeSingle(seekTask);

        if (isExistGps && !isExistVideo)
            mFragmentBackVideo.seekTrack(second, isPause);

        // Cleared last, so time callbacks resume only after the seek has been dispatched.
        isTouchSeekBar = false;
    }


    /**
     * Negative speeds are shown as fractions, so -4 shows " X1/4" and 2 shows " X2". In portrait
     * the speed is appended to the moving time label; in landscape it goes to its own text view.
     */
    public void setTimestampAndProgress(int params, int progress) {
        mXSeekBar.setProgress(progress);
        if (mFragmentBackVideo == null)
            return;

        int playSpeed = mFragmentBackVideo.getPlaySpeed();
        String speedStr = " X" + (playSpeed < 1 ? "1/" + Math.abs(playSpeed) : playSpeed);

        if (!VideoUtils.isPortrait(mCeibaiiApp))
            mSpeedText.setText(speedStr);

        LogUtils.INSTANCE.d("onUpdateTime ", "start mCurrentSeconds = "
                + VideoUtils.getSecond2Timestamp(mCurrentSeconds, ":"));
        String currentTime = VideoUtils.getSecond2Timestamp(params, ":");
        String showText = VideoUtils.isPortrait(mCeibaiiApp) ? currentTime + speedStr : currentTime;

        mTextMoveLayout.setProgress(progress, showText);
    }

    /**
     * 开启轨迹线程的回调
     */
    @Override
    public void onPlaybackVideo(final int params) {
        if (isTouchSeekBar) return;

        /***获取上一次seek执行的结果***/
        boolean isPlaySeek = false;
        if (seekTask != null) {
            try {
                if (seekTask.get() == 0) {
                    isPlaySeek = true;
                    seekTask = null;
                }
            } catch (InterruptedException e) {
                LogUtils.INSTANCE.e(TAG, "InterruptedException message " + e.getLocalizedMessage());
            } catch (ExecutionException e) {
                LogUtils.INSTANCE.e(TAG, "ExecutionException message " + e.getLocalizedMessage());
            }
        }

        /***确保seek成功后轨迹也回滚***/
        if (isPlaySeek) {
            if (direction && params < mSeekSeconds || !direction && params >= mCurrentSeconds)
                return;
        }

        mCurrentSeconds = params;
        if (params >= mEndSeconds) return;
        int progress = (int) ((params * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);
        if (params > mParams) {
            mParams = params;
            // Runs the UI update on the main thread through subscribeOn, whichever thread called
            // back.
            Observable.fromCallable(() -> {
                setTimestampAndProgress(params, progress);
                return 0;
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }

    }

    private FutureTask<Integer> seekTask;

    @Override
    public void onUpdateTime(final int seconds) {
        if (isTouchSeekBar) return;
        mCurrentSeconds = seconds;
        LogUtils.INSTANCE.d("onUpdateTime ", "start mCurrentSeconds = "
                + VideoUtils.getSecond2Timestamp(mCurrentSeconds, ":"));
        if (seconds >= mEndSeconds)
            return;

        final int progress = (int) ((seconds * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);
        mParams = seconds;
        LogUtils.INSTANCE.d("onUpdateTime ", "setTimestampAndProgress mCurrentSeconds = "
                + VideoUtils.getSecond2Timestamp(mCurrentSeconds, ":"));

        long currentTime = System.currentTimeMillis();
        LogUtils.INSTANCE.d(TAG, "params is " + seconds + ",currentTime = " + (currentTime - mPreTrackTime));
        mPreTrackTime = System.currentTimeMillis();
        Observable.fromCallable(() -> {
            setTimestampAndProgress(seconds, progress);
            return 0;
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoViewStatus(MsgEvent.UpdateVideoViewStatus event) {
        if (isEnableCapture && !mCaptureIv.isEnabled())
            mCaptureIv.post(() -> mCaptureIv.setEnabled(true));

        if (!mVideoChannelsHsv.isEnabled())
            mVideoChannelsHsv.post(() -> mVideoChannelsHsv.setEnabled(true));

        mShowMapIv.post(() -> mShowMapIv.setEnabled(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoStatus(MsgEvent.UpdateVideoStatus event) {
        isPause = true;
        mVideoPauseIv.setBackgroundResource(R.drawable.play);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePointStatus(MsgEvent.UpdatePointStatus msg) {
        boolean isShow = msg.isShow();

        mDotsRg.post(() -> mDotsRg.setVisibility(isShow ? View.VISIBLE : View.GONE));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePauseStatus(MsgEvent.UpdatePauseStatus msg) {
        isPause = msg.isPause();
        mVideoPauseIv.setBackgroundResource(isPause ? R.drawable.play : R.drawable.puse);
    }

    private Disposable fullScreenTaskDisposable;

    /**
     * Pauses or resumes the fragment per isPause and stops track playback on a new thread. On the
     * main thread it then stops the track and requests landscape.
     */
    private void fullScreenTask() {
        LogUtils.INSTANCE.e(TAG, "fullScreenTask");
        if (mFragmentBackVideo == null) return;
        dispose(fullScreenTaskDisposable);

        fullScreenTaskDisposable = Observable.fromCallable(() -> {
            LogUtils.INSTANCE.e(TAG, "fullScreenTask start");
            mFragmentBackVideo.pausePlay(isPause);
            mFragmentBackVideo.setPlayTrack(false);
            return 0;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    mFragmentBackVideo.stopTrack();
                    LogUtils.INSTANCE.e(TAG, "fullScreenTask end");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                });
    }


    /***是否显示通道界面***/
    private void showChannelLayout(boolean isInit) {
        getChannelInfo();
        if (isInit) {
            mVideoChannelsHsv.setPagesScrollParms(mVideoChannelsHsvWidth, mChannelCount);
            mChannelRlyts = new RelativeLayout[mChannelCount];
            mChannelCbs = new CheckBox[mChannelCount];
            mChannelTvs = new TextView[mChannelCount];
        }
        initChannelInfo(isInit);
    }

    /**
     * A null entity leaves the previous channel values in place.
     */
    private void getChannelInfo() {
        if (mConnectedCarInfoEntity == null)
            return;
        mSelectedChannelBits = mConnectedCarInfoEntity.getSelectedChannelBits();
        mChannelCount = mConnectedCarInfoEntity.getChannelCount();
        mVisibleChannelBits = mConnectedCarInfoEntity.getVisibleChannels();
    }

    /**
     * The tag holds the 0-based index read by the click listener, while the label shows it
     * 1-based.
     */
    private void initChannelCountLay(int index) {
        mChannelRlyts[index] = (RelativeLayout) getLayoutInflater().inflate(R.layout.video_channel_item, null);
        mChannelRlyts[index].setOnClickListener(mChannelRelativeLayoutOnClickListener);
        mChannelRlyts[index].setTag(index);
        mChannelCbs[index] = (CheckBox) mChannelRlyts[index].findViewById(R.id.video_channel_cb);
        mChannelCbs[index].setEnabled(true);
        mChannelTvs[index] = (TextView) mChannelRlyts[index].findViewById(R.id.video_channel_tv);
        mChannelTvs[index].setText(String.valueOf(index + 1));
    }

    /**
     * Rebuilds the channel list from scratch; channels failing isEnable are left out. Selected
     * channels go through updateChannelInfoByChannel. Unselected ones get a non-playing entry that
     * keeps their previous time.
     */
    private void initChannelInfo(boolean isInit) {
        mChannelCountlLlyt.removeAllViews();
        for (int i = 0; i < mChannelCount; i++) {
            if (isInit) {
                initChannelCountLay(i);
            }

            if (!isEnable(i)) {
                continue;
            }
            ChannelInfo statusByChannel = new ChannelInfo();
            statusByChannel.setChannel(i);
            ChannelInfo channelItem = mVideoStatusMap.get(i);
            boolean isSelect = isSelected(i);
            statusByChannel.setPlay(isSelect);
            mChannelCbs[i].setChecked(isSelect);
            if (isSelected(i) && isEnable(i)) {
                updateChannelInfoByChannel(i, channelItem, statusByChannel);
            } else {
                if (channelItem != null) {
                    statusByChannel.setTime(channelItem.getTime());
                }

                mVideoStatusMap.put(i, statusByChannel);
            }

            mChannelCountlLlyt.addView(mChannelRlyts[i]);
        }
    }

    /**
     * An entry that is already playing is left as it is. A new or stopped entry is replaced with
     * one timed now, or keeps its earlier non-zero time.
     */
    private void updateChannelInfoByChannel(int channel, ChannelInfo channelItem, ChannelInfo statusByChannel) {
        if (channelItem == null) {
            statusByChannel.setTime(System.currentTimeMillis());
            mVideoStatusMap.put(channel, statusByChannel);
        } else if (!channelItem.isPlay()) {
            statusByChannel.setTime(channelItem.getTime() == 0 ? System.currentTimeMillis()
                    : channelItem.getTime());
            mVideoStatusMap.put(channel, statusByChannel);
        }
    }

    @Override
    public void showFragmentProgressBarDialog(MsgEvent.ShowVideoDialog event) {
        if (mProgressView.getVisibility() == View.VISIBLE) return;
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissFragmentProgressBarDialog(MsgEvent.HideVideoDialog event) {
        if (mProgressView.getVisibility() == View.GONE) return;
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * 时间掩码解析
     *
     * @param m HttpMsg
     */
    private void parseVideoFilesTask(HttpMsg m) {
        dispose(parseVideoFilesTaskDisposable);

        parseVideoFilesTaskDisposable = Observable.fromCallable(() -> jsonObj2RemoteFiles(m))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoFileInfos -> {
                    saveTimestampMap(videoFileInfos);
                    initChannelInfo(true);

                });
    }

    @Override
    public void onMyVideoSingleTap(int channel) {
        LogUtils.INSTANCE.d(TAG, "channel is " + channel);
        if (VideoUtils.isPortrait(this)) return;

        mControlLlyt.postDelayed(() ->
                        mControlLlyt.setVisibility(mControlLlyt.getVisibility() == View.VISIBLE ?
                                View.GONE : View.VISIBLE), 10);
        mHeaderLeftIv.postDelayed(() ->
                mHeaderLeftIv.setVisibility(mHeaderLeftIv.getVisibility() == View.VISIBLE ?
                        View.GONE : View.VISIBLE), 10);
    }

    /**
     * Last touch time, written by dispatchTouchEvent and startTimer.
     */
    private long mCurrentClickTime = System.currentTimeMillis();

    /**
     * Ticks once a second on the main thread, starting at once. The click time is reset first so
     * the first hide happens 15 s after resume.
     */
    private void startTimer() {
        mCurrentClickTime = System.currentTimeMillis();

        dispose(timerDisposable);
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> invisibleTopView());
    }

    /**
     * For example, with the last touch 16 s ago the bar and back icon are hidden; at 14 s nothing
     * happens.
     */
    private void invisibleTopView() {
        if (System.currentTimeMillis() - mCurrentClickTime < CLOSE_VIEW_TIME)
            return;
        mControlLlyt.postDelayed(() -> mControlLlyt.setVisibility(View.GONE), 10);
        mHeaderLeftIv.postDelayed(() -> mHeaderLeftIv.setVisibility(View.GONE), 10);
    }

    /**
     * 设备端查询文件
     */
    private void remoteFileInfoTask(String endTime) {
        if (mSelectedChannelBits == 0) saveTimestampMap(new VideoFileInfo[]{});

        dispose(remoteFileInfoTaskDisposable);
        String timestamps = DateUtils.formatDate2yyyyMMdd(mStartDate)
                + DateUtils.getSecond2Timestamp(0.0F, "");

        if (ServerUtils.getInstance().isCb3Server()) {


            String timestampsTime = DateUtils.formatDateTime(timestamps);


            String endTimeByServer = DateUtils.formatDateTime(mConnectedCarInfoEntity.getEndTime());
            mBackViewModel.getDayVideoToCb3(mConnectedCarInfoEntity.getVehicleId(), timestampsTime, endTimeByServer,"device");
            return;
        }

        final RealPlaybackActivity_cons context = this;
        remoteFileInfoTaskDisposable = Observable.fromCallable(() -> {
            LogUtils.INSTANCE.d(TAG, "remoteFileInfoTask is " + Thread.currentThread().getName());
            return mPlaybackVideoBiz.searchFileListByDay(STEnumType.STStreamType.MAIN, mSelectedChannelBits, timestamps, endTime,
                    StorageType.MAIN_STORAGE.get());
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoFileInfos -> context.saveTimestampMap(videoFileInfos));
    }

    /**
     * 查询文件列表
     */
    private void searchFileListByServer() {
        if (mConnectedCarInfoEntity == null) return;

        String id = mConnectedCarInfoEntity.getId();
        String startTimestamps = DateUtils.formatDate2yyyyMMdd(mStartDate)
                + DateUtils.getSecond2Timestamp(mCurrentSeconds, "");
        String endTime = mConnectedCarInfoEntity.getEndTime();

        if (ServerUtils.getInstance().isCb3Server()) {

            String startTimestampsTime = DateUtils.formatDateTime(startTimestamps);
            String endTimeByServer = DateUtils.formatDateTime(endTime);
            mBackViewModel.getDayVideoToCb3(mConnectedCarInfoEntity.getVehicleId(),startTimestampsTime ,endTimeByServer,"server" );
            return;
        }

        StringBuilder channelBuild = new StringBuilder();
        for (int i = 0; i < mChannelCount; i++) {
            if (!isEnable(i)) continue;
            channelBuild.append(i + 1).append(",");
        }

        String channel = channelBuild.substring(0, channelBuild.length() - 1);

        String startTimestampsTime = DateUtils.formatDateTime(startTimestamps);
        String endTimeByServer = DateUtils.formatDateTime(endTime);
        mBackViewModel.searchFileListByServer(id, startTimestampsTime, endTimeByServer, channel);
    }

    /***代理过的json转成键值对***/
    private void saveTimestampMap(VideoFileInfo[] videoFileInfos) {
        Set<Integer> channels = new CopyOnWriteArraySet<Integer>();
        Map<Integer, List<Timestamp>> timestampMap = new ConcurrentHashMap<Integer, List<Timestamp>>();
        if (videoFileInfos == null || videoFileInfos.length == 0) {
            countVisibleChannelBits(channels);
            return;
        }

        List<Timestamp> timestamps = new ArrayList<Timestamp>();
        for (VideoFileInfo file : videoFileInfos) {
            if (file == null || StringUtil.INSTANCE.isEmpty(file.getStartTime()) || StringUtil.INSTANCE.isEmpty(file.getEndTime()))
                continue;
            Timestamp videoFile = createTimestamp(file.getStartTime(), file.getEndTime(), file.getFileType());
            timestamps.add(videoFile);
            channels.add(file.getChannel());

        }

        countVisibleChannelBits(channels);

        timestampMap.put(0, timestamps);

        VideoTimeRangeManager.newInstance().set(timestampMap);
        setTimeRange();
    }

    /**
     * Writes the current visible bits back to the entity, refreshes the capture button and
     * broadcasts the bits to subscribers.
     */
    private void countVisibleChannelBits(Set<Integer> channels) {
        if (mConnectedCarInfoEntity == null) return;


        mConnectedCarInfoEntity.setVisibleChannels(mVisibleChannelBits);
        setCaptureIvStatus();
        EventBus.getDefault().post(new MsgEvent.NoticeChannelMsg(mVisibleChannelBits));
    }


    /**
     * Last capture permission computed by setCaptureIvStatus, read again by updateVideoViewStatus.
     */
    private boolean isEnableCapture = true;

    /**
     * Capture needs at least one visible and one selected channel; either mask being 0 disables
     * it.
     */
    private void setCaptureIvStatus() {
        isEnableCapture = mVisibleChannelBits != 0 && mSelectedChannelBits != 0;
        mCaptureIv.setEnabled(isEnableCapture);
    }

    /**
     * Relies on saveTimestampMap having stored the ranges under key 0.
     */
    private void setTimeRange() {
        mXSeekBar.setTimeRange(VideoTimeRangeManager.newInstance().get().get(0));
    }

    /**
     * Turns two date-time strings into a Timestamp in the seek bar's seconds scale, keeping the
     * file type.
     */
    private Timestamp createTimestamp(String beginTime, String endTime, int fileType) {
        Date beginDate = DateUtils.formatHms2Date(beginTime);
        Date endDate = DateUtils.formatHms2Date(endTime);
        int startTime = DateUtils.date2Second(beginDate);
        int endTimes = DateUtils.date2Second(endDate);
        return new Timestamp(startTime, endTimes, fileType);
    }

    private Disposable captureDisposable;

    /**
     * Creates the dated folder before capturing on a new thread, then shows the capture result
     * message in a popup and hides the progress dialog.
     */
    private void captureImageTask(String filePath) {
        EventBus.getDefault().post(new MsgEvent.ShowVideoDialog());
        FileUtils.createDirs(filePath);
        dispose(captureDisposable);
        captureDisposable = Observable.fromCallable(() -> {
            return mFragmentBackVideo.captureImage(filePath);
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msg -> {
                    new CapturePopWindow(this, msg);
                    EventBus.getDefault().post(new MsgEvent.HideVideoDialog());
                });
    }

    /***关闭流，通道切换和关闭activity时用到***/
    private Disposable closeAllStreamDisposable;

    /**
     * Turns track playback off on a new thread, then lets afterCloseAllStreamTask choose the next
     * step on the main thread.
     */
    private void closeAllStreamTask() {
        dispose(closeAllStreamDisposable);
        final RealPlaybackActivity_cons context = this;
        closeAllStreamDisposable = Observable.fromCallable(() -> {
            if (mFragmentBackVideo != null) {
                mFragmentBackVideo.setPlayTrack(false);
            }
            return 0;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> context.afterCloseAllStreamTask());
    }

    /**
     * Set by back() for a return from fullscreen, and cleared by openMap for a fragment rebuild.
     */
    private boolean isBackPrevious = false;

    /**
     * Returning from fullscreen pauses, stops the track and goes back to portrait; a map toggle
     * rebuilds the fragment instead.
     */
    private void afterCloseAllStreamTask() {
        if (isBackPrevious) {
            mFragmentBackVideo.pausePlay(true);
            mFragmentBackVideo.stopTrack();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
            addVideoFragment();
    }

    @OnClick(R.id.realback_fast)
    public void fastVideo(View view) {
        if (mFragmentBackVideo == null) return;
        videoPlayer.clickFast();
        mFragmentBackVideo.fastPlay();
        mCurrentSpeed = mFragmentBackVideo.getPlaySpeed();
        int progress = (int) ((mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);

        LogUtils.INSTANCE.d(TAG, "mCurrentSeconds is " + mCurrentSeconds);

        Observable.fromCallable(() -> {
            setTimestampAndProgress(mCurrentSeconds, progress);
            return 0;
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @OnClick(R.id.realback_slow)
    public void slowVideo(View view) {
        if (mFragmentBackVideo == null) return;
        mFragmentBackVideo.slowPlay();
        videoPlayer.clickSlow();
        int progress = (int) ((mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);

        LogUtils.INSTANCE.d(TAG, "mCurrentSeconds is " + mCurrentSeconds);

        Observable.fromCallable(() -> {
            setTimestampAndProgress(mCurrentSeconds, progress);
            return 0;
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();

    }

    @OnClick(R.id.realback_puse)
    public void pauseVideo(View view) {
        if (mFragmentBackVideo == null) return;
        isPause = !isPause;
        videoPlayer.clickPlay();
        mFragmentBackVideo.pausePlay(isPause);
        mVideoPauseIv.setBackgroundResource(isPause ? R.drawable.play : R.drawable.puse);
    }

    @OnClick(R.id.realback_capture)
    public void capture(View view) {
        videoPlayer.clickCapture();
        mPermissionsChecker.doCheck(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
    }

    @OnClick(R.id.realback_more)
    public void evidenceMore(View view) {
        new EvidenceBackPw(this, mEvidenceMoreIv, mEvidenceDetail).showPopupWindow();
    }

    private Disposable parseRmgpsTaskDisposable;

    /**
     * Converts points on a new thread. On the main thread it hides the dialog, enables the map
     * icon and posts the track with the evidence detail.
     */
    private void parseRmgpsTask(JSONArray jsonArray) {
        dispose(parseRmgpsTaskDisposable);

        parseRmgpsTaskDisposable = Observable.fromCallable(() -> jsonArray2RmPoints(jsonArray))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(points -> {
                    EventBus.getDefault().post(new MsgEvent.HideVideoDialog());
                    mShowMapIv.setEnabled(true);

                    if (mEvidenceDetail != null) LogUtils.INSTANCE.d(TAG, "parseRmgpsTask mEvidenceDetail lng = " + mEvidenceDetail.getLng() + ", lat = " + mEvidenceDetail.getLat());

                    EventBus.getDefault().post(new MsgEvent.PlayTrack(points, mEvidenceDetail));
        });
    }

    /**
     * Rmgps转为百度gps
     */
    private void transEvidenceAlarmGps() {
        if (ServerUtils.getInstance().getVersionType().getValue() < VersionType.VERSION_262.getValue() ||
                getPlaybackType() != PlayBackItem.EVIDENCE_PLAY || mEvidenceDetail == null) return;

        RMGPSPoint point = mMapDealUtils.transBdGps(mEvidenceDetail.getLat(), mEvidenceDetail.getLng());

        mEvidenceDetail.setLat(point.latitude);
        mEvidenceDetail.setLng(point.longitude);
    }


    /**
     * Converts every point in place, sets isExistGps from whether any point came back, and caches
     * the list so loadGpsDetail can reuse it on the next fragment rebuild.
     */
    private List<RMGPSPoint> jsonArray2RmPoints(JSONArray jsonArray) {
        List<RMGPSPoint> json2List = JsonUtils.json2List(jsonArray, RMGPSPoint.class);
        for (int i = 0; i < json2List.size(); i++) {
            RMGPSPoint RMGPSPoint = json2List.get(i);

            RMGPSPoint point = mMapDealUtils.transBdGps(RMGPSPoint.latitude, RMGPSPoint.longitude);

            RMGPSPoint.latitude = point.latitude;
            RMGPSPoint.longitude = point.longitude;

        }
        isExistGps = json2List.size() > 0;
        GlobalDataUtils.getInstance().setRmgpsPointList(json2List);
        return json2List;
    }


    @Override
    public void onProgressChanged(XSeekBar seekBar, int progress, boolean fromUser) {
        mSeekSeconds = (int) (progress * 1.0f * mEndSeconds / SEEKBAR_PROGRESS_MAX);
        if (fromUser) {
            Observable.fromCallable(() -> {
                setTimestampAndProgress(mSeekSeconds, progress);
                return 0;
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
            mCurrentSeconds = mSeekSeconds;
        }
    }

    @Override
    public void onStartTrackingTouch(XSeekBar seekBar) {
        isTouchSeekBar = true;
    }

    @Override
    public void onStopTrackingTouch(XSeekBar seekBar) {
        seekDone(mSeekSeconds, mCurrentSeconds);
        mParams = 0;
    }

    @Override
    public void permissionAccess(String permission) {
        capture();
    }


    @Override
    public void permissionDenied() {
        LogUtils.INSTANCE.d(TAG, "permissionDenied");
    }

    @Override
    public PlayBackItem getPlaybackType() {
        return mPlaybackType;
    }

    /**
     * 设备端查找文件服务器反回结果转成json对象
     *
     * @param m HttpMsg
     * @return VideoFileInfo[]
     */
    private VideoFileInfo[] jsonObj2RemoteFiles(HttpMsg m) {
        try {
            String msg = m.getMsg();

            LogUtils.INSTANCE.d(TAG, msg);

            if (m.getWhat() == 1) return new VideoFileInfo[]{};

            JSONObject json = new JSONObject(msg);
            if (!json.has("data")) {
                return new VideoFileInfo[]{};
            }
            JSONArray jsonArray = json.getJSONArray("data");
            VideoFileInfo[] localFileInfos = new VideoFileInfo[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                VideoFileInfo localFileInfo = new VideoFileInfo();
                localFileInfo.setChannel(jsonObject.getInt("chn") - 1);
                String[] fileInfo = jsonObject.getString("name").split("/");
                String timestamps = mConnectedCarInfoEntity.getStartTime().substring(0, 8);


                String[] fileTime = fileInfo[fileInfo.length - 1].split("-");

                if (fileTime.length > 3) {
                    localFileInfo.setStartTime(timestamps + fileTime[2]);
                    localFileInfo.setEndTime(timestamps + fileTime[3]);
                }

                localFileInfo.setFileType(jsonObject.getInt("filetype"));
                localFileInfos[i] = localFileInfo;
            }

            return localFileInfos;
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "jsonObj2RemoteFiles err = " + e.getMessage());

        }
        return new VideoFileInfo[]{};
    }

    // **************************** 以下处理cb3服务器回放方法************************************** //


    private final Gson gson = new Gson();

    /**
     * Reads the cb3 format: each data element is parsed with Gson and its file entries are
     * flattened into VideoFileInfo. A null channel number becomes 0, and colons are stripped from
     * times, so 08:30:00 becomes yyyyMMdd083000. Non-empty file ids replace mFileIdList.
     * LoadFileIdsEvent is posted even when parsing fails.
     */
    private VideoFileInfo[] json2VideoFiles(String msg) {
        List<VideoFileInfo> list = new ArrayList<>();
        mFileIdList.clear();
        try {
            JSONObject json = new JSONObject(msg);
            if (!json.has("data")) {
                return new VideoFileInfo[]{};
            }
            JSONArray jsonArray = json.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                String string = jsonArray.getString(i);
                BackVideoFile backVideoFile = gson.fromJson(string, BackVideoFile.class);

                List<BackVideoFile.FileList> fileList = backVideoFile.getFileList();
                for (BackVideoFile.FileList file : fileList) {
                    VideoFileInfo videoFile = new VideoFileInfo();
                    videoFile.setChannel(backVideoFile.getChannelNo() == null ? 0 : backVideoFile.getChannelNo());
                    videoFile.setStartTime(DateUtils.formatDate2yyyyMMdd(mStartDate)
                            + file.getBeginTime().replaceAll(":","" ));
                    videoFile.setEndTime(DateUtils.formatDate2yyyyMMdd(mStartDate)
                            + file.getEndTime().replaceAll(":",""));
                    videoFile.setFileId(file.getFileId());
                    list.add(videoFile);

                    if (!StringUtil.INSTANCE.isEmpty(file.getFileId()))
                        mFileIdList.add(file.getFileId());
                }
            }
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "json2VideoFiles err = " + e.getLocalizedMessage());
        }

        EventBus.getDefault().post(new MsgEvent.LoadFileIdsEvent());

        return list.toArray(new VideoFileInfo[]{});
    }
}
