/*
 * Abstract activity that lays out a paged set of video surfaces (rmSurfaceList) beside an embedded
 * map and rebinds those surfaces to channel numbers as the user swipes or double-taps.
 * currentVisibleChannelList gives the channels in display order. In GROUP mode each page shows up
 * to mPageChannelNum of them, and in SINGLE mode each page is one channel, with currentPage and
 * mVideoFrameType shared by every layout method. setMaxPage must run after the channel list
 * changes, because paging reads its cached length. addMapManager must run before doBusiness and
 * the lifecycle callbacks, which forward to mRmMapView.
 */
package com.symetia.ceibaii.video.base;

import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseActivity;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.listener.OnSlideListener;
import com.symetia.ceibaii.map.MapManager;
import com.symetia.ceibaii.network.PowerUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.PermissionsChecker;
import com.symetia.ceibaii.utils.ScreenUtil;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.ceibaii.view.AspectRadioPopWnd;
import com.symetia.ceibaii.view.MapDetailWindow;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.api.OnMyMarkerClickListener;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.api.TrackInfoMap;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.utils.DensityUtil;
import com.symetia.rmsurface.OnMySurfaceHolderCallback;
import com.symetia.rmsurface.RmSurfaceView;
import com.symetia.rmsurface.VideoSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The surface list, channel lists, dot group, map frame and channel views are never filled or
 * assigned here, so the subclass must set them up before these methods touch them.
 */
