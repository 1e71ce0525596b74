/*
 * Plays a device's live video channels in either a grouped multi-window layout or a single-channel
 * layout, and shows the vehicle's GPS position as a marker on a map. Surface-created events, page
 * changes and channel switches lead to groupVideoPlay or singleVideoPlay. Those run the stream
 * open and close calls on an RxJava io thread, then return to the main thread to set the focus
 * channel, publish the per-channel isOpenStreamTags map to GlobalDataUtils and post
 * UpdateVideoStatus. Batch open and close operations send each channel to its own background task
 * and count the results against mRealShowChannelCount to detect completion. Stream messages
 * received between onResume and onPause carry aspect-ratio data that resizes the matching video
 * view.
 */
package com.symetia.ceibaii.real.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.back.entity.BackVideo;
import com.symetia.ceibaii.biz.IPreviewBiz;
import com.symetia.ceibaii.biz.PreviewBizImpl;
import com.symetia.ceibaii.common.Account;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.utils.GlobalDataUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.PowerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.StringUtil;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.ceibaii.video.base.FragmentGroupVideo;
import com.symetia.ceibaii.video.base.FragmentSingleVideo;
import com.symetia.ceibaii.video.base.VideoFragment;
import com.symetia.ceibaii.view.VideoSurfaceView;
import com.symetia.common.STEnumType;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netstream.STNetStreamCallback;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.LineState;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.MapUtils;
import com.symetia.rmmiddleware.RMNetSDK;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频采集界面子 Fragment 对象
 */
public class FragmentVideoView extends VideoFragment implements STNetStreamCallback, RmMapView.onMapStatusChangeListener {

    /**
     * Counts surface-created events in group mode. It returns to zero once it reaches
     * mRealShowChannelCount, so group playback starts once per full set of created surfaces.
     */
    private int mCountChannels = 0;
    private final PowerUtils powerUtils = new PowerUtils();
    /**
     * Completion counter shared by controlAllVideoTask (through initLogoutStatus) and
     * closeAllVideoTask (through closeAllVideoStatus). Each per-channel result adds one, and the
     * final step runs only when the count equals mRealShowChannelCount, after which it is reset to
     * zero.
     */
    private int mDealChannelCounts = 0;
    /**
     * One Gson instance, reused to parse every PARAM payload into BackVideo.
     */
    private final Gson mGson = new Gson();
    /**
     * Channels that were actually closed during one closeAllVideoTask run. It is cleared at the
     * start of each run and reported through uploadVideoLog when the run completes.
     */
    private final List<Integer> mChannelList = new ArrayList<>();
    private IPreviewBiz mPreviewBiz;
    /**
     * Each field holds the latest subscription of one task. Each task disposes its previous
     * subscription before subscribing again, so only the newest result reaches the main thread.
     * onDestroy disposes all four.
     */
    private Disposable singleVideoPlayTaskDisposable, onVideoFrameChangedListenerDisposable, setFocusChannelDisposable, groupVideoPlayDisposable;

    @Override
    public void initViews(final Bundle savedInstanceState, final View... view) {
        super.initViews(savedInstanceState, view);
        init(savedInstanceState);
    }

    @Override
    public void mySurfaceCreated(final MsgEvent.SurfaceCreated event) {
        // In single mode the event's channel value is used as a position in mChannelInfoList and
        // converted to the real channel number below. In group mode it is not used.
        final int index = event.getChannel();
        if (mVideoFrameType == VideoFrameType.GROUP) {
            // 画面分组，每个 surface 创建完计数一次，全部可见通道都创建完后，再执行播放操作
            mCountChannels++;
            if (mCountChannels != mRealShowChannelCount) {
                return;
            }
            // -1 processes every channel in the status map. The counter is cleared afterwards so
            // the next full set of surfaces triggers playback again. Example: with
            // mRealShowChannelCount 4, the first three events return early and the fourth starts
            // playback.
            groupVideoPlay(-1);
            mCountChannels = 0;
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            singleVideoPlay(mChannelInfoList.get(index).getChannel());
        }
    }

