/*
 * Base screen for video playback pages: it holds shared channel, playback and layout state, writes
 * that state into the instance bundle, and offers helpers for paging, page dots, channel-panel
 * animation and channel bit masks. onCreate keeps the screen on and registers with EventBus, so
 * the two main-thread subscribers show or hide the progress view when video dialog events arrive.
 * doBusiness builds the aspect-ratio popup with this activity as its listener and records the
 * current orientation. Channel visibility and selection are read bit by bit from two long masks,
 * one bit per channel index.
 */
package com.symetia.ceibaii.video.base;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseActivity;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.utils.PermissionsChecker;
import com.symetia.ceibaii.utils.ScreenUtil;
import com.symetia.ceibaii.view.AspectRadioPopWnd;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmsurface.VideoSurfaceView;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both listener callbacks have empty bodies here, so a surface tap or an aspect-ratio pick does
 * nothing unless a subclass overrides them.
 */
public class VideoActivity extends BaseActivity implements VideoSurfaceView.OnMyVideoSingleTapListener,
        AspectRadioPopWnd.OnAspectRadioClickListener {

    private static final String TAG = VideoActivity.class.getSimpleName();

    protected AspectRadioPopWnd mAspectRadioPopWnd;

    protected int mVideoChannelsHsvWidth;

    /**
     * 不可见通道的位标记
     */
    protected long mVisibleChannelBits;

    /**
     * 上一个播放界面传递来的需要发起请求的视频通道
     */
    protected long mSelectedChannelBits = 1;
    /**
     * 通道图标
     */

    protected CheckBox[] mChannelCbs;
    /**
     * 通道名称
     */
    protected TextView[] mChannelTvs;

    /**
     * 关闭通道图标
     */
    protected RelativeLayout[] mChannelRlyts;

    /**
     * 通道数目
     */
    protected int mChannelCount = 4;

    /**
     * 当前页面通道数目
     */
    protected int mPageChannelNum = DEFAULT_CHANNEL_BY_PAGE;

    /**
     * 回放时显示时间
     */
    public int mCurrentSeconds;

    /**
     * 回放时的初始当前倍速
     */
    protected int mCurrentSpeed = 1;
    /**
     * 全部暂停或播放
     */
    protected boolean isPause = false;

    /**
     * 焦点所在行号
     */
    protected int focusChannel = 0;

    /**
     * 通道的名称，车牌号，正常/异常
     */
    protected Map<Integer, ChannelInfo> mVideoStatusMap = new LinkedHashMap<>();

    /**
     * 权限检查类
     */
    protected PermissionsChecker mPermissionsChecker = getPermissionsChecker();

    /**
     * 是否放大地图
     */
    protected boolean enlargeMap = false;
    /**
     * 采用轨迹回放时GPS点
     */
    protected List<RMGPSPoint> rmgpsPointList;
    /**
     * 是否需要轨迹回放的Tip
     */
    protected boolean needPlayBackTips = true;

    protected enum ScreenState {
        AUTO_CLOSE,// 通道自动关闭
        PORTRAIT,// 竖屏
        LANDSCAPE,// 横屏
        ALL// 手动关闭通道
    }

    protected boolean openStreamTag;

    public void setOpenStreamTag(boolean openStreamTag) {
        this.openStreamTag = openStreamTag;
    }

    protected ConnectedCarInfoEntity mConnectedCarInfoEntity;

    /**
     * 每行高度
     */
    protected int surfacePortraitHeight;

    /**
     * 通过文件列表获取到的FileId
     */
    protected List<String> mFileIdList = new CopyOnWriteArrayList<>();

    public void setEnlargeMap(boolean enlargeMap) {
        this.enlargeMap = enlargeMap;
    }

    public boolean isEnlargeMap() {
        return enlargeMap;
    }

    /**
     * Starts as PORTRAIT and is recomputed in doBusiness; within this class only PORTRAIT and
     * LANDSCAPE are ever assigned, by setScreenState.
     */
    protected ScreenState screenState = ScreenState.PORTRAIT;

    /**
     * 保存播放视频的一些状态
     */
    protected static final String CURRENT_SECONDS = "CURRENT_SECONDS";
    protected static final String CURRENT_SPEED = "CURRENT_SPEED";
    protected static final String IS_PAUSE = "IS_PAUSE";
    protected static final String PAGE_CHANNEL_NUM = "PAGE_CHANNEL_NUM";
    protected static final String VIDEO_STATUS_MAP = "VIDEO_STATUS_MAP";
    protected static final String FOCUS_CHANNEL = "FOCUS_CHANNEL";
    protected static final String GPSPOINT_LIST = "gpsPointList";
    protected final static String VIDEOFRAMETYPE = "mVideoFrameType";

    protected static final String ENLARGE_MAP = "isEnlargeMap";
    protected final static String NEED_PLAYBACK_TIP = "NEED_PLAYBACK_TIP";

    /**
     * 视频显示类型
     */
    protected VideoFrameType mVideoFrameType = VideoFrameType.GROUP;

    /**
     * 默认通道数
     */
    protected static final int DEFAULT_CHANNEL_BY_PAGE = 4;
    /**
     * 地图模式通道数
     */
    protected static final int CHANNEL_NUM_BY_MAP = 3;

    /**
     * The status map and the GPS list are cast to Serializable, so the objects held must implement
     * it at runtime or the cast throws; LinkedHashMap does. The connected-car entity goes under a
     * literal key rather than a constant.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing right after super discards whatever the superclass stored, so the bundle ends
        // up holding only the keys written below.
        outState.clear();
        outState.putInt(CURRENT_SECONDS, mCurrentSeconds);
        outState.putInt(CURRENT_SPEED, mCurrentSpeed);
        outState.putBoolean(IS_PAUSE, isPause);
        outState.putInt(PAGE_CHANNEL_NUM, mPageChannelNum);
        outState.putSerializable(VIDEO_STATUS_MAP, (Serializable) mVideoStatusMap);
        outState.putSerializable("ConnectedCarInfoEntity", mConnectedCarInfoEntity);
        outState.putInt(FOCUS_CHANNEL, focusChannel);
        // The GPS list is written only when it has points, so a null or empty list leaves
        // GPSPOINT_LIST absent from the bundle.
        if (rmgpsPointList != null && !rmgpsPointList.isEmpty()) {
            outState.putSerializable(GPSPOINT_LIST, (Serializable) rmgpsPointList);
        }
        outState.putSerializable(VIDEOFRAMETYPE, mVideoFrameType);
        outState.putBoolean(ENLARGE_MAP, enlargeMap);
        outState.putBoolean(NEED_PLAYBACK_TIP, needPlayBackTips);
    }

    public boolean isNeedPlayBackTips() {
        return needPlayBackTips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepScreenOn();
        registerEventBus();
    }

    @Override
    public int bindLayout() {
        return 0;
    }

    @Override
    public void initViews() {
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the UI thread, so the progress view is changed
     * from the UI thread whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFragmentProgressBarDialog(MsgEvent.ShowVideoDialog showVideoDialog) {
        showProgressView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissFragmentProgressBarDialog(MsgEvent.HideVideoDialog hideVideoDialog) {
        hideProgressView();
    }

    protected void showAspectRadioPopWnd(View anchor) {
        if (mAspectRadioPopWnd != null) {
            mAspectRadioPopWnd.showPopupWindow(anchor);
        }
    }

    /**
     * 得到页数
     */
    protected int getPageNum(int mChannelCount, VideoFrameType mVideoFrameType) {
        // The parameters shadow the fields of the same names, but the page size still comes from
        // the field. In GROUP mode 6 channels at 4 per page give 1.5, rounded up to 2 pages; any
        // other frame type gives one page per channel. mPageChannelNum must be positive for a
        // sensible result.
        int pageNum = 1;
        if (mVideoFrameType == VideoFrameType.GROUP) {
            float f = 1.0f * mChannelCount / mPageChannelNum;
            pageNum = (int) Math.ceil(f);
        } else {
            pageNum = mChannelCount;
        }
        return pageNum;
    }

    /**
     * 为RadioGroup添加圆点
     */
    protected void addDotViews(RadioGroup radioGroup, int count) {
        // Existing dots are removed first, so calling again with a new count rebuilds the row
        // rather than appending to it.
        radioGroup.removeAllViews();
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setBackgroundResource(R.drawable.btn_channel_selector);
            // 隐藏单选按钮
            radioButton.setButtonDrawable(ContextCompat.getDrawable(mCeibaiiApp, R.color.transparent));
            // density is cast to int before the multiply, so a density of 2.75 gives 2 * 15 = 30
            // px, and each dot is a square of that size.
            int size = (int) getResources().getDisplayMetrics().density * 15;
            radioGroup.addView(radioButton, size, size);
        }
    }

    /**
     * Visibility is applied when the animation starts; for the whole run the panel is not
     * clickable and the open-channel control is disabled, and both are restored in onAnimationEnd.
     */
    protected void setAnimation(Animation animation, int visibility, View videoChannelView, View openChannelView) {
        videoChannelView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                videoChannelView.setVisibility(visibility);
                videoChannelView.setClickable(false);
                openChannelView.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoChannelView.setClickable(true);
                openChannelView.setEnabled(true);
                animation.cancel();
            }
        });
    }

    public boolean isPause() {
        return isPause;
    }

    /**
     * Returns the live copy-on-write list, so a caller's additions show up here, and each
     * iteration works on a snapshot.
     */
    public List<String> getFileIdList() {
        return mFileIdList;
    }

    @Override
    public void onMyVideoSingleTap(int position) {
    }

    @Override
    public void doBusiness() {
        // Until this runs mAspectRadioPopWnd is null, and showAspectRadioPopWnd does nothing.
        mAspectRadioPopWnd = new AspectRadioPopWnd(this);
        mAspectRadioPopWnd.setOnAspectRadioClickListener(this);
        setScreenState();
    }

    @Override
    public void onAspectRadioClick(int position) {
    }

    /**
     * 设置屏幕横竖屏的状态
     */
    protected void setScreenState() {
        screenState = ScreenUtil.INSTANCE.isPortrait(this) ? ScreenState.PORTRAIT : ScreenState.LANDSCAPE;
    }

    /**
     * 是否是不可见的
     *
     * @param index index
     * @return true 不可见    false 可见
     */
    protected boolean isInVisible(int index) {
        // A set bit means visible. With mVisibleChannelBits = 0b101, index 2 gives (5 >> 2) & 1 =
        // 1, so false. The default mask 0 reports every channel as invisible. Java masks a long
        // shift distance to six bits, so index 64 reads bit 0 again.
        return ((mVisibleChannelBits >> index) & 1L) == 0;
    }

    /**
     * 是否是选中显示
     *
     * @param index index
     * @return true 选中    false 不选中  也就是不会获取数据
     */
    protected boolean isSelected(int index) {
        // The default mask 1 selects only channel 0. Index 3 against 0b1000 gives 1, so true.
        return ((mSelectedChannelBits >> index) & 1L) != 0;
    }
}