public abstract class BaseVideoActivity extends BaseActivity implements AspectRadioPopWnd.OnAspectRadioClickListener,
        VideoSurfaceView.OnMyVideoSingleTapListener,
        PermissionsChecker.PermissionCheckListener,
        VideoSurfaceView.OnVideoFrameDoubleTapListener,
        OnMySurfaceHolderCallback, OnSlideListener, View.OnTouchListener, RmMapView.OnMyMapDoubleClickListener,
        RmMapView.OnMyMapTouchListener, RmMapView.OnMapStatusChangeListener, OnMyMarkerClickListener,
        RmMapView.OnMyMapReadyListener {
    private static final String TAG = BaseVideoActivity.class.getSimpleName();

    /**
     * Marks "no channel": focus and double-tap handlers ignore it, and unbound surfaces get their
     * channel set to -1.
     */
    public static final int DEFAULT_CHANNEL = -1;
    /**
     * Surfaces per page in GROUP mode; mPageChannelNum starts here and every page and slot
     * calculation divides by it.
     */
    protected static final int DEFAULT_CHANNEL_BY_PAGE = 4;
    protected static final int CHANNEL_NUM_BY_MAP = 3;
    /**
     * Surface slot kept INVISIBLE whenever the map is selected, so only the other slots carry
     * video then.
     */
    protected static final int LAST_CHANNEL_INDEX = 3;

    protected static final String VIDEO_STATUS_MAP = "VIDEO_STATUS_MAP";

    protected RmMapView mRmMapView;
    protected AbstractBaseInfoMap mBaseInfoMap;
    protected TrackInfoMap mTrackInfoMap;
    protected FrameLayout mapFrameLayout;
    protected RadioGroup dotsRg;

    protected boolean isSelectedMap;

    protected AspectRadioPopWnd mAspectRadioPopWnd;

    protected int mVideoChannelsHsvWidth;

    /**
     * Bit n set means channel n is selected; the start value selects channel 0 only. For example,
     * 0b101 selects channels 0 and 2.
     */
    protected long mSelectedChannelBit = 1;
    /**
     * Same bit layout as the selected mask, starting with no channel visible.
     */
    protected long mVisibleChannelBit;
    protected int mChannelCount = 4;
    protected int mPageChannelNum = DEFAULT_CHANNEL_BY_PAGE;
    protected Map<Integer, ChannelInfo> mVideoStatusMap = new LinkedHashMap<>();
    protected final Gson mGson = new Gson();
    protected RelativeLayout[] mChannelRlyts;

    protected final List<RmSurfaceView> rmSurfaceList = new ArrayList<>();
    protected String devName;
    /**
     * Number of surfaces actually filled on the current page, set by setRealShowChannelCount. For
     * example, with 6 channels and 4 per page, page 1 gives 2.
     */
    protected int mRealShowChannelCount = 4;
    /**
     * Zero-based index of the last GROUP page, computed by setMaxPage.
     */
    protected int maxPage = 0;
    /**
     * Cached size of currentVisibleChannelList, refreshed only in setMaxPage; page counts and
     * swipe bounds use the last cached value.
     */
    protected int currentVisibleChannelListLen = 0;
    /**
     * Zero-based channel numbers; a channel's position in this list, not its number, decides its
     * page and surface slot.
     */
    protected final List<Integer> currentVisibleChannelList = new ArrayList<>();
    protected ConnectedCarInfoEntity mConnectedCarInfoEntity;
    protected int mFocusChannel = DEFAULT_CHANNEL;

    protected CheckBox[] mChannelCbs;
    protected TextView[] mChannelTvs;

    protected int mCurrentVideoScale = SharedPreferencesUtil.getInstance().getVideoScale();
    /**
     * Aspect strings keyed by channel number, read only in ratio mode 3.
     */
    protected final Map<Integer, String> mVideoOriginScaleMap = new HashMap<>();

    /**
     * In GROUP mode this is a page index; in SINGLE mode it is a position in
     * currentVisibleChannelList.
     */
    protected int currentPage = 0;

    protected VideoFrameType mVideoFrameType = VideoFrameType.GROUP;

    protected int mCountChannels = 0;

    protected boolean isEnlargeMap = false;

    /**
     * Width tolerance used to decide whether the map spans the screen, set when the map helpers
     * are initialised.
     */
    private float mapBothSidesMargin = 0;

    @Override
    public void doBusiness() {
        // The width is cached first because the map double-click and marker-click handlers compare
        // the map width against it.
        getScreenWidth();
        // mRmMapView must already exist from addMapManager, or this call fails.
        mRmMapView.onCreate(baseSavedInstanceState);
    }

    protected void getScreenWidth() {
        mScreenWidth = ScreenUtil.INSTANCE.getScreenWidth(this);
    }

    protected void showAspectRadioPopWnd(View view) {
        if (mAspectRadioPopWnd == null) {
            mAspectRadioPopWnd = new AspectRadioPopWnd(this);
            mAspectRadioPopWnd.setOnAspectRadioClickListener(this);
        }
        mAspectRadioPopWnd.showPopupWindow(view);
    }

    /**
     * 此通道是否可见
     *
     * @param channel 通道
     * @return 是否可见
     */
    protected boolean isVisible(int channel) {
        // Shifts the wanted bit down to position 0. With mask 0b0100, channel 2 gives 1 (visible)
        // and channel 1 gives 0. Java masks a long shift distance to six bits, so channel 64 reads
        // the same bit as channel 0.
        return ((mVisibleChannelBit >> channel) & 1) != 0;
    }

    /**
     * 此通道是否被选中
     *
     * @param channel 通道索引
     * @return 该通道视频是否被选中
     */
    protected boolean isSelected(int channel) {
        // Same bit test as isVisible, but against the selected mask.
        return ((mSelectedChannelBit >> channel) & 1) != 0;
    }

    protected int getPageNum() {
        if (mVideoFrameType == VideoFrameType.GROUP) {
            // Rounds up so a partial page still counts. For example, 6 channels at 4 per page
            // gives ceil(1.5) = 2 pages. SINGLE mode gives one page per channel.
            return (int) Math.ceil(currentVisibleChannelListLen * 1.0f / mPageChannelNum);
        } else {
            return currentVisibleChannelListLen;
        }
    }


    protected void addDotViews(RadioGroup radioGroup, int pageNum) {
        // Clearing first keeps repeated calls from stacking extra dots.
        radioGroup.removeAllViews();
        for (int i = 0; i < pageNum; ++i) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setBackgroundResource(R.drawable.btn_channel_selector);
            //button 样式
            radioButton.setButtonDrawable(
                    ContextCompat.getDrawable(mCeibaiiApp, R.color.transparent));
            // The density is truncated before multiplying, so a density of 2.75 gives 2 × 15 = 30
            // px per dot.
            int size = (int) getResources().getDisplayMetrics().density * 15;
            radioGroup.addView(radioButton, size, size);
        }
        // If currentPage has no matching dot, nothing is checked.
        checkedNavigatePoint();
    }

    protected void setAnimation(Animation animation, int visibility, View
            videoChannelView, View openChannelView) {
        videoChannelView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility changes when the animation starts, and both views stay unclickable
                // until it ends, so taps during the animation do nothing.
                videoChannelView.setVisibility(visibility);
                videoChannelView.setClickable(false);
                openChannelView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoChannelView.setClickable(true);
                openChannelView.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LogUtils.INSTANCE.d(TAG, "onAnimationRepeat");
            }
        });
    }

    /**
     * Runs on the main thread so the progress view can be touched from any posting thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFragmentProgressBarDialog(MsgEvent.ShowVideoDialog showVideoDialog) {
        showProgressView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissFragmentProgressBarDialog(MsgEvent.HideVideoDialog hideVideoDialog) {
        hideProgressView();
    }

    protected void addMapManager() {
        // The map view is created only here, and later map setup and the lifecycle forwarding
        // depend on it.
        mRmMapView = new MapManager().getRmMapView(this);
        //如果没上层控件的话，一定要设置地图大小，否则会没显示！
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mRmMapView.setLayoutParams(params);
    }

    /**
     * Single entry point that keeps the map's presence in mapFrameLayout in line with
     * isSelectedMap.
     */
    protected void updateMapView() {
        if (isSelectedMap) {
            addMapView();
        } else {
            removeMapView();
        }
    }

    private void removeMapView() {
        // The child count is the only check: one child means the map is attached, zero means it is
        // absent.
        if (mapFrameLayout.getChildCount() == 1) {
            mapFrameLayout.removeView(mRmMapView);
        }
    }

    private void addMapView() {
        // Needed because the video double-tap handler calls this without checking whether the map
        // is selected.
        if (!isSelectedMap) {
            return;
        }
        // Android throws if a view that already has a parent is added again, so the map is added
        // only to an empty frame.
        if (mapFrameLayout.getChildCount() == 0) {
            mapFrameLayout.addView(mRmMapView);
        }
    }

    /**
     * 隐藏所有视频SurfaceViewLayout
     */
    protected void hideAllVideoSurfaceLayoutList() {
        // GONE also frees layout space, unlike the INVISIBLE used by the other layout methods.
        for (int i = 0; i < this.rmSurfaceList.size(); i++) {
            this.rmSurfaceList.get(i).setVisibility(View.GONE);
        }
    }


    protected void switchMapMultiScreen() {
        for (int i = 0; i < this.rmSurfaceList.size(); i++) {
            if (isSelectedMap && i == LAST_CHANNEL_INDEX) {
                this.rmSurfaceList.get(i).setVisibility(View.INVISIBLE);
                continue;
            }
            // Only visibility changes here; channels are not rebound and currentPage is ignored.
            // Without the map, slots past the list keep their current visibility.
            if (currentVisibleChannelList.size() <= i) {
                if (isSelectedMap) {
                    this.rmSurfaceList.get(i).setVisibility(View.INVISIBLE);
                }
            } else {
                this.rmSurfaceList.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    protected void switchMultiScreen() {
        for (int i = 0; i < this.rmSurfaceList.size(); i++) {
            if (isSelectedMap && i == LAST_CHANNEL_INDEX) {
                this.rmSurfaceList.get(i).setVisibility(View.INVISIBLE);
            } else {
                RmSurfaceView rmSurfaceView = rmSurfaceList.get(i);
                // Each slot is reset first, so a slot with no channel ends up hidden with empty
                // labels and channel -1.
                rmSurfaceView.getVideoSurfaceView().setChannel(-1);
                rmSurfaceView.setVisibility(View.INVISIBLE);
                rmSurfaceView.setChannelTextView("");
                rmSurfaceView.setNameTextView("");
                // Slot index plus page offset. For example, page 1, 4 per page, slot 2 gives list
                // position 6.
                int channelIndex = currentPage * mPageChannelNum + i;
                if (currentVisibleChannelList.size() > channelIndex) {
                    rmSurfaceView.setNameTextView(devName);
                    int textChannel = currentVisibleChannelList.get(channelIndex);
                    // Labels are one-based, so channel 0 shows as "1".
                    rmSurfaceView.setChannelTextView(String.valueOf(textChannel + 1));
                    rmSurfaceView.getVideoSurfaceView().setChannel(textChannel);
                    rmSurfaceView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 切换为单画面播放状态
     *
     * @param currentPage 当前索引
     */
    protected void switchSingleScreen(int currentPage) {
        hideAllVideoSurfaceLayoutList();
        //防止surfaceView为空指针
        int focusPage = currentPage % mPageChannelNum;
        // Java's % keeps the dividend's sign. A position of -1 (channel not in the list) gives -1
        // % 4 = -1, which is reset to slot 0; position 5 gives slot 1.
        if (focusPage == -1) {
            focusPage = 0;
        }
        this.rmSurfaceList.get(focusPage).setVisibility(View.VISIBLE);
    }

    /**
     * 根据画面比例模式设置视频画面大小
     *
     * @param index 画面比例模式
     */
    protected void setAllSurfaceViewSize(int index) {
        // Applies to every surface, hidden ones included, so a later layout switch already has the
        // right ratio.
        for (RmSurfaceView rmSurfaceView : rmSurfaceList) {
            setSurfaceViewSize(rmSurfaceView, index);
        }
    }

    /**
     * 设置为全屏模式展示画面通道
     *
     * @param channelsIndex 通道索引
     */
    protected void setCurrentVideoSurfaceViewLayout2Single(int channelsIndex) {
        // Uses the same modulo as switchSingleScreen, so the channel lands in the slot that method
        // made visible. For example, position 5 at 4 per page uses slot 1.
        int focusIndex = channelsIndex % mPageChannelNum;
        RmSurfaceView surfaceView = this.rmSurfaceList.get(focusIndex);
        if (surfaceView == null) {
            return;
        }
        // channelsIndex must be a valid position in the list, or get throws.
        int textChannel = currentVisibleChannelList.get(channelsIndex);
        surfaceView.setChannelTextView(String.valueOf(textChannel + 1));
        surfaceView.setNameTextView(devName);
        surfaceView.getVideoSurfaceView().setChannel(textChannel);
        surfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置为多屏模式展示画面通道
     *
     * @param page 当前所在滑动页
     */
    protected void setCurrentVideoSurfaceViewLayout2Multi(int page) {
        setRealShowChannelCount(page);
        for (int i = 0; i < rmSurfaceList.size(); i++) {
            RmSurfaceView rmSurfaceView = rmSurfaceList.get(i);
            rmSurfaceView.getVideoSurfaceView().setChannel(-1);
            rmSurfaceView.setChannelTextView("");
            rmSurfaceView.setNameTextView("");
            rmSurfaceView.setVisibility(View.INVISIBLE);
            // For example, page 1 at 4 per page maps slots 0–3 to positions 4–7; positions past
            // the list end leave the slot hidden.
            int channelIndex = mPageChannelNum * page + i;
            boolean isVisible = currentVisibleChannelList.size() > channelIndex &&
                    channelIndex < mPageChannelNum * (page + 1);
            if (isVisible) {
                rmSurfaceView.setNameTextView(devName);
                int textChannel = currentVisibleChannelList.get(channelIndex);
                rmSurfaceView.setChannelTextView(String.valueOf(textChannel + 1));
                rmSurfaceView.getVideoSurfaceView().setChannel(textChannel);
                rmSurfaceView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setRealShowChannelCount(int page) {
        // Only the page equal to len / pageNum can be partial. With 6 channels at 4 per page, page
        // 1 gets 6 % 4 = 2. With 8 channels the remainder is 0, so that page counts as a full 4.
        boolean isOnePage = page == currentVisibleChannelListLen / mPageChannelNum;
        if (isOnePage) {
            int moreChannelCount = currentVisibleChannelListLen % mPageChannelNum;
            mRealShowChannelCount = moreChannelCount == 0 ? mPageChannelNum : moreChannelCount;
        } else {
            mRealShowChannelCount = mPageChannelNum;
        }
    }

    protected void restoreAllChannelFrameColor() {
        for (RmSurfaceView rmSurfaceView : rmSurfaceList) {
            // Every frame is reset so that only one highlighted slot remains after
            // setCheckedChannelFrameColor.
            rmSurfaceView.restoreCheckedChannelFrameColor(R.drawable.channel_default_bg);
        }
    }

    protected void setFocusChannel(int channel) {
        if (channel == DEFAULT_CHANNEL) {
            return;
        }
        setCheckedChannelFrameColor(channel);
    }

    /**
     * 焦点通道和选中通道不是同一个属性
     */
    protected void setCheckedChannelFrameColor(int channel) {
        restoreAllChannelFrameColor();
        try {
            // Turns the channel's list position into its slot on the page. For example, position 5
            // gives slot 1. A missing channel gives -1 % 4 = -1, get(-1) throws, and the catch
            // falls back to slot 0.
            int checkedChannel = currentVisibleChannelList.indexOf(channel) % mPageChannelNum;
            rmSurfaceList.get(checkedChannel).setCheckedChannelFrameColor
                    (mVideoFrameType == VideoFrameType.GROUP
                            ? R.drawable.channel_selected_bg
                            : R.drawable.channel_transparent_bg);
        } catch (Exception e) {
            rmSurfaceList.get(0).setCheckedChannelFrameColor
                    (R.drawable.channel_transparent_bg);
        }
    }

    /**
     * 设置画面比例大小
     *
     * @param ratioIndex 画面比例模式
     */
    private void setSurfaceViewSize(RmSurfaceView rmSurfaceView, int ratioIndex) {
        // Ratio modes: 0 is 4:3, 1 is 16:9, 3 uses the channel's stored ratio, and any other
        // value, 2 included, passes an empty string.
        switch (ratioIndex) {
            case 0://4:3
                rmSurfaceView.setSurfaceDimensionRatio("4:3");
                break;
            case 1://16:9
                rmSurfaceView.setSurfaceDimensionRatio("16:9");
                break;
            case 3://视频原尺寸
                int channel = rmSurfaceView.getVideoSurfaceView().getChannel();
                String videoOriginScale = mVideoOriginScaleMap.get(channel);
                // A channel of -1 means the slot is unbound, so it gets the empty ratio even if
                // the map has an entry.
                if (-1 != channel && videoOriginScale != null) {
                    rmSurfaceView.setSurfaceDimensionRatio(videoOriginScale);
                } else {
                    rmSurfaceView.setSurfaceDimensionRatio("");
                }
                break;

            default:
                rmSurfaceView.setSurfaceDimensionRatio("");
                break;
        }
    }

    protected void setMaxPage() {
        // Refreshes the cached length, then finds the last zero-based page. For example, 6
        // channels gives 6 / 4 = 1; 8 channels gives 2 minus 1 = 1; an empty list gives -1.
        currentVisibleChannelListLen = currentVisibleChannelList.size();
        maxPage = currentVisibleChannelListLen / mPageChannelNum;
        if (currentVisibleChannelListLen % mPageChannelNum == 0) {
            maxPage -= 1;
        }
    }

    /**
     * 视频界面左右滑
     *
     * @param isLeftSlide 是否需要左滑
     */
    @Override
    public void onSlideListener(boolean isLeftSlide) {
        boolean isLastPage;
        if (isLeftSlide) {
            // && binds tighter than ||, so each bound is checked only in its own mode: maxPage in
            // GROUP mode and the last list position in SINGLE mode.
            isLastPage = mVideoFrameType == VideoFrameType.GROUP && currentPage == maxPage ||
                    mVideoFrameType == VideoFrameType.SINGLE && currentPage == currentVisibleChannelListLen - 1;
            if (isLastPage) {
                return;
            }
            currentPage++;
        } else {
            if (currentPage == 0) {
                return;
            }
            currentPage--;
        }
        // Every slot is hidden first, then the layout method below shows only the slots it binds.
        hideAllVideoSurfaceLayoutList();
        checkedNavigatePoint();
        int focusChannel;
        if (mVideoFrameType == VideoFrameType.GROUP) {
            // Focus goes to the first channel of the new page; page 1 at 4 per page reads list
            // position 4.
            focusChannel = currentVisibleChannelList.get(currentPage * mPageChannelNum);
            setFocusChannel(focusChannel);
            setCurrentVideoSurfaceViewLayout2Multi(currentPage);
        } else {
            // In SINGLE mode the page number is the list position itself.
            focusChannel = currentVisibleChannelList.get(currentPage);
            setFocusChannel(focusChannel);
            setCurrentVideoSurfaceViewLayout2Single(currentPage);
        }
    }

    private void checkedNavigatePoint() {
        // getChildAt returns null when there are fewer dots than currentPage needs, so the check
        // is skipped.
        if (dotsRg.getChildAt(currentPage) == null) {
            return;
        }
        ((RadioButton) dotsRg.getChildAt(currentPage)).setChecked(true);
    }

    @Override
    public void mySurfaceChanged(int channel, SurfaceHolder holder, int format, int width, int height) {
        LogUtils.INSTANCE.d(TAG, "mySurfaceChanged channel:" + channel);
    }

    @Override
    public void mySurfaceDestroyed(int channel, SurfaceHolder holder) {
        LogUtils.INSTANCE.d(TAG, "mySurfaceDestroyed channel:" + channel);
    }

    protected final PowerUtils powerUtils = new PowerUtils();

    protected void writeVideoLog(boolean isVideoPlay, List<Integer> channels) {
        // mConnectedCarInfoEntity must be set by the subclass before this runs.
        powerUtils.uploadVideoLog(isVideoPlay, channels, mConnectedCarInfoEntity.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each activity lifecycle step is forwarded to the map view after the superclass call.
        mRmMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRmMapView.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRmMapView.onDestroy();
    }

    protected MapDetailWindow mMapDetailWindow;

    protected int mScreenWidth;

    protected RMGPSData mCurrentRmgpsData;

    /**
     * 初始化地图
     */
    protected void initMap() {
        mRmMapView.setOnMyMarkerClickListener(this);
        mRmMapView.setOnDoubleListener(this);
        mRmMapView.setOnMapStatusChangeListener(this);
        mRmMapView.setOnMyMapTouchListener(this);


        // When the login version's map flag is true, the map helpers are fetched at once;
        // otherwise onMyMapReady fetches them once the map reports ready.
        if (VersionManager.INSTANCE.getLogin().showBaiduMap()) {
            initBaseInfoMap();
        } else {
            mRmMapView.setOnMapReadyListener(this);
        }
    }

    @Override
    public void onMyMapReady() {
        initBaseInfoMap();
    }

    private void initBaseInfoMap() {
        mBaseInfoMap = mRmMapView.getBaseInfoMapUtil();
        mBaseInfoMap.setMapDrawType(1);
        // Starts two levels below the maximum zoom.
        mBaseInfoMap.setMapZoomLevel(mBaseInfoMap.getMaxZoomLevel() - 2);
        mBaseInfoMap.showZoomControls(false);
        mTrackInfoMap = mRmMapView.getTrackInfoMapUtil();
        // Twice the converted channel padding, one per side; the double-click and marker handlers
        // use it as the tolerance when comparing the map width with the screen width.
        mapBothSidesMargin = DensityUtil.dip2px(this, getResources().getDimension(R.dimen.channel_padding)) * 2;
    }

    /**
     * 地图单击
     */
    @Override
    public void onMyMapTouch() {
    }

    /**
     * 地图双击
     */
    @Override
    public void onMyMapDoubleClick() {
        if (null != mMapDetailWindow && mMapDetailWindow.isShowing()) {
            mMapDetailWindow.hideInfoWindow();
        }
        // For example, with a screen 1080 px wide, a 40 px margin and a 1060 px map, the
        // difference of 20 px selects GROUP mode.
        boolean isGroup = Math.abs(mRmMapView.getWidth() - mScreenWidth) <= mapBothSidesMargin;
        updatePointStatus(isGroup);
        if (!ScreenUtil.INSTANCE.isPortrait(mCeibaiiApp)) {
            if (VersionManager.INSTANCE.getTab().resetLandBackIcon()) {
                eventBusPost(new MsgEvent.ResetLandBackIcon());
            }
        }
        mVideoFrameType = isGroup ? VideoFrameType.GROUP : VideoFrameType.SINGLE;
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            hideAllVideoSurfaceLayoutList();
            // The other slots become GONE, and slot 3 is set back to INVISIBLE so it keeps its
            // layout space.
            rmSurfaceList.get(3).setVisibility(View.INVISIBLE);
        } else {
            switchMapMultiScreen();
        }
    }

    private void updatePointStatus(boolean isVisible) {
        dotsRg.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        // A tap on an unbound surface does nothing.
        if (DEFAULT_CHANNEL == channel) {
            return;
        }
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            mVideoFrameType = VideoFrameType.GROUP;
            // Moving to GROUP mode opens the page that holds the channel. For example, position 5
            // at 4 per page opens page 1.
            currentPage = currentVisibleChannelList.indexOf(channel) / mPageChannelNum;
            addMapView();
            switchMultiScreen();
        } else {
            mVideoFrameType = VideoFrameType.SINGLE;
            // If the channel is not in the list, indexOf gives -1, which switchSingleScreen maps
            // to slot 0.
            currentPage = currentVisibleChannelList.indexOf(channel);
            removeMapView();
            switchSingleScreen(currentPage);
        }
        // The highlight is applied after the layout switch, so the slot index matches the new
        // page.
        setFocusChannel(channel);
    }

    @Override
    public void onMyMarkerClick(RMGPSData rmGPSData) {
        // Taps are ignored until the map helpers exist, since the detail window needs them.
        if (null == mBaseInfoMap) {
            return;
        }
        // Only a map whose width is within the margin of the screen width opens a detail window.
        if (Math.abs(mRmMapView.getWidth() - mScreenWidth) > mapBothSidesMargin) {
            return;
        }
        mCurrentRmgpsData = rmGPSData;
        // A new window is built on each click, and the field now points to it instead of the
        // previous one.
        mMapDetailWindow = new MapDetailWindow(this, mBaseInfoMap, mCurrentRmgpsData);
        mMapDetailWindow.showInfoWindow(mCurrentRmgpsData);
    }

}
