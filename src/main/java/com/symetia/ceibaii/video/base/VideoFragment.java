/*
 * A base fragment that hosts video pagers and an optional map. onCreate unpacks the Bundle
 * arguments: account, channels per page, channel list, playback times and flags. initViews creates
 * the map view and finds the layouts. It must run before initMap or addViewPagerFragment, since
 * both use mRmMapView and mMapLyt. addViewPagerFragment swaps a single-channel or grouped pager
 * into the container through child-fragment transactions and sizes the video and map layouts.
 * Pager, tap and map callbacks update the shared focus channel, page index and frame type, forward
 * them to the outer listeners, and often rebuild the pager through addViewPagerFragment.
 */
package com.symetia.ceibaii.video.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.Cb2App;
import com.symetia.ceibaii.base.BaseFragment;
import com.symetia.ceibaii.common.Account;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.listener.IndicatorViewPager;
import com.symetia.ceibaii.listener.OnMyChangeVideoSizeListener;
import com.symetia.ceibaii.listener.OnMyVideoPageChangeListener;
import com.symetia.ceibaii.listener.OnUpdateTimeListener;
import com.symetia.ceibaii.listener.OnVideoFrameChangedListener;
import com.symetia.ceibaii.map.MapManager;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.utils.JsonUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.ScreenUtil;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.ceibaii.view.MapDetailWindow;
import com.symetia.common.STEnumType;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.api.OnMyMarkerClickListener;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.api.TrackInfoMap;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.symetia.rmsurface.VideoSurfaceView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseFragment implements OnMyVideoPageChangeListener, OnMyChangeVideoSizeListener, OnVideoFrameChangedListener,
        VideoSurfaceView.OnMyVideoSingleTapListener, IndicatorViewPager, OnMyMarkerClickListener, RmMapView.OnMyMapReadyListener, RmMapView.OnMyMapDoubleClickListener, RmMapView.OnMyMapTouchListener, RmMapView.OnMapStatusChangeListener {

    protected static final String TAG = VideoFragment.class.getSimpleName();

    /**
     * Bundle keys read by onCreate; ACCOUNT, CHANNELBYPAGE and CHANNELSTATUS are also written by
     * onSaveInstanceState.
     */
    protected static final String ACCOUNT = "account";
    protected static final String CHANNELBYPAGE = "channelbypage";
    protected static final String CHANNELSTATUS = "channelstatus";
    protected static final String START_TIME = "startTime";
    protected static final String END_TIME = "endTime";
    protected static final String IS_HasGps = "isHasGps";
    protected static final String GPS_INDEX = "gpsIndex";

    protected static final String CURRENT_TIME = "currentSeconds";
    protected static final String IS_HASVideo = "isHasVideo";
    protected static final String IS_MUTE = "isMute";
    protected static final String VIDEO_SIZE = "videoSize";
    /**
     * Channels per page when the map shares the screen; initMap treats a per-page count equal to
     * this as "map present".
     */
    protected static final int CHANNEL_NUM_BY_MAP = 3;

    protected static final int DEFAULT_CHANNEL_BY_PAGE = 4;
    /**
     * Tags for the child fragments placed in R.id.container; each replace swaps whatever fragment
     * is currently there.
     */
    private static final String SINGLE_TAG = "SINGLE_TAG";
    private static final String GROUP_TAG = "GROUP_TAG";
    /**
     * Read once when the fragment is constructed; getSTStreamType only picks the MAIN stream while
     * this is true.
     */
    protected final boolean isMainSubStreamSwitch = UserPower.getInstance().isMainSubStreamSwitch();
    protected FragmentManager mFragmentManager;
    protected FragmentTransaction mFragmentTransaction;
    protected View mVideoLyt;
    /**
     * True while the layout reserves room for the map; it decides which single-frame layout
     * addViewPagerFragment shows.
     */
    protected boolean isExistMap = false;
    protected int mEachPageChannelNum = DEFAULT_CHANNEL_BY_PAGE;

    protected FragmentSingleViewPager mSingleViewPager;

    protected FragmentGroupViewPager mGroupViewPager;
    protected FrameLayout mMapLyt;

    protected OnMyVideoPageChangeListener onMyVideoPageChangeListener;

    protected OnVideoFrameChangedListener onVideoFrameChangedListener;
    protected boolean openStreamTag;
    public boolean mIsMute;
    protected int mScreenWidth;

    /**
     * Decides which pager addViewPagerFragment builds and where size, colour and name calls are
     * routed.
     */
    protected VideoFrameType mVideoFrameType = VideoFrameType.GROUP;
    protected boolean isEnlargeMap;
    protected Account mAccount;

    protected boolean isHasVideo;

    /**
     * 当前页面显示的真实个数
     */
    protected int mRealShowChannelCount;
    /**
     * Channel offset within the current page, always kept below mEachPageChannelNum by
     * setFirstChannelOfPage.
     */
    protected int mCurrChannelIndexInPage;
    protected boolean isPause = false;
    protected Activity mParentActivity;
    /**
     * 分组视频当前所在页的索引
     */
    protected int mCurrentPosition = 0;
/**
 * Read from the arguments; no method here reads it afterwards.
 */
protected long mVideoSize;
    /**
     * 当前焦点通道，初始值取自account
     */
    protected int mFocusChannel = 0;
    /**
     * Channel order used for paging: a channel's list index divided by mEachPageChannelNum gives
     * its page.
     */
    protected List<ChannelInfo> mChannelInfoList;
    /**
     * Bitmask with one bit per channel id, tested by isInVisible; loaded from the account in
     * onCreate.
     */
    protected long mVisibleChannel;
    /**
     * Bitmask of selected channels, tested by isNoChoice; loaded from the account in onCreate.
     */
    protected long mSelectChannels;
    protected long mTrackId = 1;
    protected RMGPSData mCurrentRmgpsData;
    protected MapDetailWindow mMapDetailWindow;
    /**
     * 用于传递给当前页面的各个fragment
     * 当前页面ViewPager滑动导致索引改变
     */
    protected IndicatorViewPager mIndicatorViewPager;
    protected OnPlaybackVideoListener onPlaybackVideoListener;
    protected OnUpdateTimeListener onUpdateTimeListener;
    protected boolean isHasGps;
    protected RmMapView mRmMapView;
    protected AbstractBaseInfoMap mBaseInfoMap;
    protected TrackInfoMap mTrackInfoMap;
    protected String mDeviceId;
    protected String mDeviceName;
    protected final Cb2App mCeibaiiApp = Cb2App.newInstance();
    protected String mStartTime;
    protected String mEndTime;
    /**
     * Created empty in onCreate; no method here fills it.
     */
    protected Map<Integer, VideoSurfaceView> mNativeSurfaceViews;
    protected int gpsIndex = 0;
    protected int mCurrentSeconds;
    protected RMTrack mRmTrack;
    /**
     * Per-channel ratio keyed by channel id; when not empty, onMyChangeVideoSize reapplies these
     * ratios for scale mode 3 instead of the plain scale.
     */
    protected Map<Integer, Float> mVideoSizeMapOfChannel = new ConcurrentHashMap<>();
    /**
     * Set to false by a map double click and back to true by a frame change from a pager.
     */
    protected boolean clickVideo = true;

    public void setClickVideo(boolean clickVideo) {
        this.clickVideo = clickVideo;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_video_view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view exists only after initViews, so lifecycle calls before that are skipped.
        if (mRmMapView == null) {
            return;
        }
        mRmMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRmMapView == null) {
            return;
        }
        mRmMapView.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.size() > 0) {
            // Sets the class loader the Bundle uses for custom Parcelable and Serializable values
            // before they are read.
            args.setClassLoader(Thread.currentThread().getContextClassLoader());
            LogUtils.INSTANCE.d(TAG, "getArguments()=" + getArguments() + "\nargs.size()=" + args.size());
            mAccount = args.getParcelable(ACCOUNT);
            mEachPageChannelNum = args.getInt(CHANNELBYPAGE);
            mChannelInfoList = JsonUtils.castList(getArguments().getSerializable(CHANNELSTATUS), ChannelInfo.class);
            mStartTime = args.getString(START_TIME);
            mEndTime = args.getString(END_TIME);
            isHasGps = args.getBoolean(IS_HasGps);
            isHasVideo = args.getBoolean(IS_HASVideo);
            gpsIndex = args.getInt(GPS_INDEX);
            mCurrentSeconds = args.getInt(CURRENT_TIME);
            mIsMute = args.getBoolean(IS_MUTE);
            mVideoSize = args.getLong(VIDEO_SIZE);
            // When arguments are present they must carry the account, because the lines below
            // dereference it without a check.
            mFocusChannel = mAccount.getCurChannel();
            mSelectChannels = mAccount.getShowChannel();
            mVisibleChannel = mAccount.getVisibleChannel();
            mRealShowChannelCount = mAccount.getRealShowChannel();
            // Any frame type other than SINGLE falls back to GROUP.
            if (mAccount.getFrameType() == VideoFrameType.SINGLE.get()) {
                mVideoFrameType = VideoFrameType.SINGLE;
            } else {
                mVideoFrameType = VideoFrameType.GROUP;
            }
            mDeviceName = mAccount.getDevName();
            // The host activity must be a VideoActivity, or this cast throws.
            openStreamTag = ((VideoActivity)baseActivity).openStreamTag;
        }
        // After a restore, the saved per-page count overrides the one from the arguments; the
        // other fields still come from the arguments.
        if (savedInstanceState != null) {
            mEachPageChannelNum = savedInstanceState.getInt(CHANNELBYPAGE);
        }
        mNativeSurfaceViews = new HashMap<>();
    }

    protected void initMap() {
        // Only the per-page count marks the map as present here; addViewPagerFragment later sets
        // isExistMap directly.
        isExistMap = mEachPageChannelNum == CHANNEL_NUM_BY_MAP;
        mScreenWidth = ScreenUtil.INSTANCE.getScreenWidth(baseActivity);
        // Forwards the fragment's saved state to the map view, which needs onCreate before the
        // other lifecycle calls.
        mRmMapView.onCreate(baseSavedInstanceState);
        mRmMapView.setOnMyMarkerClickListener(this);
        mRmMapView.setOnDoubleListener(this);
        mRmMapView.setOnMapStatusChangeListener(this);
        mRmMapView.setOnMyMapTouchListener(this);
        // When the MapTabUtils flag is true, the base map is set up at once; otherwise setup waits
        // for onMyMapReady.
        if (MapTabUtils.Companion.get().getBaiduMap()) {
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
        // Starts two levels below the maximum zoom, for example 19 when the maximum is 21.
        mBaseInfoMap.setMapZoomLevel(mBaseInfoMap.getMaxZoomLevel() - 2);
        mBaseInfoMap.showZoomControls(false);
        mTrackInfoMap = mRmMapView.getTrackInfoMapUtil();

    }

    /**
     * 按当前帧类型（单通道/分组）切换显示的ViewPager fragment
     */
    public void addViewPagerFragment(boolean isMap, boolean isFromClickMap, List<ChannelInfo> channelInfos) {
        // channelInfos must be non-null, since its size is logged before any check.
        LogUtils.INSTANCE.d(TAG, "isMap = " + isMap + ", account = " + mAccount + ", channelInfos.size() = " + channelInfos.size());
        mChannelInfoList = channelInfos;
        mEachPageChannelNum = isMap ? CHANNEL_NUM_BY_MAP : DEFAULT_CHANNEL_BY_PAGE;
        isExistMap = isMap;
        // Page of the focused channel; for example, list index 5 with 4 per page gives page 1. An
        // unknown channel yields index 0 and page 0.
        mCurrentPosition = getChannelIndex(mChannelInfoList, mFocusChannel) / mEachPageChannelNum;
        mRealShowChannelCount = mAccount.getRealShowChannel();
        // The map is hidden first; only the branches below make it visible again.
        mMapLyt.setVisibility(View.GONE);
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            int index = getChannelIndex(mChannelInfoList, mFocusChannel);
            // isFromClickMap true shows the full video layout and detaches the map; otherwise the
            // map fills the screen when present, or the video does.
            if (isFromClickMap) {
                showVideoLayFromClickVideo();
            } else if (isExistMap){
                showMapLayFromClickMap();
            }else {
               showVideoLayFromClickMap();
            }
            // Hides the group pager before replace so it does not stay visible while the swap is
            // pending.
            mFragmentTransaction = mFragmentManager.beginTransaction();
            if (mGroupViewPager != null) {
                mFragmentTransaction.hide(mGroupViewPager);
            }
            // The single pager gets the focus channel's list index so it can open on that channel.
            mSingleViewPager = FragmentSingleViewPager.newInstance(mDeviceName, mRealShowChannelCount, mFocusChannel, index, isExistMap, mChannelInfoList);
            mSingleViewPager.setOnMyVideoPageChangeListener(this);
            mSingleViewPager.setParentFragment(this);
            mSingleViewPager.setIndicatorViewPager(this);
            mFragmentTransaction.replace(R.id.container,
                    mSingleViewPager, SINGLE_TAG);
            // commitAllowingStateLoss lets the swap run even after the state was saved, at the
            // cost that it may not be restored.
            mFragmentTransaction.commitAllowingStateLoss();
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            // In group mode the map, when present, takes half the screen width and height with a
            // 2-pixel padding.
            if (isMap) {
                mMapLyt.setVisibility(View.VISIBLE);
                if (mMapLyt.getChildCount() == 0) {
                    mMapLyt.addView(mRmMapView);
                }
                mMapLyt.setPadding(2, 2, 2, 2);
                setSurfaceSize(mMapLyt, false);
            }
            setSurfaceSize(mVideoLyt, true);
            mVideoLyt.setVisibility(View.VISIBLE);
            // Re-reduces the stored offset by the new per-page count; for example, offset 3
            // becomes 0 when a page holds 3.
            setFirstChannelOfPage(mCurrChannelIndexInPage);
            mFragmentTransaction = mFragmentManager.beginTransaction();
            if (mSingleViewPager != null) {
                mFragmentTransaction.hide(mSingleViewPager);
            }
            // Page count is the ceiling of channels over per-page count, e.g. 10 channels at 4 per
            // page give 3 pages. The last-page size is 10 % 4 = 2; -1 means every page is full, as
            // with 8 channels.
            mGroupViewPager = FragmentGroupViewPager.newInstance(mDeviceName,
                    (int)Math.ceil(mRealShowChannelCount * 1.0f / (mEachPageChannelNum)),
                        mCurrentPosition, mRealShowChannelCount % mEachPageChannelNum == 0
                                ? -1 : mRealShowChannelCount % mEachPageChannelNum, mEachPageChannelNum,
                        mChannelInfoList);
            mGroupViewPager.setOnVideoPageChangeListener(this);
            mGroupViewPager.setParentFragment(this);
            mGroupViewPager.setIndicatorViewPager(this);
            mFragmentTransaction.replace(R.id.container,
                    mGroupViewPager, GROUP_TAG);
            mFragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Full-screen video with the map view detached, used in single mode when no map is present.
     */
    private void showVideoLayFromClickMap() {
        mMapLyt.setVisibility(View.GONE);
        // Removing the map view empties mMapLyt, which lets the child-count checks re-add it
        // later.
        mMapLyt.removeView(mRmMapView);
        mVideoLyt.setVisibility(View.VISIBLE);
        setSurfaceSize(mVideoLyt, true);
    }

    /**
     * Full-screen map with the video layout gone and no padding, used when a double click enlarges
     * the map.
     */
    private void showMapLayFromClickMap() {
        mVideoLyt.setVisibility(View.GONE);
        mMapLyt.setVisibility(View.VISIBLE);
        // The map view can have only one parent, so it is added only when the layout is empty.
        if (mMapLyt.getChildCount() == 0) {
            mMapLyt.addView(mRmMapView);
        }
        mMapLyt.setPadding(0, 0, 0, 0);
        setSurfaceSize(mMapLyt, true);
    }

    private void showVideoLayFromClickVideo() {
        mVideoLyt.setVisibility(View.VISIBLE);
        mMapLyt.setVisibility(View.GONE);
        mMapLyt.removeView(mRmMapView);
        setSurfaceSize(mVideoLyt, true);
    }

    /**
     * Reduces any channel number or index to an offset within a page, e.g. 6 with 4 per page gives
     * 2.
     */
    protected void setFirstChannelOfPage(int currChannelIndexInPage) {
        mCurrChannelIndexInPage = currChannelIndexInPage % mEachPageChannelNum;
    }

    @Override
    public void onMyVideoPageChange(VideoFrameType videoFrameType, int focusChannel, int position) {
        // Only grouped paging changes the page index; in single mode position refers to a channel,
        // not a page.
        if (videoFrameType == VideoFrameType.GROUP) {
            mCurrentPosition = position;
        }
        mFocusChannel = focusChannel;
        if (onMyVideoPageChangeListener != null) {
            onMyVideoPageChangeListener.onMyVideoPageChange(videoFrameType, focusChannel, position);
        }
        resetChannelName();
        // Reapplies the stored scale from shared preferences so a newly shown page keeps the
        // chosen video scale.
        int videoScale = SharedPreferencesUtil.getInstance().getVideoScale();
        if (mVideoFrameType == VideoFrameType.GROUP) {
            if (mGroupViewPager == null) {
                return;
            }
            // -1 tells the group pager to apply the scale to every channel on the page.
            mGroupViewPager.onMyChangeVideoSize(-1, videoScale, 0);
        } else {
            if (mSingleViewPager == null) {
                return;
            }
            mSingleViewPager.onMyChangeVideoSize(focusChannel, videoScale, 0);
        }
        // Uses the focus channel number, not its list index, as the page offset.
        setFirstChannelOfPage(mFocusChannel);
    }


    @Override
    public void onVideoFrameChangedListener(int focusChannel, VideoFrameType videoFrameType) {
        // Frame type is updated before the rebuild so addViewPagerFragment builds the pager for
        // the new type.
        mFocusChannel = focusChannel;
        mVideoFrameType = videoFrameType;
        if (onVideoFrameChangedListener != null) {
            onVideoFrameChangedListener.onVideoFrameChangedListener(focusChannel, videoFrameType);
        }
        // Passing true makes the single branch show the video layout and detach the map.
        addViewPagerFragment(isExistMap, true, mChannelInfoList);
        resetChannelName();
        clickVideo = true;
    }

    @Override
    public void onMyVideoSingleTap(int focusChannel) {
        // Position in the channel list; for example channel 5 with 4 per page on page 1 gives 5 %
        // 4 + 4 = 5. It is only logged.
        int index = focusChannel % mEachPageChannelNum + mEachPageChannelNum * mCurrentPosition;
        mFocusChannel = focusChannel;
        LogUtils.INSTANCE.d(TAG, "index = " + index + ", focusChannel = " + mFocusChannel);
        //抽取视频指令至 VideoActivity
        if (mParentActivity instanceof VideoActivity) {
            ((VideoActivity) mParentActivity).onMyVideoSingleTap(mFocusChannel);
        }
    }

    @Override
    public void onMyChangeVideoSize(int focusChannel, int videoScale, float ratio) {
        //多通道的时候，focusChannel传-1不影响
        int index = getChannelIndex(mChannelInfoList, focusChannel);
        // Scale mode 3 uses per-channel ratios when any are stored; otherwise it behaves like the
        // other modes.
        if (videoScale == 3) {
            if (!mVideoSizeMapOfChannel.isEmpty()) {
                for (Integer id : mVideoSizeMapOfChannel.keySet()) {
                    Float ratioNew = mVideoSizeMapOfChannel.get(id);
                    // ConcurrentHashMap holds no null values, so null means the key was removed
                    // during the loop; the remaining channels are then skipped.
                    if (ratioNew == null) return;
                    setMyChangeVideoSizeOfChannel(id, ratioNew);
                }
            } else {
                if (mVideoFrameType == VideoFrameType.GROUP) {
                    if (mGroupViewPager == null) {
                        return;
                    }
                    mGroupViewPager.onMyChangeVideoSize(-1, videoScale, 0);
                } else if (mVideoFrameType == VideoFrameType.SINGLE) {
                    if (mSingleViewPager == null) {
                        return;
                    }
                    mSingleViewPager.onMyChangeVideoSize(index, videoScale, 0);
                }
            }
        } else {
            if (mVideoFrameType == VideoFrameType.GROUP) {
                if (mGroupViewPager == null) {
                    return;
                }
                mGroupViewPager.onMyChangeVideoSize(-1, videoScale, 0);
            } else if (mVideoFrameType == VideoFrameType.SINGLE) {
                if (mSingleViewPager == null) {
                    return;
                }
                mSingleViewPager.onMyChangeVideoSize(index, videoScale, 0);
            }
        }

    }

    @Override
    public void onMyMarkerClick(RMGPSData rmgpsData) {
        // Info windows open only when the map spans the full screen width and its base map is set
        // up.
        if (mRmMapView.getWidth() != mScreenWidth || mBaseInfoMap == null) {
            return;
        }
        // The marker data is labelled with the device name before the window is built from it.
        rmgpsData.mVehicleName = mDeviceName;
        mCurrentRmgpsData = rmgpsData;
        mMapDetailWindow = new MapDetailWindow(baseActivity, mBaseInfoMap, mCurrentRmgpsData);
        mMapDetailWindow.showInfoWindow(mCurrentRmgpsData);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mySurfaceCreated(MsgEvent.SurfaceCreated surfaceCreated) {
        LogUtils.INSTANCE.d(TAG, "mySurfaceCreated");
    }

    @Override
    public void setIndicatorViewPager(ViewPager viewPager) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.setIndicatorViewPager(viewPager);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mVideoFrameType == VideoFrameType.GROUP) {
            mCurrentPosition = position;
        }
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageSelected(position);
        }
    }

    @Override
    public void onMyMapDoubleClick() {
        // Any open info window is closed first, because the map is about to change size.
        if (mMapDetailWindow != null && mMapDetailWindow.isShowing()) {
            mMapDetailWindow.hideInfoWindow();
        }
        // Within 5 pixels of the screen width counts as full screen, allowing for padding and
        // rounding.
        boolean isMax = Math.abs(mRmMapView.getWidth() - mScreenWidth) <= 5;
        eventBusPost(new MsgEvent.UpdatePointStatus(isMax));
        // Landscape screens also get an event to reset the back icon when the version tab asks for
        // it.
        if (!ScreenUtil.INSTANCE.isPortrait(mCeibaiiApp) && VersionManager.INSTANCE.getTab().resetLandBackIcon()) {
            eventBusPost(new MsgEvent.ResetLandBackIcon());
        }
        // A full-screen map shrinks back and a smaller map is enlarged, so this toggles on each
        // double click.
        isEnlargeMap = !isMax;
        if (baseActivity instanceof VideoActivity){
            ((VideoActivity)baseActivity).setEnlargeMap(isEnlargeMap);
        }
        LogUtils.INSTANCE.d(TAG, "bdMap size is " + mRmMapView.getMeasuredWidth()
                + " " + mRmMapView.getWidth());
        // Shrinking returns to grouped video; enlarging uses the single-frame path, which shows
        // the map full screen.
        mVideoFrameType = isMax ? VideoFrameType.GROUP : VideoFrameType.SINGLE;
        if (onVideoFrameChangedListener != null) {
            onVideoFrameChangedListener.onVideoFrameChangedListener(mFocusChannel, mVideoFrameType);
        }
        clickVideo = false;

        // isMap true with isFromClickMap false selects the full-screen map in single mode and the
        // half-size map in group mode.
        addViewPagerFragment(true, false, mChannelInfoList);
    }

    @Override
    public void onMapStatusChange() {

    }

    @Override
    public void onMyMapTouch() {
        // -1 reports a touch on the map rather than on a video channel.
        if (mParentActivity instanceof VideoActivity) {
            ((VideoActivity) mParentActivity).onMyVideoSingleTap(-1);
        }
    }

    @Override
    public void doBusiness() {

    }

    @Override
    public void initViews() {
        // Creates the map view here, so every method that uses mRmMapView needs this step to have
        // run.
        mMapLyt = mBaseView.findViewById(R.id.layout_map);
        mRmMapView = new MapManager().getRmMapView(getContext());
        FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRmMapView.setLayoutParams(ps);
        // The map view starts attached to mMapLyt; later layout switches detach or re-add it.
        mMapLyt.addView(mRmMapView);
        mVideoLyt = mBaseView.findViewById(R.id.container);
        // Child transactions keep the pagers tied to this fragment's lifecycle.
        mFragmentManager = getChildFragmentManager();
        mDeviceId = VehicleTreeUtils.getInstance().getPlayVideoId();
    }

    public void setOnVideoPageChangeListener(OnMyVideoPageChangeListener onVideoPageChangeListener) {
        this.onMyVideoPageChangeListener = onVideoPageChangeListener;
    }

    public void setOnVideoFrameChangedListener(OnVideoFrameChangedListener onVideoFrameChangedListener) {
        this.onVideoFrameChangedListener = onVideoFrameChangedListener;
    }

    public void setOnPlaybackVideoListener(OnPlaybackVideoListener onPlaybackVideoListener) {
        this.onPlaybackVideoListener = onPlaybackVideoListener;
    }

    public void setOnUpdateTimeListener(OnUpdateTimeListener onUpdateTimeListener) {
        this.onUpdateTimeListener = onUpdateTimeListener;
    }

    /**
     * Full screen sets MATCH_PARENT in both directions; otherwise the view takes half the screen
     * width and half the available height.
     */
    protected void setSurfaceSize(View view, boolean isFullScreen) {
        int screenWidth = ScreenUtil.INSTANCE.getScreenWidth(baseActivity);
        int screenHeight = ScreenUtil.INSTANCE.getScreenHeight(baseActivity);
        ViewGroup.LayoutParams vp = view.getLayoutParams();
        int statusBarHeight = ScreenUtil.INSTANCE.getStatusBarHeight(baseActivity);
        // Available height is the screen height minus the status bar, e.g. 2340 - 80 = 2260,
        // halved to 1130.
        int videoPagerHeight = screenHeight - statusBarHeight;
        if (ScreenUtil.INSTANCE.isPortrait(baseActivity)) {
            // In portrait a non-zero surface height from VideoActivity replaces that value; the
            // cast requires a VideoActivity host.
            if (((VideoActivity)baseActivity).surfacePortraitHeight != 0){
                videoPagerHeight = ((VideoActivity)baseActivity).surfacePortraitHeight;
            }
        }
        if (isFullScreen) {
            vp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            vp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            vp.width = screenWidth / 2;
            vp.height = videoPagerHeight / 2;
        }
        view.setLayoutParams(vp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width is refreshed because marker clicks and double clicks compare the map width against
        // it.
        mScreenWidth = ScreenUtil.INSTANCE.getScreenWidth(baseActivity);
        if (isExistMap && !isEnlargeMap) {
            // A shared, non-enlarged map keeps its 2-pixel border after rotation.
            mMapLyt.setPadding(2, 2, 2, 2);
        }
        // Resizes the map to match the new screen: full when enlarged, half otherwise.
        setSurfaceSize(mMapLyt, isEnlargeMap);
    }

    public void setIndicatorViewPager(IndicatorViewPager indicatorViewPager) {
        mIndicatorViewPager = indicatorViewPager;
    }

    /**
     * Frame colours exist only in the grouped pager, so single mode ignores these calls.
     */
    protected void setCheckedChannelFrameColor(int channel) {
        if (mVideoFrameType == VideoFrameType.GROUP) {
            if (mGroupViewPager == null) return;
            LogUtils.INSTANCE.d(TAG, "setCheckedChannelFrameColor channel is --->" + channel);
            mGroupViewPager.setCheckedChannelFrameColor(channel);
        }
    }

    protected void restoreCheckedChannelFrameColor(int channel) {
        if (mVideoFrameType == VideoFrameType.GROUP) {
            if (mGroupViewPager == null) return;
            mGroupViewPager.restoreCheckedChannelFrameColor(channel);
        }
    }

    public void setParentActivity(Activity parentActivity) {
        mParentActivity = parentActivity;
    }

    /**
     * Returns the list position of the channel; an empty list, a null list or a channel not found
     * all return 0, the same as a match at the first position.
     */
    protected int getChannelIndex(List<ChannelInfo> channelInfoList, int channel) {
        if (channelInfoList == null || channelInfoList.size() == 0) return 0;
        int index = 0;
        for (int i = 0; i < channelInfoList.size(); i++) {
            if (channel == channelInfoList.get(i).getChannel()) {
                index = i;
                break;
            }
        }
        return index;
    }

    protected void resetChannelName(String devName, int channelId, int position) {
        // Channel labels are redrawn only by the grouped pager.
        if (mVideoFrameType == VideoFrameType.SINGLE) return;
        if (mGroupViewPager == null) return;
        mGroupViewPager.resetChannelName(devName, channelId, position);
    }

    /**
     * Relabels only the current page; e.g. page 1 with 4 per page covers list indices 4 to 7 at
     * positions 0 to 3. mAccount must be set.
     */
    public void resetChannelName() {
        if (mChannelInfoList == null) return;
        for (int i = 0; i < mChannelInfoList.size(); i++) {
            if (mCurrentPosition == i / mEachPageChannelNum) {
                resetChannelName(mAccount.getDevName(), mChannelInfoList.get(i).getChannel(), i % mEachPageChannelNum);
            }
        }
    }

    /**
     * True when the channel's bit is clear; with mask 0b101, channel 1 is invisible. It holds for
     * channel ids 0 to 63, since a long has 64 bits.
     */
    protected boolean isInVisible(int channelId) {
        return ((mVisibleChannel >> channelId) & 0x01) == 0;
    }

    /**
     * Same bit test on the selected-channel mask; a clear bit means the channel is not selected.
     */
    protected boolean isNoChoice(int channelId) {
        return ((mSelectChannels >> channelId) & 0x01) == 0;
    }

    protected void dismissLoad() {
        hideVideoDialog();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the account, per-page count and channel list are saved; onCreate reads back just
        // the per-page count.
        super.onSaveInstanceState(outState);
        outState.putParcelable(ACCOUNT, mAccount);
        outState.putInt(CHANNELBYPAGE, mEachPageChannelNum);
        outState.putSerializable(CHANNELSTATUS, (Serializable) mChannelInfoList);
    }

    /**
     * Callback for starting playback on a channel; the setter only stores the listener.
     */
    public interface OnPlaybackVideoListener {
        void onPlaybackVideo(int channel);
    }

    /**
     * Grouped frames always use the SUB stream; MAIN is chosen only for a single frame while
     * main/sub switching is allowed.
     */
    protected STEnumType.STStreamType getSTStreamType(VideoFrameType frameType) {
        return frameType == VideoFrameType.GROUP || !isMainSubStreamSwitch ? STEnumType.STStreamType.SUB : STEnumType.STStreamType.MAIN;
    }

    /**
     * Applies one channel's ratio in scale mode 3 to whichever pager matches the current frame
     * type.
     */
    protected void setMyChangeVideoSizeOfChannel(int channel, float ratio) {
        if (mVideoFrameType == VideoFrameType.GROUP) {
            if (mGroupViewPager == null) {
                return;
            }
            mGroupViewPager.onMyChangeVideoSize(channel, 3, ratio);
        } else {
            if (mSingleViewPager == null) {
                return;
            }
            mSingleViewPager.onMyChangeVideoSize(channel, 3, ratio);
        }
    }

}
