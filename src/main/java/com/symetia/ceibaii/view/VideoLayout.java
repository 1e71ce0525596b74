/*
 * A RelativeLayout arranges VideoSurfaceLayout children in a square grid of video channels and
 * relays surface, double-tap and swipe events to registered listeners. onLayout splits the view
 * into sqrt(mode) rows and columns, gives each visible child a channel number derived from the
 * page, and places it through setNormalChannels, whose geometry changes when one or two channels
 * are visible. doubleMax and doubleMin switch between one maximized channel and the four-channel
 * grid by changing the shared visible count and the child visibility. Touches pass through a
 * GestureDetector in dispatchTouchEvent, so horizontal flings become slide events.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.listener.OnMySurfaceHolderCallback;
import com.symetia.ceibaii.listener.OnSlideListener;
import com.symetia.ceibaii.utils.LogUtils;

public class VideoLayout extends RelativeLayout implements GestureDetector.OnGestureListener, VideoSurfaceView.OnVideoFrameDoubleTapListener, OnMySurfaceHolderCallback {

    private static final String TAG = VideoLayout.class.getSimpleName();
    /**
     * Total cells in the grid. It must be a perfect square because onLayout takes its square root;
     * 4 gives a 2x2 grid.
     */
    protected int mode = 4;
    /**
     * The 16:9 aspect used to derive a video's height from a cell's width.
     */
    protected final float ratio = 16 / 9f;
    protected int mVideoLayoutWidth;
    protected int mVideoLayoutHeight;
    protected int mPage;
    /**
     * Limits how many cells onLayout places; the setter ignores zero and negative counts.
     */
    protected int mVisibleChannelCountOfCurrentPage = 4;
    private int mChannelHeaderHeight = 0;
    private OnSlideListener onSlideListener;
    private GestureDetector mGestureDetector;
    private VideoSurfaceView.OnVideoFrameDoubleTapListener onVideoFrameDoubleTapListener;
    private OnMySurfaceHolderCallback onMySurfaceHolderCallback;

    public VideoLayout(Context context) {
        super(context);
        init(context);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // This view is its own gesture listener; of the callbacks only onFling acts.
        mGestureDetector = new GestureDetector(this);
        mChannelHeaderHeight = context.getResources().getDimensionPixelOffset(R.dimen.seeker_thumb_height);

    }

    public void setVisibleChannelCountOfCurrentPage(int count) {
        if (count > 0) {
            mVisibleChannelCountOfCurrentPage = count;
        }
    }

    public void setPage(int page) {
        mPage = page;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With mode 4 the root is 2, so a 1080x720 view gives cells of 540x360.
        int modeValue = (int) Math.sqrt(mode);
        mVideoLayoutWidth = getWidth() / modeValue;
        mVideoLayoutHeight = getHeight() / modeValue;

        for (int row = 0; row < modeValue; row++) {
            for (int column = 0; column < modeValue; column++) {
                int index = row * modeValue + column;
                VideoSurfaceLayout videoLayout = (VideoSurfaceLayout) getChildAt(index);
                // The break leaves only the inner loop, but every later index is larger, so the
                // remaining rows break at once too; children past the visible count are not
                // placed.
                if (index + 1 > mVisibleChannelCountOfCurrentPage) {
                    break;
                }
                // Channels number across pages: page 1, index 2 with mode 4 gives channel 6.
                int channel = mPage * mode + index;
                VideoSurfaceView videoSurfaceView = videoLayout.getVideoSurfaceView();
                videoLayout.setChannel(channel);
                videoSurfaceView.setOnVideoFrameDoubleTapListener(this);
                setNormalChannels(videoLayout, videoSurfaceView, row, column);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured by the super call; when the parent gives a size, this view takes
        // it exactly.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int width;
        if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            // 父布局未限定尺寸时，使用 MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            width = widthSpecSize;
        }

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int height;
        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            height = heightSpecSize;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * 正常情况下多通道显示
     *
     * @param videoLayout
     * @param videoSurfaceView
     * @param row
     * @param column
     */
    protected void setNormalChannels(View videoLayout, VideoSurfaceView videoSurfaceView, int row, int column) {
        int SCREEN_LEFT;
        int SCREEN_TOP;
        int SCREEN_RIGHT;
        int SCREEN_BOTTOM;

        // One channel spans two cell widths from the left padding, with the height taken from
        // 16:9; 540-wide cells give right 1080 and bottom 2*540/1.778 ≈ 607.
        if (mVisibleChannelCountOfCurrentPage == 1) {
            SCREEN_LEFT = getPaddingLeft();
            SCREEN_TOP = getPaddingTop();
            SCREEN_RIGHT = getPaddingRight() + 2 * mVideoLayoutWidth;
            SCREEN_BOTTOM = (int) (getPaddingBottom() + 2 * mVideoLayoutWidth / ratio);
        } else if (mVisibleChannelCountOfCurrentPage == 2) {
            SCREEN_LEFT = getPaddingLeft() + column * mVideoLayoutWidth;
            SCREEN_TOP = (int) (getPaddingTop() + mVideoLayoutHeight - mVideoLayoutWidth / (ratio * 2));
            SCREEN_RIGHT = getPaddingRight() + mVideoLayoutWidth * (column + 1);
            SCREEN_BOTTOM = (int) (getPaddingBottom() + mVideoLayoutHeight - mVideoLayoutWidth / (ratio * 2) + mVideoLayoutWidth / ratio);
        } else {
            // The grid insets each cell by its column index horizontally and its row index
            // vertically to leave a small gap; row 1, column 1 of 540x360 cells gives (541, 361,
            // 1079, 719).
            SCREEN_LEFT = getPaddingLeft() + column * mVideoLayoutWidth + column;
            SCREEN_TOP = getPaddingTop() + row * mVideoLayoutHeight + row;
            SCREEN_RIGHT = column * mVideoLayoutWidth + mVideoLayoutWidth - column;
            SCREEN_BOTTOM = row * mVideoLayoutHeight + mVideoLayoutHeight - row;
        }

        // 按计算出的区域布局该通道
        videoLayout.layout(SCREEN_LEFT, SCREEN_TOP, SCREEN_RIGHT, SCREEN_BOTTOM);
    }

    /**
     * 设置视频画面大小
     *
     * @param videoSurfaceView
     * @param videoLayoutWidth
     */
    private void setSurfaceViewSize(VideoSurfaceView videoSurfaceView, int videoLayoutWidth, int videoLayoutHeight) {
        ViewGroup.LayoutParams layoutParam = videoSurfaceView
                .getLayoutParams();
        layoutParam.width = videoLayoutWidth - 4;
        layoutParam.height = (int) (videoLayoutWidth / ratio - 4);
        videoSurfaceView.setLayoutParams(layoutParam);

    }

    /**
     * 双击最大化当前通道
     *
     * @param channel
     */
    public void doubleMax(int channel) {
        // Hides each child whose surface channel differs, and shows the matching one in
        // single-channel mode at cell (0,0) with the visible count set to 1. If no child matches,
        // every child is hidden and the count is unchanged.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            VideoSurfaceLayout videoLayout = (VideoSurfaceLayout) getChildAt(i);
            VideoSurfaceView videoSurfaceView = videoLayout
                    .getVideoSurfaceView();
            if (channel != videoSurfaceView.getChannel()) {// 如果传递下来的channel 不等于currentChannel就不显示！
                videoLayout.setVisibility(View.GONE);
            } else {
                videoLayout.setVisibility(View.VISIBLE);
                videoSurfaceView.setSingleChannel(true);
                mVisibleChannelCountOfCurrentPage = 1;
                setNormalChannels(videoLayout, videoSurfaceView, 0, 0);
            }
        }
    }

    public void doubleMin() {
        int count = getChildCount();
        // The count resets to 4 whatever the page had before; the cells are re-placed by the next
        // onLayout pass, not here.
        mVisibleChannelCountOfCurrentPage = 4;
        for (int i = 0; i < count; i++) {
            VideoSurfaceLayout videoLayout = (VideoSurfaceLayout) getChildAt(i);
            VideoSurfaceView videoSurfaceView = videoLayout.getVideoSurfaceView();
            videoLayout.setVisibility(View.VISIBLE);
            videoSurfaceView.setSingleChannel(false);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling more than 120 px to the left reports true, and more than 120 px to the right
        // reports false. Shorter flings, or no listener, return false so the event is not
        // consumed.
        if (onSlideListener == null) {
            return false;
        } else {
            if (e1.getX() - e2.getX() > 120) {
                LogUtils.INSTANCE.d("VideoLinearLayout", "------>向左滑动");
                this.onSlideListener.onSlideListener(true);
            } else if (e1.getX() - e2.getX() < -120) {
                LogUtils.INSTANCE.d("VideoLinearLayout", "------>向右滑动");
                this.onSlideListener.onSlideListener(false);
            } else {
                return false;
            }
            return true;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each event reaches the detector first, and normal dispatch always follows, so the
        // children still receive every touch.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel, boolean isDoubleMax) {
        if(onVideoFrameDoubleTapListener == null) {
            return;
        }
        onVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(channel, isDoubleMax);
    }

    public void setOnVideoFrameDoubleTapListener(VideoSurfaceView.OnVideoFrameDoubleTapListener onVideoFrameDoubleTapListener) {
        this.onVideoFrameDoubleTapListener = onVideoFrameDoubleTapListener;
    }

    @Override
    public void mySurfaceCreated(int channel, SurfaceHolder holder) {
        if(onMySurfaceHolderCallback == null) {
            return;
        }
        onMySurfaceHolderCallback.mySurfaceCreated(channel, holder);
    }

    @Override
    public void mySurfaceChanged(int channel, SurfaceHolder holder, int format, int width, int height) {
        if(onMySurfaceHolderCallback == null) {
            return;
        }
        onMySurfaceHolderCallback.mySurfaceChanged(channel, holder, format, width, height);
    }

    @Override
    public void mySurfaceDestroyed(int channel, SurfaceHolder holder) {
        if(onMySurfaceHolderCallback == null) {
            return;
        }
        onMySurfaceHolderCallback.mySurfaceDestroyed(channel, holder);
    }

    public void setOnMySurfaceHolderCallback(OnMySurfaceHolderCallback onMySurfaceHolderCallback) {
        this.onMySurfaceHolderCallback = onMySurfaceHolderCallback;
    }
}
