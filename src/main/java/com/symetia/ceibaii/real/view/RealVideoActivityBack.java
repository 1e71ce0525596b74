/*
 * Shows up to four live video channels in a two-by-two grid and switches between this grid and one
 * enlarged channel. Each grid slot shows channel page * 4 + slot. A double tap switches mode and a
 * single tap selects and highlights a channel. A horizontal slide animates the container and then
 * steps mCurrentVideoPosition, which holds a channel in single view and a page in grid view. When
 * a slot's surface is created, its channel's stream is opened once and afterwards only moved to
 * the new surface; isOpenStreamTags records which channels are open. Layout listeners record the
 * container size and each slot's height, and these set the padding around the surfaces.
 */
package com.symetia.ceibaii.real.view;

import android.graphics.Point;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.biz.IPreviewBiz;
import com.symetia.ceibaii.biz.PreviewBizImpl;
import com.symetia.ceibaii.listener.OnMySurfaceHolderCallback;
import com.symetia.ceibaii.listener.OnSlideListener;
import com.symetia.ceibaii.utils.WelvorixUtils;
import com.symetia.ceibaii.utils.GlobalDataUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.video.base.VideoActivity;
import com.symetia.ceibaii.view.VideoSurfaceLayout;
import com.symetia.ceibaii.view.VideoSurfaceView;
import com.symetia.ceibaii.view.XLinearLayout;
import com.symetia.common.STEnumType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealVideoActivityBack extends VideoActivity implements VideoSurfaceView.OnVideoFrameDoubleTapListener, VideoSurfaceView.OnMyVideoSingleTapListener, OnSlideListener, OnMySurfaceHolderCallback {
    private IPreviewBiz                 mPreviewBiz;
    private VideoSurfaceLayout[]        mVideoSurfaceLayouts;
    private static final String         TAG                 = RealVideoActivityBack.class.getSimpleName();
    /**
     * Set from the first global layout of xLinearLayout, while both values are still zero.
     * Single-view sizing divides and subtracts from it, so it must hold the real size before any
     * double tap.
     */
    private Point                       mSurfaceLayMaxSize  = new Point();//video的宽高存储
    private int                         mSelectedChannel    = 0;//（选中的通道）video布局被选中的位置
    /**
     * Upper bound for sliding. With 8, single view stops at channel 7 and grid view stops at page
     * (8 - 1) / 4 = 1.
     */
    private int                         mMaxVisibleChannels = 8;
    /**
     * Last height seen for each channel key. The layout listener uses it to react only when a
     * slot's height really changes.
     */
    private Map<Integer, Integer>       mLayHeightMap       = new ConcurrentHashMap<>();
    private static final int            NUM_OF_CHANNELS_BY_PAGE = 4;//（每页视频的数量）一页视频的数量
    /**
     * Width divided by ratio gives height. For example, width 530 gives height 298.
     */
    private final float                 ratio               = (16F / 9F);//（窗口比例）每个窗口的比例
    /**
     * Maps a channel to whether its stream has been opened. It is the map from GlobalDataUtils
     * when that returns one, otherwise a new empty map.
     */
    protected Map<Integer, Boolean>     isOpenStreamTags;
    @BindView(R.id.video_surface_lefttop_layout)
    public VideoSurfaceLayout           mVideoSurfaceLeftTopLayout;//（左上方）video 1
    @BindView(R.id.video_surface_righttop_layout)
    public VideoSurfaceLayout           mVideoSurfaceRightTopLayout;//（右上方）video 2
    @BindView(R.id.video_surface_leftbottom_layout)
    public VideoSurfaceLayout           mVideoSurfaceLeftBottomLayout;//（左下方）video 3
    @BindView(R.id.video_surface_rightbottom_layout)
    public VideoSurfaceLayout           mVideoSurfaceRightBottomLayout;//（右下方）video 4
    @BindView(R.id.surface_layout_view)
    public XLinearLayout                xLinearLayout;
    @BindView(R.id.lay_top_surface_view)
    public View                         mTopLaySurfaceView;
    @BindView(R.id.lay_bottom_surface_view)
    public View                         mBottomLaySurfaceView;
    /**
     * Counts calls to startOpenGroupChannel. On the fourth call it opens all four slots and resets
     * to zero.
     */
    private volatile int                mCountChannels      = 0;//（计算的通道）
    /**
     * onVideoFrameDoubleTapListener converts this value between channel and page when the mode
     * changes.
     */
    private int                         mCurrentVideoPosition = 0;//（当前视频位置）单屏时为通道，多屏时为页码
    private boolean                     isSingleScreen      = false;//是否为单屏

    @Override
    public int bindLayout() {
        return R.layout.activity_real_video_back;
    }

    @Override
    public void initViews() {
        super.initViews();
        Bundle bundle = baseSavedInstanceState;
        // Playback seconds and speed are restored only when the activity is rebuilt from a saved
        // bundle.
        if (bundle != null) {
            mCurrentSeconds = bundle.getInt("CURRENT_SECONDS");
            mCurrentSpeed = bundle.getInt("CURRENT_SPEED");
        }
        // The array index is the slot number, 0 to 3, in the order top-left, top-right,
        // bottom-left, bottom-right. Every lookup from channel to slot uses channel % 4 into this
        // order.
        mVideoSurfaceLayouts = new VideoSurfaceLayout[]{mVideoSurfaceLeftTopLayout, mVideoSurfaceRightTopLayout, mVideoSurfaceLeftBottomLayout, mVideoSurfaceRightBottomLayout};
        mPreviewBiz = PreviewBizImpl.getInstance();
        xLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Global layout fires many times. This guard keeps the first recorded size and ignores
            // later layouts.
            if (mSurfaceLayMaxSize.x == 0 && mSurfaceLayMaxSize.y == 0) {
                mSurfaceLayMaxSize.x = xLinearLayout.getWidth();
                mSurfaceLayMaxSize.y = xLinearLayout.getHeight();
            }
        });
        xLinearLayout.setOnSlideListener(this);
        // The slots need the array built above. Start-up leaves the screen in grid view on page 0.
        initVideoSurfaceLayout();
        initOpenStreamTags();
    }

    private void initVideoSurfaceLayout() {
        for (int i = 0;i < mVideoSurfaceLayouts.length;i ++) {
            VideoSurfaceLayout mVideoSurfaceLayout = mVideoSurfaceLayouts[i];
            VideoSurfaceView videoSurfaceView = mVideoSurfaceLayout.getVideoSurfaceView();

            videoSurfaceView.setOnVideoFrameDoubleTapListener(this);//视频双击回调
            videoSurfaceView.setOnMyVideoSingleTapListener(this);

            // At start-up each slot shows the channel equal to its index, which is page 0.
            mVideoSurfaceLayout.setChannel(i);//（设置布局的通道）
            videoSurfaceView.setSingleChannel(false);//（是否支持单通道）

            // The surface is half the screen width minus 10. For example, a 1080 screen gives 540
            // - 10 = 530 wide and 298 high.
            setSurfaceViewSize(videoSurfaceView, getVideoWidth() - 10, ratio);
            onSurfaceLayoutListener(mVideoSurfaceLayout);
        }
    }

    private void onSurfaceLayoutListener(VideoSurfaceLayout mVideoSurfaceLayout) {
        mVideoSurfaceLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int height = mVideoSurfaceLayout.getHeight();
            int channel = mVideoSurfaceLayout.getChannel();
            Integer value = mLayHeightMap.get(channel);
            // Returns early when this channel's height has not changed, so repeated layout passes
            // do nothing.
            if (value != null && value == height)
                return;
            // The height is stored before the single-view check, so heights measured in single
            // view are cached too.
            mLayHeightMap.put(channel, height);
            if (isSingleScreen)
                return;
            LogUtils.INSTANCE.d(TAG, "height is " + height);
            // Padding is the slot height minus half the surface height. For example, with video
            // width 540 (540 / 1.78 = 303.75, halved 151.875) and a slot height of 400, the
            // padding is 248.
            int paddingTop = (int) (height - getVideoWidth() / ratio / 2);//16F / 9F
            mVideoSurfaceLayout.setSurfaceOutSize(paddingTop);
        });
    }

    /**
     * When b is true, all four slots are rebuilt for page position. When b is false, only slot
     * channel % 4 is enlarged and the others are hidden. For example, channel 6 enlarges slot 2
     * and hides slots 0, 1 and 3.
     */
    private void setDoubleEvent(boolean b, int channel, int position) {
        for (int i = 0;i < mVideoSurfaceLayouts.length;i ++) {
            if (b) {
                setMoreScreenSize(i, position, ratio);
            } else {
                if (channel % NUM_OF_CHANNELS_BY_PAGE == i) {
                    setSingleScreenSize(channel, ratio);
                } else {
                    VideoSurfaceLayout mVideoSurfaceLayout = mVideoSurfaceLayouts[i];
                    mVideoSurfaceLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setLaySurfaceVisibility(int channel) {
        // Slots 0 and 1 form the top row. In single view only the row holding the channel stays
        // visible; channel 6 maps to slot 2, so only the bottom row shows.
        boolean visible = channel % NUM_OF_CHANNELS_BY_PAGE == 0 || channel % NUM_OF_CHANNELS_BY_PAGE == 1;
        mTopLaySurfaceView.setVisibility(visible? View.VISIBLE : View.GONE);
        mBottomLaySurfaceView.setVisibility(!visible? View.VISIBLE : View.GONE);
    }

    private void initOpenStreamTags() {
        isOpenStreamTags = GlobalDataUtils.getInstance().getIsOpenStreamTag();
        if (isOpenStreamTags == null)
            isOpenStreamTags = new HashMap<>();
    }

    private int getVideoWidth() {
        // Two slots per row, so each gets half the screen width.
        return (int)(WelvorixUtils.getScreenWidth(this) / 2f);//（分成2等分）
    }

    private void setSurfaceViewSize(VideoSurfaceView videoSurfaceView, int width, float ratio) {
        ViewGroup.LayoutParams layoutParams = videoSurfaceView.getLayoutParams();
        layoutParams.width = width;//（根据ratio的比例）
        // Height is truncated to an int, so 530 / 1.78 gives 298.
        layoutParams.height = (int) (width / ratio);//width / 1.77f
        videoSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * 视频双击回调
     * @param channel 当前位置总数
     * @param isMoreScreen true为多屏 false 为单屏
     */
    @Override
    public void onVideoFrameDoubleTapListener(int channel, boolean isMoreScreen) {
        // Page that holds the channel. Channel 6 is on page 1.
        int position = channel / NUM_OF_CHANNELS_BY_PAGE;
        setDoubleEvent(isMoreScreen, channel, position);

        LogUtils.INSTANCE.d(TAG, "onVideoFrameDoubleTapListener isSingle is " + isMoreScreen);
        // isMoreScreen names the target mode. True rebuilds the grid; false enlarges the tapped
        // channel.
        isSingleScreen = !isMoreScreen;//是否单屏
        // Double-tapping channel 6 into single view sets 6; going back to the grid sets page 1.
        mCurrentVideoPosition = isSingleScreen? channel : position;//双击的通道
        setSelectVideoColor(channel);
    }

    /**
     * 单击回调
     * @param channel 当前位置总数
     */
    @Override
    public void onMyVideoSingleTap(int channel) {
        super.onMyVideoSingleTap(channel);
        mSelectedChannel = channel;
        // Uses the same conversion as the double tap, so a tap never changes the page in grid
        // view.
        mCurrentVideoPosition = isSingleScreen ?  channel : channel / NUM_OF_CHANNELS_BY_PAGE;
        setSelectVideoColor(channel);
    }

    /**
     * 左右滑动回调
     * @param isLeftSlide true为左滑 false 为右滑
     */
    @Override
    public void onSlideListener(boolean isLeftSlide) {
        if (isLeftSlide) {
            // Left slides stop at the last channel in single view, or at the last page in grid
            // view.
            if (isSingleScreen && mCurrentVideoPosition == mMaxVisibleChannels - 1) {//假如为单屏，且当前位置已是最后一个通道
                return;
            } else if (!isSingleScreen && mCurrentVideoPosition == (mMaxVisibleChannels - 1) / NUM_OF_CHANNELS_BY_PAGE) {//如果为四分屏
                return;
            }
            startLeftSlideAnimation();
            LogUtils.INSTANCE.d(TAG, "--->向左滑动 mCurrentVideoPosition is " + mCurrentVideoPosition);
        } else {
            // Right slides stop at position 0 in both modes.
            if (mCurrentVideoPosition == 0)
                return;
            startRightSlideAnimation();
            LogUtils.INSTANCE.d(TAG, "--->向右滑动 mCurrentVideoPosition is " + mCurrentVideoPosition);
        }
    }

    private void startLeftSlideAnimation() {
        Animation leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in_back);//右边进
        setSlideAnimation(leftInAnimation, true);
    }

    private void startRightSlideAnimation() {
        Animation leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in_back);//左边进
        setSlideAnimation(leftInAnimation, false);
    }

    /**
     * Both slide directions use this method; isLeftSlide decides whether the position goes up or
     * down.
     */
    private void setSlideAnimation(Animation leftInAnimation, final boolean isLeftSlide) {
        leftInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils.INSTANCE.d(TAG, "start Animation");
                // Hides slot mCurrentVideoPosition % 4 while the container animates.
                // onAnimationEnd lays the slots out again.
                mVideoSurfaceLayouts[mCurrentVideoPosition % NUM_OF_CHANNELS_BY_PAGE].setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {//向左还是向右滑动
                LogUtils.INSTANCE.d(TAG, "end Animation");
                if (isLeftSlide) {
                    // The position changes only when the animation ends, so onSlideListener checks
                    // its bounds against the value from before the slide.
                    mCurrentVideoPosition++;
                } else {
                    mCurrentVideoPosition--;
                }

                if (isSingleScreen) {
                    // In single view the new channel's slot is shown and the old one stays hidden.
                    // Moving from channel 5 to 6 hides slot 1 and shows slot 2.
                    setSingleScreenSize(mCurrentVideoPosition, ratio);
                } else {
                    for (int i = 0;i < mVideoSurfaceLayouts.length;i ++) {
                        // In grid view each slot gets channel page * 4 + i and is made visible
                        // again.
                        setMoreScreenSize(i, mCurrentVideoPosition, ratio);
                    }
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The animation runs on the whole container, not on one slot.
        xLinearLayout.startAnimation(leftInAnimation);
    }

    /**
     * 设置为单屏
     * @param channel 通道
     * @param ratio 窗口比例
     */
    private void setSingleScreenSize(final int channel, float ratio) {
        VideoSurfaceLayout mVideoSurfaceLayout = mVideoSurfaceLayouts[channel % NUM_OF_CHANNELS_BY_PAGE];
        mVideoSurfaceLayout.setVisibility(View.VISIBLE);
        // Gives the slot the enlarged channel, so later tap and surface callbacks report this
        // channel and not the slot index.
        mVideoSurfaceLayout.setChannel(channel);
        // Centers the 16:9 surface vertically. For a 1080 x 1500 container, (1500 - 1080 / 1.78) /
        // 2 = (1500 - 607.5) / 2 = 446.
        mVideoSurfaceLayout.setSurfaceOutSize((int) ((mSurfaceLayMaxSize.y - (mSurfaceLayMaxSize.x / ratio)) / 2));
        VideoSurfaceView videoSurfaceView = mVideoSurfaceLayout.getVideoSurfaceView();
        videoSurfaceView.setSingleChannel(true);
        // Uses the full recorded container width minus 10, so the size stays 0-based until the
        // first layout has been measured.
        setSurfaceViewSize(videoSurfaceView, mSurfaceLayMaxSize.x - 10, ratio);
        setLaySurfaceVisibility(channel);
    }

    /**
     * 设置为多屏
     * @param i 窗口序号
     * @param position 页码
     * @param ratio 窗口比例
     */
    private void setMoreScreenSize(int i, int position, float ratio) {//16F / 9F
        VideoSurfaceLayout mVideoSurfaceLayout = mVideoSurfaceLayouts[i];
        VideoSurfaceView videoSurfaceView = mVideoSurfaceLayout.getVideoSurfaceView();
        videoSurfaceView.setOnMyVideoSingleTapListener(this);
        // Page 1, slot 2 gives channel 6.
        mVideoSurfaceLayout.setChannel(position * NUM_OF_CHANNELS_BY_PAGE + i);//（设置布局的通道）：从0开始
        videoSurfaceView.setSingleChannel(false);
        mVideoSurfaceLayout.setVisibility(View.VISIBLE);
        setSurfaceViewSize(videoSurfaceView, getVideoWidth() - 10, ratio);
        onSurfaceLayoutListener(mVideoSurfaceLayout);
        // In grid view both rows show, undoing setLaySurfaceVisibility.
        mTopLaySurfaceView.setVisibility(View.VISIBLE);
        mBottomLaySurfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void mySurfaceCreated(int channel, SurfaceHolder holder) {
        LogUtils.INSTANCE.d(TAG, "channel is " + channel + " mySurfaceCreated");
        // Opens the stream for the reported channel, or moves it to this slot's surface, using
        // slot channel % 4. It then applies the highlight again.
        openStreamOrChangedSurface(channel, mVideoSurfaceLayouts[channel % NUM_OF_CHANNELS_BY_PAGE].getVideoSurfaceView());
        setSelectVideoColor(mSelectedChannel);
    }

    private void startOpenGroupChannel() {
        // The stream opens only after four calls, one for each slot of a page.
        mCountChannels++;
        if (mCountChannels == NUM_OF_CHANNELS_BY_PAGE) {
            openStream();
            mCountChannels = 0;
        }
    }

    @Override
    public void mySurfaceChanged(int channel, SurfaceHolder holder, int format, int width, int height) {
        LogUtils.INSTANCE.d(TAG, "mySurfaceChanged isSingleScreen is " + isSingleScreen);
    }

    @Override
    public void mySurfaceDestroyed(int channel, SurfaceHolder holder) {
        LogUtils.INSTANCE.d(TAG, "mySurfaceDestroyed");
    }

    /**
     * 启动实时流并且设置播放窗口
     */
    private void openStream() {
        // Passes the slot index as the channel, so this opens or moves channels 0 to 3.
        for (int i = 0, count = mVideoSurfaceLayouts.length; i < count; i++) {
            openStreamOrChangedSurface(i, mVideoSurfaceLayouts[i].getVideoSurfaceView());
        }

        setSelectVideoColor(mSelectedChannel);
    }

    private void openStreamOrChangedSurface(int i, VideoSurfaceView videoSurfaceView) {
        // A null entry means the channel was never opened. The null check comes before unboxing
        // the Boolean.
        if (isOpenStreamTags.get(i) != null && isOpenStreamTags.get(i)) {
            //如果打开过，就只换对应窗口的显示
            mPreviewBiz.changedSurface(i, videoSurfaceView, STEnumType.STStreamType.SUB);
        } else {
            //如果没有打开
            mPreviewBiz.openStream(i, STEnumType.STStreamType.SUB, videoSurfaceView);
            // Marked after opening, so later surface creations for this channel only swap the
            // surface.
            isOpenStreamTags.put(i, true);
        }
    }

    private void setSelectVideoColor(int channel) {
        for (int i = 0, count = mVideoSurfaceLayouts.length; i < count; i++) {
            VideoSurfaceLayout videoSurfaceLayout = mVideoSurfaceLayouts[i];
            // Highlights slot channel % 4 and resets all the others. Channel 6 highlights slot 2.
            if (i == channel % NUM_OF_CHANNELS_BY_PAGE) {
                videoSurfaceLayout.getVideoSurfaceLay().setBackgroundResource(R.drawable.channel_selected_bg);
            } else {
                videoSurfaceLayout.getVideoSurfaceLay().setBackgroundResource(R.drawable.channel_default_bg);
            }
        }
    }
}