    /**
     * 设置焦点通道
     */
    private void setFocusChannel() {
        // Drops any pending focus task so an older completion cannot override a newer one.
        dispose(setFocusChannelDisposable);
        // Closing all voice happens off the main thread. The main-thread step then calls
        // setFocusChannel(int) with the current focus, which reopens voice for that channel unless
        // muted and redraws the frame highlight.
        setFocusChannelDisposable = Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            // 切换通道语音消失
            mPreviewBiz.closeVoice();
            emitter.onNext(0);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> setFocusChannel(mFocusChannel));
    }

    /**
     * 切换通道开关视频
     *
     * @param channel          通道号，多窗口时 -1 表示全部通道
     * @param selectedChannels 选中的通道
     * @param channelInfoList  所有通道
     */
    public void switchChannelPlay(final int channel, final long selectedChannels, final List<ChannelInfo> channelInfoList) {
        // The selection and the channel list are stored before dispatching, because isSelected and
        // getChannelIndex in the play paths read them. In group mode channel -1 means all
        // channels.
        mSelectChannels = selectedChannels;
        mChannelInfoList = channelInfoList;
        if (mVideoFrameType == VideoFrameType.GROUP) {
            groupVideoPlay(channel);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            singleVideoPlay(channel);
        }
    }

    /**
     * 控制所被选中的 Channel 的 Video 开关
     *
     * @param channel        选中的通道，为 0 时关闭全部视频
     * @param isShowActivity 为 true 时关闭完成后发送 CloseAllVideoCompleted，否则显示加载框
     */
    public void controlAllVideo(final int channel, final boolean isShowActivity) {
        // The channel argument replaces the whole selection value. Zero means nothing is selected,
        // so every open stream is closed instead of toggled.
        mSelectChannels = channel;
        if (mSelectChannels == 0) {
            closeAllVideoTask(isShowActivity);
            return;
        }
        controlAllVideoTask();
    }

    private void controlAllVideoTask() {
        // The loader shown here is dismissed only by groupVideoPlayStatus, once initLogoutStatus
        // has counted every channel.
        showLoad();
        mPreviewBiz.closeVoice();
        // Each status-map key gets its own newThread task, so channels are handled in parallel and
        // their results reach the main thread in any order. A -1 return still counts toward
        // completion. An error is only logged and does not advance the counter.
        final Set<Integer> integers = VideoUtils.getInstance().getVideoStatusMap().keySet();
        for (final Integer integer : integers) {
            Observable.fromCallable(() -> controlVideoByChannel(integer))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer1 -> initLogoutStatus(), e -> LogUtils.INSTANCE.e(TAG, "controlAllVideoTask err == " + e.getLocalizedMessage()));
        }
    }

    private void initLogoutStatus() {
        // Called once per finished channel. Only the call that brings the count to
        // mRealShowChannelCount refreshes focus and status and resets the counter.
        mDealChannelCounts++;
        if (mDealChannelCounts != mRealShowChannelCount) {
            return;
        }
        mDealChannelCounts = 0;
        groupVideoPlayStatus();
        // 全部通道处理完后, 更新状态
        EventBus.getDefault().post(new MsgEvent.UpdateVideoStatus());
    }

    private int controlVideoByChannel(final int channel) {
        // Returns -1 without touching the stream when the channel is unselected or has no recorded
        // surface.
        if (!isSelected(channel)) {
            return -1;
        }
        getChannelIndex(mChannelInfoList, channel);
        if (mNativeSurfaceViews.get(channel) == null) {
            return -1;
        }
        // Reuses the surface that groupVideo or singleVideoPlay recorded for this channel, and
        // reports the result of the open or swap.
        return openVideoByChannel(channel, mNativeSurfaceViews.get(channel), mVideoFrameType);
    }

    /**
     * 顺序打开多个视频
     */
    private void groupVideoPlay(final int channel) {
        // The loader is dismissed in groupVideoPlayStatus after the background loop finishes.
        showLoad();
        dispose(groupVideoPlayDisposable);
        // The whole loop runs inside one io callable, so channels open one after another rather
        // than in parallel.
        groupVideoPlayDisposable = Observable.fromCallable(() -> {
            startGroupVideoPlay(channel);
            return 0;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> groupVideoPlayStatus());
    }

    private void startGroupVideoPlay(final int channel) {
        LogUtils.INSTANCE.d(TAG, "startGroupVideoPlay start");
        final Set<Integer> videoStatusMap = VideoUtils.getInstance().getVideoStatusMap().keySet();
        for (final Integer integer : videoStatusMap) {
            // channel 为 -1 时处理全部通道，否则只处理指定的 channel
            if (-1 == channel || integer == channel) {
                groupVideo(integer);
            }
        }
        // Voice on every channel stays closed after the loop. groupVideoPlayStatus then calls
        // setFocusChannel, which reopens voice only for the focus channel.
        mPreviewBiz.closeVoice();
        LogUtils.INSTANCE.d(TAG, "startGroupVideoPlay end");
    }

    private void groupVideoPlayStatus() {
        LogUtils.INSTANCE.d(TAG, "groupVideoPlayStatus start");
        // This is the asynchronous focus refresh, so voice and highlight are applied after this
        // method returns. The open-stream tags are published right away.
        setFocusChannel();
        GlobalDataUtils.getInstance().setIsOpenStreamTag(isOpenStreamTags);
        EventBus.getDefault().post(new MsgEvent.UpdateVideoStatus());
        dismissLoad();
        LogUtils.INSTANCE.d(TAG, "groupVideoPlayStatus end");
    }

    private void groupVideo(final int channel) {
        final int index = getChannelIndex(mChannelInfoList, channel);
        // Works out which page of the group pager holds this channel. Example: with 4 channels per
        // page, list index 5 gives 5 / 4 = 1.25, floored to page 1, and slot 5 % 4 = 1. Channels
        // that are not on the current page are skipped and their streams left as they are.
        final int positionChannel = (int) Math.floor(index * 1.0F / mEachPageChannelNum);
        if (positionChannel != mCurrentPosition) {
            return;
        }
        // Nothing is done if the pager or the fragment for this page has not been created yet.
        if (null == mGroupViewPager || null == mGroupViewPager.getFragmentGroupList() || mGroupViewPager.getFragmentGroupList().get(positionChannel) == null) {
            return;
        }
        final VideoSurfaceView[] videoSurfaceViews = ((FragmentGroupVideo) mGroupViewPager.getFragmentGroupList().get(positionChannel)).getVideoSurfaceViews();
        final TextView[] channelNameTextViews = ((FragmentGroupVideo) mGroupViewPager.getFragmentGroupList().get(positionChannel)).getChannelNameTextViews();
        if (videoSurfaceViews == null || channelNameTextViews == null) {
            return;
        }
        LogUtils.INSTANCE.d(TAG, "groupVideoPlay is " + System.currentTimeMillis());
        final VideoSurfaceView nativeSurfaceView = videoSurfaceViews[index % mEachPageChannelNum];
        if (null == nativeSurfaceView) {
            return;
        }
        // Records the surface so controlVideoByChannel can reuse it without going through the
        // pager again.
        mNativeSurfaceViews.put(channel, nativeSurfaceView);
        // 显示通道名称
        resetChannelName();
        // 判断通道是否可见且选中，若可见且选中，则开启channel[i]的通道，若不可见或未选中，则关闭channel[i]的通道
        if (isVisible(channel) && isSelected(channel)) {
            openVideoByChannel(channel, nativeSurfaceView, VideoFrameType.GROUP);
            LogUtils.INSTANCE.d(TAG, "debug closeVoice channel is " + channel);
        } else {
            // The false tag is written only when the channel number is below the map's current
            // size. An absent tag is treated as not open by openVideoByChannel and the batch
            // loops.
            if (channel < isOpenStreamTags.size()) {
                isOpenStreamTags.put(channel, false);
            }
            // The stream is closed whether or not a tag was written.
            mPreviewBiz.closeStream(channel);
        }
    }

    /**
     * 单个视频播放
     *
     * @param channel 通道
     */
    private void singleVideoPlay(final int channel) {
        // The fragment list is indexed by position in mChannelInfoList, not by channel number.
        final int index = getChannelIndex(mChannelInfoList, channel);
        if (null == mSingleViewPager || null == mSingleViewPager.getFragmentList() || mSingleViewPager.getFragmentList().size() == 0) {
            return;
        }
        final VideoSurfaceView nativeSurfaceView = ((FragmentSingleVideo) mSingleViewPager.getFragmentList().get(index)).getVideoSurfaceView();
        final TextView channelNameText = ((FragmentSingleVideo) mSingleViewPager.getFragmentList().get(index)).getChannelNameText();
        if (nativeSurfaceView == null || channelNameText == null) {
            return;
        }

        // The label shows the device name and a 1-based channel number. For example channel 0
        // shows "<devName> - 1".
        channelNameText.setText(String.format("%s - %s", mAccount.getDevName(), channel + 1));
        mNativeSurfaceViews.put(channel, nativeSurfaceView);
        // Records the surface before the asynchronous open so later batch calls can find it.
        singleVideoPlayTask(channel, nativeSurfaceView);
    }

    private int openVideoByChannel(final int channel, final VideoSurfaceView videoSurfaceView, final VideoFrameType videoFrameType) {
        // Only visible and selected channels are touched. Any other channel returns -1 with its
        // stream unchanged.
        if (isVisible(channel) && isSelected(channel)) {
            final STEnumType.STStreamType streamType = getSTStreamType(videoFrameType);
            int ret;
            // A true tag means the stream is already running, so only its render surface is
            // replaced, for example when moving between layouts. A null or false tag opens a new
            // stream and logs a start entry for this single channel.
            if (isOpenStreamTags.get(channel) != null && isOpenStreamTags.get(channel)) {
                ret = mPreviewBiz.changedSurface(channel, videoSurfaceView, streamType);
            } else {
                ret = mPreviewBiz.openStream(channel, streamType, videoSurfaceView);
                List<Integer> channelList = Collections.singletonList(channel);
                powerUtils.uploadVideoLog(true, channelList, mDeviceId);
            }
            // The tag is set after either call, and this channel's voice is closed. Focus voice is
            // restored later by setFocusChannel.
            isOpenStreamTags.put(channel, true);
            mPreviewBiz.closeVoice(channel);
            return ret;
        }
        return -1;
    }

    private void singleVideoPlayTask(final int channel, final VideoSurfaceView videoSurfaceView) {
        dispose(singleVideoPlayTaskDisposable);
        // The open or close runs on an io thread. singleVideoPlayStatus then applies focus and
        // pause or resume on the main thread.
        singleVideoPlayTaskDisposable = Observable.fromCallable(() -> {
            startSingleVideoPlay(channel, videoSurfaceView);
            return 0;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> singleVideoPlayStatus(channel));
    }

    private void startSingleVideoPlay(final int channel, final VideoSurfaceView videoSurfaceView) {
        if (isVisible(channel) && isSelected(channel)) {
            openVideoByChannel(channel, videoSurfaceView, VideoFrameType.SINGLE);
        } else {
            // A hidden or unselected channel is marked closed and its stream closed in the same
            // step.
            isOpenStreamTags.put(channel, false);
            mPreviewBiz.closeStream(channel);
        }
        // All voice is closed here. singleVideoPlayStatus reopens it for the focus channel through
        // setFocusChannel.
        mPreviewBiz.closeVoice();
    }

    private void singleVideoPlayStatus(final int channel) {
        setFocusChannel();
        // Only the focus channel is resumed, honouring the mute flag. Any other channel shown in
        // single mode is paused rather than closed.
        final boolean isFocusChannel = channel == mFocusChannel;
        if (isFocusChannel) {
            mPreviewBiz.restartVideo(channel, mIsMute);
        } else {
            mPreviewBiz.pauseVideo(channel);
        }
        GlobalDataUtils.getInstance().setIsOpenStreamTag(isOpenStreamTags);
        EventBus.getDefault().post(new MsgEvent.UpdateVideoStatus());
    }

    /**
     * 地图状态变化时刷新 infowindow view
     */
    @Override
    public void onMapStatusChange() {
        // Keeps the info window aligned with the map as it pans or zooms, using the latest GPS
        // data stored by receiverGps.
        if (mMapDetailWindow != null && mMapDetailWindow.isShowing()) {
            mMapDetailWindow.updateInfoWindow(mRmgpsData);
        }
    }

    /**
     * 接收 GpsInfoByVideo event
     *
     * @param mRmgpsData rmgps data event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverGps(final MsgEvent.GpsInfoByVideo mRmgpsData) {
        // Stored so that onMyMapReady and onMapStatusChange can redraw from the latest position.
        this.mRmgpsData = mRmgpsData.getRmgpsData();
        addMarkIconToMap(this.mRmgpsData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void autoClosePre(final MsgEvent.AutoClosePreVideo closePreVideo) {
        // Clears the selection only. No stream is closed here.
        mSelectChannels = 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preview business object comes from a shared getInstance(), so recycle() acts on that
        // shared object.
        mPreviewBiz = PreviewBizImpl.getInstance();
        isHasVideo = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The EventBus and stream-message callbacks are active only while resumed. They are
        // removed in onPause, so netstreamCallback fires only between the two.
        registerEventBus();
        RMNetSDK.registerStreamMsgCallback(this);
        final Set<Integer> integers = VideoUtils.getInstance().getVideoStatusMap().keySet();
        for (final Integer integer : integers) {
            // Resumes only channels whose open tag is true. Closed channels stay closed.
            if (isVisible(integer) && isSelected(integer) && isOpenStreamTags.get(integer) != null && isOpenStreamTags.get(integer)) {
                mPreviewBiz.restartVideo(integer, mIsMute);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterEventBus();
        RMNetSDK.unregisterStreamMsgCallback(this);
        final Set<Integer> integers = VideoUtils.getInstance().getVideoStatusMap().keySet();
        for (final Integer integer : integers) {
            // Pauses every visible, selected channel without checking its open tag. onResume uses
            // the tag to decide which ones to restart.
            if (isVisible(integer) && isSelected(integer)) {
                mPreviewBiz.pauseVideo(integer);
            }
        }
    }

    private void init(final Bundle savedInstanceState) {
        initViews(savedInstanceState);
        initMap(savedInstanceState);

        // 初始化设置大小
        setMapSize(mMapLyt, false);

        // EventBus is registered here when a map is shown, so GPS events can arrive before
        // onResume. The marker is drawn at once only when isBaiduMap is set; otherwise
        // onMyMapReady draws it.
        if (isMap) {
            registerEventBus();
            if (isBaiduMap) {
                addMarkIconToMap(mRmgpsData);
            }
        }
        addViewPagerFragment(isMap, mAccount, mChannelInfoList);
    }

    @Override
    public void addViewPagerFragment(final boolean isMap, final Account account, final List<ChannelInfo> list) {
        super.addViewPagerFragment(isMap, account, list);
        // Once the pages exist, the focus channel's highlight and voice are applied.
        setFocusChannel();
    }

    public static FragmentVideoView getInstance(final Account account, final int channelByPage, final List<ChannelInfo> channels, final boolean isMute) {
        final FragmentVideoView fragment = new FragmentVideoView();
        final Bundle args = new Bundle();
        args.putParcelable("account", account);
        args.putInt("channelbypage", channelByPage);
        // The cast requires the list passed in to be Serializable; otherwise a ClassCastException
        // is thrown here.
        args.putSerializable("channelstatus", (Serializable) channels);
        args.putBoolean("isMute", isMute);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onMyVideoPageChange(final VideoFrameType videoFrameType, final int currentChannel, final int positionChannel) {
        super.onMyVideoPageChange(videoFrameType, currentChannel, positionChannel);
        // Group mode replays all channels (-1). groupVideo's page check limits opening to channels
        // on the new page.
        if (mVideoFrameType == VideoFrameType.GROUP) {
            groupVideoPlay(-1);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            // Single mode plays the newly shown channel and records it as the global focus
            // channel.
            singleVideoPlay(currentChannel);
            GlobalDataUtils.getInstance().setFocusChannel(currentChannel);
        }
    }

    private Observable<Integer> closeAllVideosObservable() {
        // showLoad runs when the observable is built, on the caller's thread, not when it is
        // subscribed.
        showLoad();
        return Observable.fromCallable(() -> {
            final Set<Integer> integers = VideoUtils.getInstance().getVideoStatusMap().keySet();
            for (final Integer integer : integers) {
                // Only channels with a true open tag are paused. Their streams stay open, so a
                // later open swaps the surface instead of reopening.
                if (isOpenStreamTags.get(integer) != null && isOpenStreamTags.get(integer)) {
                    mPreviewBiz.pauseVideo(integer);
                }
            }
            return 0;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onVideoFrameChangedListener(final int currentItem, final VideoFrameType videoFrameType) {
        final Observable<Integer> observable = closeAllVideosObservable();
        if (observable == null) {
            return;
        }
        dispose(onVideoFrameChangedListenerDisposable);
        // After every running stream is paused, on the main thread: hide the loader, let the
        // superclass switch the layout, then refresh focus only when the new item is the focus
        // channel.
        onVideoFrameChangedListenerDisposable = observable.subscribe(integer -> {
            dismissLoad();
            super.onVideoFrameChangedListener(currentItem, videoFrameType);
            // 更换焦点通道
            if (mFocusChannel == currentItem) {
                setFocusChannel();
            }
        });
    }

    @Override
    public void onMyVideoSingleTap(final int index) {
        super.onMyVideoSingleTap(index);
        setFocusChannel();
    }

    public BackCapture captureImage(final String picFileName) {
        final int channelCount = mAccount.getChannelCount();
        // The array is sized by the account's channel count and indexed by channel number. Entries
        // stay null for hidden or unselected channels and for failed captures. Example: with 4
        // channels and only 1 and 3 selected, the result is [null, info1, null, info3].
        final BackCapture.PicInfo[] picInfoArray = new BackCapture.PicInfo[channelCount];
        for (int channel = 0; channel < channelCount; channel++) {
            if (isVisible(channel) && isSelected(channel)) {
                final BackCapture.PicInfo info = mPreviewBiz.captureImage(channel, picFileName);
                if (info != null) {
                    picInfoArray[channel] = info;
                }
            }
        }
        final BackCapture backCapture = new BackCapture();
        backCapture.picInfos = picInfoArray;
        return backCapture;
    }

    /**
     * 根据通道号，设置选中通道
     *
     * @param focusChannel 要设置的焦点通道号
     */
    public void setFocusChannel(final int focusChannel) {
        // The focus is written to the account, this fragment and GlobalDataUtils, so all three
        // agree.
        mAccount.setCurChannel(focusChannel);
        mFocusChannel = focusChannel;
        final int positionChannel = getChannelIndex(mChannelInfoList, mFocusChannel);
        GlobalDataUtils.getInstance().setFocusChannel(mFocusChannel);

        // 开启语音
        if (!mIsMute) {
            // Voice is opened only for the focus channel. When muted, existing voice is left as it
            // is.
            mPreviewBiz.openVoice(mFocusChannel);
        }

        // 改变颜色
        final Set<Integer> integers = VideoUtils.getInstance().getVideoStatusMap().keySet();
        for (final Integer integer : integers) {
            // The page number uses integer division. Channels on other pages are skipped because
            // their frames are not on screen.
            final int curPosition = getChannelIndex(mChannelInfoList, integer) / mEachPageChannelNum;
            if (mCurrentPosition != curPosition) {
                continue;
            }
            if (integer == mFocusChannel) {
                // The highlight uses the slot within the page. Example: with 4 per page, a focus
                // channel at list index 6 lights slot 2 on page 1, and every other channel on that
                // page has its frame colour restored.
                setCheckedChannelFrameColor(positionChannel % mEachPageChannelNum);
            } else {
                final int displayChannel = getChannelIndex(mChannelInfoList, integer) % mEachPageChannelNum;
                restoreCheckedChannelFrameColor(displayChannel);
            }
        }
    }

    private void addMarkIconToMap(final RMGPSData gpsData) {
        // Nothing is drawn until GPS data with a point and the map helper both exist. onMyMapReady
        // and receiverGps retry with the stored data.
        if (gpsData == null || gpsData.mRMGPSPoint == null || mBaseInfoMap == null) {
            return;
        }
        LogUtils.INSTANCE.d(TAG, gpsData.toString());
        final RMGPSPoint point = mMapDealUtils.transBdGps(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
        final LineState state = LineState.ONLINE;
        // The icon is labelled with this device's name, not the name carried in the GPS data.
        gpsData.mVehicleName = mDeviceName;
        StringUtil.INSTANCE.isNotEmpty(gpsData.mVehicleID);
        final View bitView = MapUtils.getBitMap(mVideoActivity, gpsData.mVehicleName, gpsData.course, false, gpsData.isHasAlarm, state);
        if (bitView == null) {
            LogUtils.INSTANCE.d(TAG, "bitView created null ");
            return;
        }
        // The passed object is changed in place. Callers pass mRmgpsData, so the stored data
        // afterwards holds the converted coordinates that the info window shows.
        gpsData.mRMGPSPoint = new RMGPSPoint(point.latitude, point.longitude);
        mBaseInfoMap.addMarkIconToMap(bitView, gpsData, true);
        mRmMapView.setOnMapStatusChangeListener(this);
        updateDetailPwn(gpsData);

        // The map is recentred on the vehicle while keeping the current zoom level.
        mBaseInfoMap.setMapCenter(point.latitude, point.longitude, mBaseInfoMap.getMapZoomLevel());
    }

    private void updateDetailPwn(final RMGPSData rmgpsData) {
        if (mMapDetailWindow == null) {
            return;
        }
        // Both the detail view and the info window are refreshed from the same data.
        mMapDetailWindow.updateMapDetailView(rmgpsData);
        mMapDetailWindow.updateInfoWindow(rmgpsData);
    }

    public void setMute(final boolean isMute) {
        mIsMute = isMute;
        // Muting closes voice on every channel. Unmuting opens voice only for the focus channel.
        if (isMute) {
            mPreviewBiz.closeVoice();
        } else {
            mPreviewBiz.openVoice(mFocusChannel);
        }
    }

    public void closeAllVideoTask(final boolean isShowActivity) {
        // With isShowActivity false a loader is shown and later dismissed. With true, completion
        // is reported by posting CloseAllVideoCompleted instead.
        if (!isShowActivity) showLoad();
        mPreviewBiz.closeVoice();
        mChannelList.clear();
        // With no visible channels the counter can never equal zero after an increment, so
        // completion is posted here up front.
        if (0 == mRealShowChannelCount && isShowActivity) {
            EventBus.getDefault().post(new MsgEvent.CloseAllVideoCompleted());
        }
        LogUtils.INSTANCE.d(TAG, "closeAllVideoTask start");
        final Set<Integer> integers = VideoUtils.getInstance().getVideoStatusMap().keySet();
        for (final Integer integer : integers) {
            // Each key gets its own io task. Only channels with a true open tag are closed and
            // recorded. Others return 0 but are still counted.
            Observable.fromCallable(() -> {
                        // 关闭通道
                        if (isOpenStreamTags.get(integer) != null && isOpenStreamTags.get(integer)) {
                            mChannelList.add(integer);
                            return mPreviewBiz.closeStream(integer);
                        }
                        return 0;
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer1 -> closeAllVideoStatus(isShowActivity, integer));
        }
    }

    private void closeAllVideoStatus(final boolean isShowActivity, final int integer) {
        // Every processed channel is marked closed, including ones that were never open.
        isOpenStreamTags.put(integer, false);
        mDealChannelCounts++;
        if (mDealChannelCounts != mRealShowChannelCount) {
            return;
        }
        LogUtils.INSTANCE.d(TAG, "closeAllVideo completed...");
        // Logs a stop entry for the channels that were actually closed, then resets the counter
        // for the next batch.
        powerUtils.uploadVideoLog(false, mChannelList, mDeviceId);
        mDealChannelCounts = 0;
        if (isShowActivity) {
            EventBus.getDefault().post(new MsgEvent.CloseAllVideoCompleted());
        } else {
            dismissLoad();
        }
        LogUtils.INSTANCE.d(TAG, "closeAllVideoTask end");
    }

    @Override
    public void onMyMapReady() {
        super.onMyMapReady();
        // Draws the marker from the last stored GPS data once the map can accept it.
        addMarkIconToMap(mRmgpsData);
    }

    @Override
    public void netstreamCallback(final STNetDevMsgType msgType, final byte[] bytes, final int i, final int i1) {
        // 收到流消息时刷新视频状态
        EventBus.getDefault().post(new MsgEvent.UpdateVideoStatus());

        // The whole buffer is decoded as UTF-8 JSON text.
        final String json = new String(bytes, 0, bytes.length, StandardCharsets.UTF_8);
        try {
            // JSONException covers invalid JSON here. JsonParseException comes from Gson in
            // changeVideoSize. Both are logged and sent to crash reporting.
            final JSONObject object = new JSONObject(json);
            LogUtils.INSTANCE.d(TAG, "netstreamCallback json = " + json);
            // 解析视频播放的比例数据
            if (!object.has("PARAM")) {
                return;
            }

            final String param = object.getString("PARAM");
            changeVideoSize(param);
        } catch (final JSONException | JsonParseException e) {
            LogUtils.INSTANCE.e(TAG, "netstreamCallback err = " + e.getMessage());
            CrashReport.postCatchedException(e);
        }
    }

    private void changeVideoSize(final String param) {
        // The PARAM string is parsed as a BackVideo carrying the channel and its frame size.
        final BackVideo backVideo = mGson.fromJson(param, BackVideo.class);
        // A zero width or height is skipped, which keeps the ratio from becoming infinite or NaN.
        if (backVideo == null || backVideo.width == 0 || backVideo.height == 0) {
            return;
        }
        // Example: 1280 x 720 gives a ratio of about 1.778.
        final float ratio = (backVideo.width * 1.0F) / (backVideo.height * 1.0F);
        final int currentPosition = getChannelIndex(mChannelInfoList, backVideo.channel);
        // The ratio is cached by list position, not channel number, and is kept even when it is
        // not applied now.
        mVideoSizeMapOfChannel.put(currentPosition, ratio);

        final int nowScreenRatio = SharedPreferencesUtil.getInstance().getVideoScale();
        // The ratio is applied to the view only when the saved video scale setting equals 3.
        if (nowScreenRatio != 3) {
            return;
        }
        setMyChangeVideoSizeOfChannel(currentPosition, ratio);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭子线程
        dispose(singleVideoPlayTaskDisposable);
        dispose(onVideoFrameChangedListenerDisposable);
        dispose(setFocusChannelDisposable);
        dispose(groupVideoPlayDisposable);
        // GPS data is saved globally, and the vehicle's marker removed, only when the data carries
        // a non-empty vehicle ID.
        if (mRmgpsData != null && StringUtil.INSTANCE.isNotEmpty(mRmgpsData.mVehicleID)) {
            GlobalDataUtils.getInstance().setRmgpsData(mRmgpsData);
            if (mBaseInfoMap != null) {
                mBaseInfoMap.removeVehicleFromMap(mRmgpsData.mVehicleID);
            }
        }
    }

    public void recycle() {
        // Separate from onDestroy and run only when a caller invokes it. It destroys the map view,
        // recycles the shared preview object and clears the globally saved GPS data, including
        // anything onDestroy stored.
        if (mRmMapView != null) {
            mRmMapView.onDestroy();
        }

        mPreviewBiz.recycle();
        GlobalDataUtils.getInstance().setRmgpsData(null);
    }
}
