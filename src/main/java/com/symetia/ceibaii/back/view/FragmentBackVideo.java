/*
 * Hosts the playback screen for recorded channel video and, where the device reports GPS, the
 * matching map track. Video runs through the shared playback business object: streams are opened
 * once for the channels on the visible page (first play), then added, removed or moved to new
 * surfaces as pages, frame modes or the focus channel change. Stream work runs on background
 * schedulers and focus, pause and voice state are re-applied on the main thread afterwards. Native
 * playback callbacks carry the playing time, which drives the activity's progress and the map
 * track. Event-bus messages deliver track points, file lists and pause requests into the same
 * shared fields.
 */
package com.symetia.ceibaii.back.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.back.entity.BackVideo;
import com.symetia.ceibaii.biz.BaseBiz;
import com.symetia.ceibaii.biz.IPlaybackVideoBiz;
import com.symetia.ceibaii.biz.PlaybackVideoImpl;
import com.symetia.ceibaii.common.Account;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.dialog.FragmentCommonDialog;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.evidence.entity.EvidenceDetail;
import com.symetia.ceibaii.evidence.view.EvidenceAlarmDetailPwn;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.ceibaii.utils.WifiUtils;
import com.symetia.ceibaii.video.base.FragmentGroupVideo;
import com.symetia.ceibaii.video.base.FragmentSingleVideo;
import com.symetia.ceibaii.video.base.VideoActivity;
import com.symetia.ceibaii.video.base.VideoFragment;
import com.symetia.common.STEnumType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netplayback.STNetPlaybackCallback;
import com.symetia.netplayback.STPLaybackLocation;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmiddleware.RMNetSDK;
import com.symetia.rmsurface.VideoSurfaceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FragmentBackVideo extends VideoFragment implements STNetPlaybackCallback {
    /**
     * Five minutes in milliseconds; it sets the window around the alarm time that splits evidence
     * track points into before, around and after segments.
     */
    private static final long TIME_OFFSET = 5 * 60 * 1000L;
    private static final int INIT_SPEED = 1000;
    private static final double DIFFER = 0.000000000000009;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Speed table indexed by mCurrentItem. Index 5 (1000) counts as normal speed; slowPlay moves
     * toward index 0 (larger values) and fastPlay toward index 10 (smaller values).
     */
    private static final int[] ITEM = {32000, 16000, 8000, 4000, 2000, 1000, 500, 250, 125, 62, 31};

    /**
     * Starts at index 5, so getPlaySpeed returns 2^0 = 1 for a map-only track until the speed is
     * changed.
     */
    private int mCurrentItem = 5;

    private IPlaybackVideoBiz mPlaybackVideoBiz;

    /**
     * Counts surface-created events in group mode until every shown channel has a surface; reset
     * after playback starts and whenever the pager is rebuilt.
     */
    private int mCountChannels = 0;
    private boolean isWifi = true;
    //停止、继续
    private volatile boolean isPlayTrack = true;
    /**
     * Set once all group surfaces exist; loadFileIdsEvent only starts playback after this, so a
     * file list that arrives early does not open streams before the surfaces are ready.
     */
    private boolean isLoadCompleted = false;
    //回放类型
    private int playBackItem = 0;

    private final Gson mGson = new Gson();

    private OnPlaybackVideoListener onPlaybackVideoListener;

    //用来临时存放折线点
    private List<RMGPSPoint> rmgpsPoints = new ArrayList<>();
    private EvidenceDetail mEvidenceDetail;
    private EvidenceAlarmDetailPwn mAlarmDetailPwn;

    //上一次的服务器返回回来的时间
    private String lastPlaybackDateTimeString = null;
    private Disposable openStreamTaskDisposable;
    private Disposable mOpenStreamDisposable;
    private Disposable loadTrackAsyTaskDisposable;
    /**
     * Copied from the activity on attach and cleared after the mobile-data dialog is shown once,
     * so the prompt appears at most once per fragment instance.
     */
    private boolean needPlayBackTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before initViews runs, since init and the stream methods use it without a null
        // check.
        mPlaybackVideoBiz = PlaybackVideoImpl.getInstance();
        // Network type is read once here; later network changes do not update it, yet it still
        // controls the data-usage prompt and pause requests.
        isWifi = WifiUtils.isWifi(baseActivity);
        LogUtils.INSTANCE.d(TAG, "onCreate " + System.currentTimeMillis());
        registerEventBus();
    }

    /**
     * Lets the caller restore a speed index before the track is prepared; startPrepareTrack and
     * pausePlay read ITEM at this index with no bounds check, so it must stay within 0 to 10.
     */
    public void setCurrentItem(int item) {
        mCurrentItem = item;
    }

    @Override
    public void initViews() {
        super.initViews();
        init();
    }

    /**
     * 获取回放实例
     *
     * @param account       账号信息
     * @param eachPageCount 各分页通道数
     * @param isExistMap    是否支持地图
     * @param isExistVideo  是否支持视频
     * @param channelInfos  各通道状态
     * @param startTime     开始时间
     * @param endTime       结束时间
     * @return 实例
     */

    public static FragmentBackVideo getInstance(Account account, int eachPageCount, boolean isExistMap, boolean isExistVideo,
                                                List<ChannelInfo> channelInfos, String startTime, String endTime, int currentSeconds,
                                                long videoSize) {
        // The argument keys written here match those saved in onSaveInstanceState for the time
        // range, current seconds and video size.
        FragmentBackVideo fragmentVideo = new FragmentBackVideo();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        bundle.putInt("channelbypage", eachPageCount);
        bundle.putBoolean("isHasGps", isExistMap);
        bundle.putBoolean("isHasVideo", isExistVideo);
        bundle.putSerializable("channelstatus", (Serializable) channelInfos);
        bundle.putString("startTime", startTime);
        bundle.putString("endTime", endTime);
        bundle.putInt("currentSeconds", currentSeconds);
        bundle.putLong("videoSize", videoSize);
        fragmentVideo.setArguments(bundle);
        return fragmentVideo;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current start time, which the stream methods rewrite as playback moves, so a
        // recreated fragment has the latest position rather than the first one.
        super.onSaveInstanceState(outState);
        outState.putString("startTime", mStartTime);
        outState.putString("endTime", mEndTime);
        outState.putInt("gpsIndex", gpsIndex);
        outState.putInt("currentSeconds", mCurrentSeconds);
        outState.putLong("videoSize", mVideoSize);
    }

    /**
     * 初始化参数，以及界面
     */
    private void init() {
        initMap();
        // Map-only mode: video clicks are disabled, the map fills its layout and map double-tap is
        // removed; otherwise the map is sized alongside the video surfaces.
        if (isHasGps && !isHasVideo) {
            clickVideo = false;
            mMapLyt.setPadding(0, 0, 0, 0);
            mRmMapView.setOnDoubleListener(null);
        } else {
            setSurfaceSize(mMapLyt, false);
        }
        // Track id is taken from the clock; it is cast to int everywhere it is passed as a track
        // id.
        mTrackId = System.currentTimeMillis();
        // Replaces the last six characters of the start time with the time of day built from
        // mCurrentSeconds, keeping the date part; the start time must be at least six characters
        // long.
        mStartTime = mStartTime.substring(0, mStartTime.length() - 6)
                + DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, "");
        // The first argument is true only when there is GPS and three channels per page.
        addViewPagerFragment(isHasGps && mEachPageChannelNum == 3, clickVideo, mChannelInfoList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Callbacks are registered only while resumed, so playback time and size updates stop
        // reaching this fragment while it is paused.
        RMNetSDK.registerPlaybackMsgCallback(this);
        // Re-applies the activity's own pause state rather than always resuming, so a video paused
        // by the user stays paused after the screen comes back.
        pausePlay(baseActivity instanceof VideoActivity && ((VideoActivity) baseActivity).isPause());
    }

    @Override
    public void onPause() {
        super.onPause();
        RMNetSDK.unregisterPlaybackMsgCallback(this);
        // Pauses both the map track and the video so nothing keeps playing in the background.
        pausePlay(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (baseActivity instanceof VideoActivity) {
            isEnlargeMap = ((VideoActivity) baseActivity).isEnlargeMap();
            needPlayBackTips = ((VideoActivity) baseActivity).isNeedPlayBackTips();
        }
    }

    /**
     * 慢放
     */
    public void slowPlay() {
        // Reads the activity's pause flag first; the cast assumes the host is a VideoActivity.
        isPause = ((VideoActivity) baseActivity).isPause();
        if (isHasVideo) {
            showVideoDialog();
            // The seek and speed change run on the single business executor, keeping them in order
            // with other playback commands; the one-second delay keeps the loading dialog up while
            // the stream settles.
            Observable.fromCallable(() -> {
                if (lastPlaybackDateTimeString != null) {
                    mPlaybackVideoBiz.seek(lastPlaybackDateTimeString);
                }
                mPlaybackVideoBiz.slowPlay();
                return 0;
            }).subscribeOn(Schedulers.from(BaseBiz.getSingleExe())).delay(1000,
                    TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                hideVideoDialog();
            });
        } else {
            // Map-only playback: decrementing the index picks a larger table value, e.g. from
            // index 5 (1000) to 4 (2000); at index 0 nothing changes.
            if (mTrackInfoMap != null && mCurrentItem > 0) {
                mTrackInfoMap.setSpeed((int) mTrackId, ITEM[--mCurrentItem], isPause);
            }
        }
    }

    /**
     * 快放
     */
    public void fastPlay() {
        isPause = ((VideoActivity) baseActivity).isPause();
        if (isHasVideo) {
            showVideoDialog();
            Observable.fromCallable(() -> {
                if (lastPlaybackDateTimeString != null) {
                    mPlaybackVideoBiz.seek(lastPlaybackDateTimeString);
                }
                mPlaybackVideoBiz.fastForward();
                return 0;
            }).subscribeOn(Schedulers.from(BaseBiz.getSingleExe())).delay(1000,
                    TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                hideVideoDialog();
            });
        } else {
            // Map-only playback: incrementing the index picks a smaller table value, e.g. from
            // index 5 (1000) to 6 (500); at index 10 nothing changes.
            if (mTrackInfoMap != null && mCurrentItem < ITEM.length - 1) {
                mTrackInfoMap.setSpeed((int) mTrackId, ITEM[++mCurrentItem], isPause);
            }
        }
    }

    /**
     * Pausing also re-sends the current speed with the pause flag so the track's timer and speed
     * stay in step.
     */
    public void pausePlay(boolean isPause) {
        if (mTrackInfoMap != null) {
            mTrackInfoMap.pause((int) mTrackId, isPause);
            mTrackInfoMap.setSpeed((int) mTrackId, ITEM[mCurrentItem], isPause);
        }
        if (isHasVideo && mPlaybackVideoBiz != null) {
            mPlaybackVideoBiz.pause(isPause);
        }
    }

    public void stopTrack() {
        if (mTrackInfoMap != null) {
            mTrackInfoMap.pause((int) mTrackId, true);
            // The track is paused before it is stopped so the marker stops moving at once.
            mTrackInfoMap.stop((int) mTrackId);
        }
        if (mRmMapView == null) {
            return;
        }
        // The map view is destroyed 1.2 seconds later on the main thread, after the track stop has
        // been issued.
        Observable.timer(1200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> destroyMap());
    }

    public void destroyMap() {
        if (mRmMapView != null) {
            mRmMapView.onDestroy();
        }
    }

    /**
     * 停止播放
     */
    public void stopBackVideo() {
        // Voice is closed before the streams stop; only the map track is paused, not stopped, so
        // it can still be resumed.
        mPlaybackVideoBiz.closeVoice();
        mPlaybackVideoBiz.stop();
        if (mTrackInfoMap == null) {
            return;
        }
        mTrackInfoMap.pause((int) mTrackId, true);
    }

    /**
     * 拖动
     *
     * @param time 时间戳,格式：yyyyMMddHHmmss
     * @return int
     */
    public int seek(String time) {
        // Returns the business layer's result code as is.
        return mPlaybackVideoBiz.seek(time);
    }

    public void seekTrack(int seconds, boolean isPause) {
        if (mTrackInfoMap == null) {
            return;
        }
        mTrackInfoMap.seekTrack(seconds, isPause);
    }

    public int getPlaySpeed() {
        if (!isHasVideo) {
            // Map-only speed as a signed power of two around index 5: index 7 gives 2^2 = 4, index
            // 3 gives -(2^2) = -4, index 5 gives 1.
            return (int) (mCurrentItem >= 5 ? Math.pow(2, mCurrentItem - 5d) : -Math.pow(2, 5d - mCurrentItem));
        }
        return mPlaybackVideoBiz.getPlaySpeed();
    }

    /**
     * 截图
     *
     * @param filePath 保存路径
     * @return 截图结果
     */

    public BackCapture captureImage(String filePath) {
        // Captures from the channels in the current visible-channel bit mask.
        return mPlaybackVideoBiz.captureImage(mVisibleChannel, filePath);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeRefreshChannelBits(MsgEvent.NoticeChannelMsg msg) {
        // Keeps the visible-channel mask current so captureImage and the visibility checks use the
        // latest channel selection.
        mVisibleChannel = msg.getVisibleBits();
    }

    /**
     * 添加轨迹
     */
    private void addRealTimeTrack(List<RMGPSPoint> lstPoint) {
        // Does nothing without points or a track layer; the pause state is refreshed so the
        // prepared track starts paused or playing to match the activity.
        if (lstPoint == null || lstPoint.size() == 0 || mTrackInfoMap == null) {
            return;
        }
        LogUtils.INSTANCE.d(TAG, "start play track");
        isPause = ((VideoActivity) baseActivity).isPause();
        loadTrackAsyTask(lstPoint);
    }

    @Override
    public void mySurfaceCreated(MsgEvent.SurfaceCreated surfaceCreated) {
        int channel = surfaceCreated.getChannel();
        // Group mode waits until every shown channel has reported its surface, then opens playback
        // once; single mode only acts for the focus channel's surface.
        if (mVideoFrameType == VideoFrameType.GROUP) {
            mCountChannels++;
            if (mCountChannels == mRealShowChannelCount) {
                isLoadCompleted = true;
                startPlayVideo();
                mCountChannels = 0;
            }
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            if (channel != mFocusChannel) {
                return;
            }
            singleVideoPlay(channel);
        }
    }

    private void startPlayVideo() {
        if (ServerVersionUtil.INSTANCE.isCb3Server()) {
            // On a CB3 server, non-device playback needs the activity's file id list; if it is
            // still empty, playback waits for loadFileIdsEvent.
            if (playBackItem != 0) {
                if (((VideoActivity) baseActivity).getFileIdList().isEmpty()) {
                    //未获取到文件列表
                    return;
                }
            }
            groupVideoPlay();
        } else {
            groupVideoPlay();
        }
    }

    @Override
    public void onMyVideoPageChange(VideoFrameType videoFrameType, int focusChannel, int previousCurrentPosition) {
        super.onMyVideoPageChange(videoFrameType, focusChannel, previousCurrentPosition);
        // Takes the activity's current seconds so streams reopened for the new page start from the
        // present playback position.
        mCurrentSeconds = ((VideoActivity) baseActivity).mCurrentSeconds;
        if (mVideoFrameType == VideoFrameType.GROUP) {
            groupVideoPlay();
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            if (focusChannel != mFocusChannel) {
                return;
            }
            singleVideoPlay(focusChannel);
        }
    }

    @Override
    public void onVideoFrameChangedListener(int videoChannel, VideoFrameType videoFrameType) {
        super.onVideoFrameChangedListener(videoChannel, videoFrameType);
        mCurrentSeconds = ((VideoActivity) baseActivity).mCurrentSeconds;
        // Re-applies focus to refresh voice and frame highlighting after the frame layout changes.
        setFocusChannel(mFocusChannel);
    }

    /**
     * 通过通道获取surfaceview
     *
     * @param channel 通道
     * @return surfaceview
     */
    private VideoSurfaceView getVideoSurfaceView(int channel) {
        VideoSurfaceView videoSurfaceView;
        // Page = floor(index / per page) and slot = index % per page; with 4 channels per page,
        // index 6 maps to page 1, slot 2. Returns null until the group pages and their surfaces
        // exist.
        int channelIndex = getChannelIndex(mChannelInfoList, channel);
        int position = (int) Math.floor(channelIndex * 1f / mEachPageChannelNum);
        List<FragmentGroupVideo> fragmentGroupList = mGroupViewPager.getFragmentGroupList();
        if (fragmentGroupList == null || fragmentGroupList.isEmpty()) {
            return null;
        }
        VideoSurfaceView[] videoSurfaceViews = fragmentGroupList.get(position).
                getVideoSurfaceViews();
        if (videoSurfaceViews == null) {
            return null;
        }
        LogUtils.INSTANCE.d(TAG, mChannelInfoList.toString());
        videoSurfaceView = videoSurfaceViews[channelIndex % mEachPageChannelNum];
        return videoSurfaceView;
    }

    private void groupVideoPlay() {
        //先将当前状态同步到view
        isPause = ((VideoActivity) baseActivity).isPause();
        if (mGroupViewPager == null) {
            return;
        }
        resetChannelName();
        // The first call opens all streams in one request; once openStreamTag is set, later calls
        // only add or remove streams per channel.
        if (!openStreamTag) {
            firstPlay();
        } else {
            playCurrentChannels();
        }
    }

    private void firstPlay() {
        List<VideoSurfaceView> videoSurfaceViews = new ArrayList<>();
        // Channels without a surface, hidden or not chosen are skipped. Channels on another page
        // are passed with a null surface, so the list keeps one entry per accepted channel while
        // only the visible page renders.
        for (int channel : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
            LogUtils.INSTANCE.d(TAG, mChannelInfoList.toString());
            VideoSurfaceView videoSurfaceView = getVideoSurfaceView(channel);
            if (videoSurfaceView == null || isInVisible(channel) || isNoChoice(channel)) {
                continue;
            }
            mNativeSurfaceViews.put(channel, videoSurfaceView);
            if (isCurrentPlaying(channel)) {
                videoSurfaceViews.add(videoSurfaceView);
            } else {
                videoSurfaceViews.add(null);
            }
            // Set when at least one channel is accepted; with none, the tag stays false and the
            // next group play tries a first open again.
            openStreamTag = true;
        }
        ((VideoActivity) baseActivity).setOpenStreamTag(openStreamTag);
        // Opens with the selected-channel mask and the surface list just built, then checks
        // whether the mobile-data prompt is needed.
        openStream(mSelectChannels, videoSurfaceViews);
        showDialogByNonWifiPlayEvidence();
    }

    /**
     * 车机通道变更，未播放的通道变为播放
     */
    private void playCurrentChannels() {
        for (Integer channel : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
            LogUtils.INSTANCE.d(TAG, mChannelInfoList.toString());
            VideoSurfaceView videoSurfaceView = getVideoSurfaceView(channel);
            if (videoSurfaceView == null || isInVisible(channel) || isNoChoice(channel)) {
                continue;
            }
            // Start time is refreshed per channel so each add uses the current playback position.
            mStartTime = mStartTime.substring(0, mStartTime.length() - 6)
                    + DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, "");
            // Channels on the current page are added (or moved to their new surface), the rest
            // removed. Each channel runs as its own io task with no stored disposable, so the
            // tasks may finish after the calls below them.
            final Observable<Integer> changedSurfaceObservable = Observable.fromCallable(() -> {
                if (isCurrentPlaying(channel)) {
                    int result = mPlaybackVideoBiz.addStream(STEnumType.STStreamType.MAIN,
                            videoSurfaceView, mStartTime, channel);
                    if (2 == result) {
                        //如果通道已接入，直接更换surfaceview
                        mPlaybackVideoBiz.switchSurface(channel, videoSurfaceView);
                    }
                } else {
                    mPlaybackVideoBiz.removeStream(STEnumType.STStreamType.MAIN, mStartTime, channel);
                }
                return 0;
            });
            changedSurfaceObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
            LogUtils.INSTANCE.d(TAG, "changedSurface channel is " + channel);
        }
        // Pause, voice and focus are applied right away on the main thread, not after the stream
        // tasks finish.
        pausePlay(isPause);
        mPlaybackVideoBiz.closeVoice();
        setFocusChannel(mFocusChannel);
    }

    public void setPlayBackItem(int playBackItem) {
        this.playBackItem = playBackItem;
    }


    private void showDialogByNonWifiPlayEvidence() {
        // Prompt only for evidence playback on a non-Wi-Fi network, and only once. Cancelling
        // pauses playback and broadcasts the paused state; confirming resumes.
        if (playBackItem == 2 && !isWifi) {
            if (needPlayBackTips) {
                needPlayBackTips = false;
                FragmentCommonDialog fragmentCommonDialog = FragmentCommonDialog
                        .getInstance(getString(R.string.playback_tip_videosize) +
                                VideoUtils.getInstance().getNumSize2Text(mVideoSize) + "," + getString(R.string.playback_tip_sure_play));
                fragmentCommonDialog.setOnClickListener(isSure -> {
                    pausePlay(!isSure);
                    eventBusPost(new MsgEvent.UpdatePauseStatus(!isSure));
                });
                fragmentCommonDialog.show(getChildFragmentManager(), TAG);
            }
        }
    }


    /**
     * True when the channel's page, floor(index / per page), equals the pager position; with 4 per
     * page and position 1, indices 4 to 7 count as playing.
     */
    private boolean isCurrentPlaying(int channel) {
        return (int) Math.floor(getChannelIndex(mChannelInfoList, channel) *
                1f / mEachPageChannelNum) == mCurrentPosition;
    }

    /**
     * 单通道视频播放
     *
     * @param channel               通道
     * @param videoSurfaceView 选中的通道view
     */

    private void singleChannelTask(int channel, VideoSurfaceView videoSurfaceView) {
        // Only the focus channel is added with its surface; every other channel in the status map
        // is removed so single mode decodes one stream.
        mStartTime = mStartTime.substring(0, mStartTime.length() - 6)
                + DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, "");
        final Observable<Integer> changedSurfaceObservable = Observable.fromCallable(() -> {
            for (int index : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
                if (index == channel) {
                    int result = mPlaybackVideoBiz.addStream(STEnumType.STStreamType.MAIN,
                            videoSurfaceView, mStartTime, index);
                    if (2 == result) {
                        //如果通道已接入，直接更换surfaceview
                        mPlaybackVideoBiz.switchSurface(index, videoSurfaceView);
                    }
                } else {
                    mPlaybackVideoBiz.removeStream(STEnumType.STStreamType.MAIN, mStartTime, index);
                }
            }
            // Pause and voice are re-applied after the stream changes; focus is set on the main
            // thread once the task completes, and the task is tracked with addSubscription.
            pausePlay(isPause);
            mPlaybackVideoBiz.closeVoice();
            return 0;
        });
        addSubscription(changedSurfaceObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    setFocusChannel(mFocusChannel);
                }));
    }

    private void singleVideoPlay(int channel) {
        int channelIndex = getChannelIndex(mChannelInfoList, channel);
        List<FragmentSingleVideo> videoFragmentList = mSingleViewPager.getFragmentList();
        if (mSingleViewPager == null || videoFragmentList == null
                || videoFragmentList.isEmpty()) {
            return;
        }
        // The single-view pager holds one fragment per channel in channel-list order, so the
        // channel index selects its page.
        FragmentSingleVideo fragmentSingleVideo = videoFragmentList.get(channelIndex);
        if (fragmentSingleVideo == null) {
            return;
        }
        VideoSurfaceView videoSurfaceView = fragmentSingleVideo.getVideoSurfaceView();
        TextView channelNameTxt = fragmentSingleVideo.getChannelNameText();
        if (videoSurfaceView == null || channelNameTxt == null) {
            return;
        }
        mNativeSurfaceViews.put(channel, videoSurfaceView);
        isPause = ((VideoActivity) baseActivity).isPause();
        // The label shows the device name and the channel number counted from one, e.g. channel 0
        // shows as "- 1".
        channelNameTxt.setText(String.format("%s - %s", mAccount.getDevName(), channel + 1));
        singleChannelTask(channel, videoSurfaceView);
    }


    /**
     * 移除当前通道
     */
    public void removerStream(String startTime, int channel, long visibleBits) {
        // An empty visible mask means no channel is left: all streams are closed and openStreamTag
        // is cleared so the next group play goes through firstPlay again.
        mPlaybackVideoBiz.removeStream(STEnumType.STStreamType.MAIN, startTime, channel);
        mVisibleChannel = visibleBits;
        if (0L == visibleBits) {
            openStreamTag = false;
            mPlaybackVideoBiz.closeAllStream();
        }
    }

    private void openStream(long selectChannels, List<VideoSurfaceView> videoSurfaceViews) {
        // Any pending open is cancelled first, so only the latest request closes the old streams
        // and then opens the new ones on the main thread.
        dispose(mOpenStreamDisposable);
        mOpenStreamDisposable = Observable.fromCallable(() -> {
            int closeStream = mPlaybackVideoBiz.closeAllStream();
            return closeStream;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    openStreamTask(selectChannels, videoSurfaceViews);
                });
    }

    /**
     * 单击视频后关闭声音、同步暂停状态并重新设置焦点通道
     */
    @Override
    public void onMyVideoSingleTap(int channel) {
        super.onMyVideoSingleTap(channel);
        mPlaybackVideoBiz.closeVoice();
        // Re-sends the current pause state after the tap so the video matches the pause flag.
        mPlaybackVideoBiz.pause(isPause);
        setFocusChannel(mFocusChannel);
    }

    @Override
    public void addViewPagerFragment(boolean isExistMap, boolean isExistVideo,
                                     List<ChannelInfo> lstChannelInfo) {
        // The counter is cleared before the pager is rebuilt, since new surfaces will report
        // again.
        mCountChannels = 0;
        super.addViewPagerFragment(isExistMap, isExistVideo, lstChannelInfo);
        setFocusChannel(mFocusChannel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoStatus(MsgEvent.UpdateVideoStatus updateVideoStatus) {
        // Only on a non-Wi-Fi network does this event pause playback; openStreamTask posts it
        // after opening evidence streams off Wi-Fi, so that playback starts paused until the user
        // answers the prompt.
        if (isWifi) {
            return;
        }
        pausePlay(true);
    }

    /**
     * 打开通道
     */
    private void openStreamTask(long selectChannels, List<VideoSurfaceView> videoSurfaceViews) {
        // Start time is rebuilt from the current seconds so the open begins at the present
        // position.
        mStartTime = mStartTime.substring(0, mStartTime.length() - 6)
                + DateUtils.getInstance().getSecond2Timestamp(mCurrentSeconds, "");
        isPause = ((VideoActivity) baseActivity).isPause();
        dispose(openStreamTaskDisposable);
        // Both callables are synchronous, so merge runs the open first and then the removal of
        // channels outside the current page on the same io thread; toList waits for both before
        // the main-thread step.
        final Observable<Integer> openPlaybackObservable = Observable.fromCallable(() -> {
            LogUtils.INSTANCE.e(TAG, "openPlayVideoObservable thread == " + Thread.currentThread().getName());
            if (ServerVersionUtil.INSTANCE.isCb3Server()) {
                String[] fileList = ((VideoActivity) baseActivity).getFileIdList().toArray(new String[0]);
                //有文件需要播放服务器还是设备
                STPLaybackLocation fileLocation = playBackItem == 0
                        ? STPLaybackLocation.PLAYBACK_DEVICE : STPLaybackLocation.PLAYBACK_SERVER;
                // On a CB3 server the open also passes the file ids and whether to read them from
                // the device or the server.
                mPlaybackVideoBiz.openPlaybackEx(selectChannels, STEnumType.STStreamType.MAIN,
                        videoSurfaceViews.toArray(new NativeSurfaceView[0]),
                        mStartTime, mEndTime, fileLocation, fileList);
            } else {
                mPlaybackVideoBiz.openPlayback(selectChannels, STEnumType.STStreamType.MAIN,
                        videoSurfaceViews.toArray(new NativeSurfaceView[0]),
                        mStartTime, mEndTime);
            }
            mPlaybackVideoBiz.closeVoice();
            return 0;
        });
        final Observable<Integer> surfaceviewOperatedObservable = Observable.fromCallable(() -> {
            //将多余的通道移除
            for (int index : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
                if (!isCurrentPlaying(index)) {
                    mPlaybackVideoBiz.removeStream(STEnumType.STStreamType.MAIN, mStartTime, index);
                }
            }
            return 0;
        });
        openStreamTaskDisposable = Observable.merge(openPlaybackObservable
                , surfaceviewOperatedObservable).toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integers -> {
                    // Focus and pause are applied only after the streams exist, so voice opens on
                    // a live channel.
                    setFocusChannel(mFocusChannel);
                    pausePlay(isPause);
                    //当前为非wifi环境，打开播放通道后用于更新播放状态
                    if (playBackItem == 2 && !isWifi) {
                        eventBusPost(new MsgEvent.UpdateVideoStatus());
                    }
                });
    }

    /**
     * 初始化轨迹参数
     */
    private void initRmTrack(List<RMGPSPoint> rmgpsPoints) {
        // Builds the single playback track from all points under this fragment's track id; it runs
        // on a worker thread before the track is prepared.
        mRmTrack.setPointList(rmgpsPoints);
        mRmTrack.setTrackID((int) mTrackId);
        mRmTrack.setTrackColor(Color.BLUE);
        mRmTrack.setTrackLineType(2);
        mRmTrack.setTrackName(mDeviceName);
        mRmTrack.setVehicleId(mDeviceId);
        mTrackInfoMap.addTrack(mRmTrack);
    }

    /**
     * 画标记点
     */
    private void drawAlarmMarker() {
        // Points at exactly 0,0 are treated as having no position and get no marker, and nothing
        // is drawn until both map layers exist.
        RMGPSPoint rmgpsPoint = new RMGPSPoint(mEvidenceDetail.getLat(), mEvidenceDetail.getLng());

        if (mTrackInfoMap == null || mBaseInfoMap == null || (rmgpsPoint.latitude == 0.0 && rmgpsPoint.longitude == 0.0)) {
            return;
        }
        mTrackInfoMap.setMarker(rmgpsPoint, R.drawable.img_redmarker);
        LogUtils.INSTANCE.d("drawAlarmMarker", "mEvidenceDetail lng = " + rmgpsPoint.getLongitude()
                + ", lat = " + rmgpsPoint.getLatitude());
        // Centres on the alarm point at the current zoom; tapping a marker may open the alarm
        // detail window.
        mBaseInfoMap.setMapCenter(rmgpsPoint.latitude, rmgpsPoint.longitude, mBaseInfoMap.getMapZoomLevel());
        mTrackInfoMap.setOnMarkerClickListener(mCurrentRmgpsData -> {
            showAlarmDetailPwn(mCurrentRmgpsData);
        });
    }

    /**
     * 弹出报警详情框
     *
     * @param mCurrentRmgpsData 点击的标记点数据
     */
    private void showAlarmDetailPwn(RMGPSData mCurrentRmgpsData) {
        // Details show only in the enlarged map and only for the marker that matches the alarm
        // point.
        if (mBaseInfoMap == null || !isEnlargeMap || mCurrentRmgpsData.mRMGPSPoint == null) {
            return;
        }
        // A marker matches when both coordinates differ from the alarm point by no more than
        // DIFFER, which covers floating-point rounding of the same coordinates.
        if (Math.abs(mCurrentRmgpsData.mRMGPSPoint.getLatitude() - mEvidenceDetail.getLat()) > DIFFER ||
                Math.abs(mCurrentRmgpsData.mRMGPSPoint.getLongitude() - mEvidenceDetail.getLng()) > DIFFER) {
            return;
        }
        // Alarm type, location and time are copied onto the tapped point so the detail window can
        // show them, and the point is kept for onMapStatusChange.
        mCurrentRmgpsData.mRMGPSPoint.setAlarmType(mEvidenceDetail.getAlarmType());
        mCurrentRmgpsData.mRMGPSPoint.setLocation(mEvidenceDetail.getLocation());
        mCurrentRmgpsData.mRMGPSPoint.setGpsTime(mEvidenceDetail.getStartTime());
        this.mCurrentRmgpsData = mCurrentRmgpsData;
        mAlarmDetailPwn = new EvidenceAlarmDetailPwn(baseActivity, mBaseInfoMap, mCurrentRmgpsData);
        mAlarmDetailPwn.showInfoWindow(mCurrentRmgpsData);
    }

    /**
     * 画轨迹线
     *
     * @param rmgpsPoints 轨迹点
     */
    private void loadTrackLine(List<RMGPSPoint> rmgpsPoints) {
        RMTrack whiteRmTrack = new RMTrack();
        RMTrack startBlueRmTrack = new RMTrack();
        RMTrack lastBlueRmTrack = new RMTrack();

        List<RMGPSPoint> whiteRMGPSPoint = new CopyOnWriteArrayList<>();
        List<RMGPSPoint> startBlueRMGPSPoint = new CopyOnWriteArrayList<>();
        List<RMGPSPoint> lastBlueRMGPSPoint = new CopyOnWriteArrayList<>();

        // Window of alarm start time plus and minus five minutes; e.g. for an alarm at 10:00:00,
        // points up to 09:55:00 go to the first segment, from 10:05:00 to the last, and points in
        // between to the middle segment.
        long limitLastTimestamp = DateUtils.getInstance().addTime(mEvidenceDetail.getStartTime(), DATE_FORMAT, TIME_OFFSET);
        long limitStartTimestamp = DateUtils.getInstance().subTime(mEvidenceDetail.getStartTime(), DATE_FORMAT, TIME_OFFSET);
        for (RMGPSPoint rmgpsPoint : rmgpsPoints) {
            long timestamp = DateUtils.getInstance().stringToLong(rmgpsPoint.gpsTime, DATE_FORMAT);
            // Points at 0,0 are dropped from all three segments.
            if (rmgpsPoint.getLongitude()==0.0 && rmgpsPoint.getLatitude()==0.0){
                continue;
            }
            if (timestamp <= limitStartTimestamp) {
                startBlueRMGPSPoint.add(rmgpsPoint);
            } else if (timestamp >= limitLastTimestamp) {
                lastBlueRMGPSPoint.add(rmgpsPoint);
            } else {
                whiteRMGPSPoint.add(rmgpsPoint);
                // Each middle point gets a marker unless it matches the alarm point in both
                // coordinates and time, since that one gets its own marker from drawAlarmMarker.
                long alarmTimestamp = DateUtils.getInstance().stringToLong(mEvidenceDetail.getStartTime(), DATE_FORMAT);
                //1.在轨迹画轨迹点
                //2.排除非报警点
                //3.非报警时间点
                if (rmgpsPoint.getLatitude() != mEvidenceDetail.getLat() || rmgpsPoint.getLongitude() != mEvidenceDetail.getLng() || alarmTimestamp != timestamp) {
                    mTrackInfoMap.setMarker(rmgpsPoint, R.drawable.img_bluemarker);
                }
            }
        }
        // The last point before the window and the first point after it are joined to the middle
        // segment, so the three lines meet without gaps.
        if (!startBlueRMGPSPoint.isEmpty()) {
            whiteRMGPSPoint.add(0, startBlueRMGPSPoint.get(startBlueRMGPSPoint.size() - 1));
        }
        if (!lastBlueRMGPSPoint.isEmpty()) {
            whiteRMGPSPoint.add(lastBlueRMGPSPoint.get(0));
        }
        whiteRmTrack.setPointList(whiteRMGPSPoint);
        // Fixed ids 0, 1 and 2 tell the three segments apart, separately from mTrackId.
        whiteRmTrack.setTrackID(0);
        whiteRmTrack.setTrackColor(0xAAFF0000);
        whiteRmTrack.setTrackLineType(2);

        startBlueRmTrack.setPointList(startBlueRMGPSPoint);
        startBlueRmTrack.setTrackID(1);
        startBlueRmTrack.setTrackColor(Color.BLUE);
        startBlueRmTrack.setTrackLineType(1);

        lastBlueRmTrack.setPointList(lastBlueRMGPSPoint);
        lastBlueRmTrack.setTrackID(2);
        lastBlueRmTrack.setTrackColor(Color.BLUE);
        lastBlueRmTrack.setTrackLineType(1);
        // A segment is added only with at least two points, the least that makes a line.
        if (whiteRMGPSPoint.size() > 1) {
            mTrackInfoMap.addTrack(whiteRmTrack);
        }
        if (startBlueRMGPSPoint.size() > 1) {
            mTrackInfoMap.addTrack(startBlueRmTrack);
        }
        if (lastBlueRMGPSPoint.size() > 1) {
            mTrackInfoMap.addTrack(lastBlueRmTrack);
        }
    }

    @Override
    public void onMapStatusChange() {
        super.onMapStatusChange();
        // For evidence playback on newer servers the alarm window is redrawn at the new map
        // position; otherwise the standard detail window is refreshed on the UI thread.
        if (ServerVersionUtil.INSTANCE.isLater262() && playBackItem == 2) {
            if (mAlarmDetailPwn == null || !mAlarmDetailPwn.isShowing()) {
                return;
            }
            mAlarmDetailPwn.showInfoWindow(mCurrentRmgpsData);
        } else {
            if (mMapDetailWindow == null || !mMapDetailWindow.isShowing()) {
                return;
            }
            baseActivity.runOnUiThread(() -> mMapDetailWindow.updateInfoWindow(mCurrentRmgpsData));
        }
    }

    /**
     * 异步加载轨迹
     *
     * @param rmGPSPoints gps列表
     */
    private void loadTrackAsyTask(List<RMGPSPoint> rmGPSPoints) {
        // A fresh track object is made each time so a new point list does not mix with an earlier
        // one, and any earlier load is cancelled.
        mRmTrack = new RMTrack();
        LogUtils.INSTANCE.d(TAG, "mRmgpsPoints size is " + rmGPSPoints.size());
        dispose(loadTrackAsyTaskDisposable);
        loadTrackAsyTaskDisposable = Observable.fromCallable(() -> {
            initRmTrack(rmGPSPoints);
            return 0;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> startPrepareTrack());
    }

    private void startPrepareTrack() {
        // The track plays by itself only in map-only mode; with video, it is prepared but moved by
        // the video's playback time instead.
        boolean playTrack = isHasGps && !isHasVideo;
        mBaseInfoMap.setMapZoomLevel(mBaseInfoMap.getMaxZoomLevel() - 2.0F);
        mTrackInfoMap.prepare((int) mTrackId, playTrack);
        dismissLoad();
        if (playTrack) {
            LogUtils.INSTANCE.d(TAG, "play");
            // Starts from zero, then seeks to the current seconds and applies the current speed
            // and pause state.
            mTrackInfoMap.play(0);
            mTrackInfoMap.seekTrack(mCurrentSeconds, isPause);
            mTrackInfoMap.setSpeed((int) mTrackId, ITEM[mCurrentItem], isPause);
        }
        // In map-only mode the track's time drives the video progress; in all modes the latest
        // point is kept and any open detail window follows it.
        mTrackInfoMap.setOnUpdateTrackTimeListener(mCurrentRmgpsData -> {
            if (onUpdateTimeListener != null && playTrack) {
                //更新视频
                onUpdateTimeListener.onUpdateTime(mCurrentRmgpsData.mRMGPSPoint.getSecondTime());
            }
            this.mCurrentRmgpsData = mCurrentRmgpsData;
            if (mMapDetailWindow != null && mMapDetailWindow.isShowing()) {
                baseActivity.runOnUiThread(() -> mMapDetailWindow.updateInfoWindow(mCurrentRmgpsData));
            }
        });
    }

    /**
     * 设置onPlaybackVideoListener 监听
     */
    @Override
    public void setOnPlaybackVideoListener(OnPlaybackVideoListener onPlaybackVideoListener) {
        this.onPlaybackVideoListener = onPlaybackVideoListener;
    }

    @Override
    public void onMyMapTouch() {
        super.onMyMapTouch();
        mMapDetailWindow = null;
        if (mAlarmDetailPwn != null && mAlarmDetailPwn.isShowing()) {
            mAlarmDetailPwn.hideInfoWindow();
        }
    }

    public void setPlayTrack(boolean playTrack) {
        // Turning this off stops video time updates from moving the track.
        isPlayTrack = playTrack;
    }

    /**
     * 更新视频播放时间
     *
     * @param playbackDateTime 用于更新视频播放
     */
    private void updateBackTime(String playbackDateTime) {
        lastPlaybackDateTimeString = playbackDateTime;
        // Positions 8 to 13 of the yyyyMMddHHmmss string give hours, minutes and seconds; for a
        // time part of 123045 this is 12*3600 + 30*60 + 45 = 45045.
        int currentSeconds = 60 * 60 * Integer.parseInt(playbackDateTime.substring(8, 10))
                + 60 * Integer.parseInt(playbackDateTime.substring(10, 12))
                + Integer.parseInt(playbackDateTime.substring(12, 14));
        if (onPlaybackVideoListener != null) {
            onPlaybackVideoListener.onPlaybackVideo(currentSeconds);
        }
        // The track follows the video only when enabled and there are more than two points.
        if (mTrackInfoMap != null && isPlayTrack && rmgpsPoints.size() > 2) {
            mTrackInfoMap.play(currentSeconds);
        }
    }

    @Override
    public void netPlaybackCallback(int msgType, String resultXml, int resultSize) {
        LogUtils.INSTANCE.d("netPlaybackCallback", " msgType is " + msgType + ",string = " + resultXml);
        // A view status update is posted on every callback, even one that fails to parse.
        eventBusPost(new MsgEvent.UpdateVideoViewStatus());
        try {
            // The payload is parsed as JSON. A TIME that is not 14 characters ends handling before
            // the size change; parse errors are logged and dropped.
            JSONObject jsonObject = new JSONObject(resultXml);
            if (!jsonObject.has("PARAM")) {
                return;
            }
            jsonObject = jsonObject.getJSONObject("PARAM");
            if (jsonObject.has("TIME")) {
                String playbackTime = jsonObject.getString("TIME");
                if (14 != playbackTime.length()) {
                    return;
                }
                updateBackTime(playbackTime);
            }
            changeVideoSize(jsonObject.toString());
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, e.getMessage());
        }
    }

    private void changeVideoSize(String resultXml) {
        int type = SharedPreferencesUtil.getInstance().getVideoScale();
        BackVideo backVideo = mGson.fromJson(resultXml, BackVideo.class);
        // A zero width or height is ignored, which also prevents division by zero.
        if (backVideo.width == 0 || backVideo.height == 0) {
            return;
        }
        // Width over height, e.g. 1280 x 720 gives about 1.78; the ratio is stored per channel
        // index even when not applied.
        float videoWidthHighProportion = backVideo.width * 1f / backVideo.height;
        int channelVideo = backVideo.channel;
        int channelIndex = getChannelIndex(mChannelInfoList, channelVideo);
        mVideoSizeMapOfChannel.put(channelIndex, videoWidthHighProportion);
        // The ratio is applied to the view only when the saved video-scale setting is 3.
        if (3 != type) {
            return;
        }
        setMyChangeVideoSizeOfChannel(channelIndex, videoWidthHighProportion);
    }


    /**
     * 设置焦点通道
     *
     * @param focusChannel 通道
     */
    public void setFocusChannel(int focusChannel) {
        // The account's current channel is kept in step with the focus channel.
        mAccount.setCurChannel(focusChannel);
        mFocusChannel = focusChannel;
        getChannelIndex(mChannelInfoList, mFocusChannel);
        // Voice is opened on the focus channel unless the fragment is muted.
        if (!mIsMute) {
            mPlaybackVideoBiz.openVoice(mFocusChannel);
        }
        // Only channels on the current page are changed: the focus channel's slot is highlighted
        // and the other slots are reset.
        for (int channel : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
            int channelIndexPosition = getChannelIndex(mChannelInfoList, channel);
            if (mCurrentPosition != channelIndexPosition / mEachPageChannelNum) {
                continue;
            }
            if (channel == mFocusChannel) {
                setCheckedChannelFrameColor(channelIndexPosition % mEachPageChannelNum);
            } else {
                //选择框颜色
                restoreCheckedChannelFrameColor(channelIndexPosition % mEachPageChannelNum);
            }
        }
    }

    /**
     * 加载轨迹逻辑
     *
     * @param playTrack 触发条件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadTrack(MsgEvent.PlayTrack playTrack) {
        // Replaces the shared point list that updateBackTime checks before moving the track.
        rmgpsPoints = playTrack.getRmgpsPoints();
        LogUtils.INSTANCE.d(TAG, "rmgpsPoints size is " + rmgpsPoints.size());
        // 地图是否显示
        boolean existMap = isHasGps && isExistMap;
        //新版本服务器的证据回放
        boolean later262 = ServerVersionUtil.INSTANCE.isLater262() && playBackItem == 2;
        mEvidenceDetail = playTrack.getEvidenceDetail();
        //无地图或轨迹点不足时只画报警点
        if (rmgpsPoints.size() < 2 || !existMap) {
            if (later262) {
                drawAlarmMarker();
            }
            dismissLoad();
            return;
        }
        // Evidence playback on newer servers draws fixed segments around the alarm; otherwise a
        // playable track is built.
        if (later262) {
            loadTrackLine(rmgpsPoints);
            drawAlarmMarker();
        } else {
            addRealTimeTrack(rmgpsPoints);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadFileIdsEvent(MsgEvent.LoadFileIdsEvent loadFileIdsEvent) {
        // File lists matter only on CB3 servers, and playback starts only after every group
        // surface exists.
        if(!ServerVersionUtil.INSTANCE.isCb3Server()){
            return;
        }
        if (isLoadCompleted) {
            groupVideoPlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTrackInfoMap != null) {
            // The track listener is cleared because it refers to this fragment and its detail
            // window.
            mTrackInfoMap.setOnUpdateTrackTimeListener(null);
        }
        unRegisterEventBus();
        // Pending open and track-load tasks are disposed so their main-thread callbacks do not run
        // after the fragment is destroyed.
        dispose(mOpenStreamDisposable);
        dispose(openStreamTaskDisposable);
        dispose(loadTrackAsyTaskDisposable);
    }
}
