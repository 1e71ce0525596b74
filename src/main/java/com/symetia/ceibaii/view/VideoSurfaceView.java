/*
 * Renders a channel's video through a native surface base class and turns touches into tap
 * callbacks. All touch events go to a gesture detector. A confirmed single tap reports the
 * channel. A double tap reports the channel to a one-second-filtered listener and to a frame
 * listener that also gets the single-channel flag. setChannel stores the channel and registers the
 * view as its own holder callback. From then on, surface creation posts an EventBus event carrying
 * that channel.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.decode.NativeSurfaceView;

import org.greenrobot.eventbus.EventBus;

public class VideoSurfaceView extends NativeSurfaceView {

    public static final int SCALE_16MATCH_9 = 1;
    public static final int SCALE_4MATCH_3 = 0;
    public static final int SCALE_ADAPTIVE = 2;
    public static final int SCALE_ORIGINAL = 3;
    private static final String TAG = VideoSurfaceView.class.getSimpleName();
    /**
     * Channel index reported with every tap callback and with the surface-created event.
     */
    private int mChannel;

    public VideoSurfaceView(Context context) {
        super(context);
        initPaint();
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogUtils.INSTANCE.d(TAG, "VideoView()");
        initPaint();
    }


    private GestureDetector mGestureDetector;

    private void initPaint() {
        // The detector's double-tap listener is the only source of callbacks to outside code.
        mGestureDetector = new GestureDetector(new OnMyGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnMyDoubleTapListener());
    }

    public void setChannel(int channel) {
        mChannel = channel;
        // Registers this view as its own holder callback so the surface overrides below run. It is
        // called from VideoSurfaceLayout's init and again on each setChannel.
        getHolder().addCallback(this);
    }

    public int getChannel() {
        return mChannel;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event goes to the detector and true is returned, so this view keeps getting the
        // rest of each touch sequence even though onDown returns false; the normal onTouchEvent
        // path is not run.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * These callbacks trigger nothing, and their return values have no effect because
     * dispatchTouchEvent ignores the detector's result.
     */
    private static class OnMyGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    }

    private OnMyVideoSingleTapListener mOnMyVideoSingleTapListener;
    /**
     * Passed unchanged to the frame double-tap listener; false until setSingleChannel changes it.
     */
    private boolean isSingleChannel = false;

    public void setOnMyVideoSingleTapListener(OnMyVideoSingleTapListener listener) {
        this.mOnMyVideoSingleTapListener = listener;
    }

    public interface OnMyVideoSingleTapListener {
        void onMyVideoSingleTap(int channel);
    }

    public void setSingleChannel(boolean singleChannel) {
        isSingleChannel = singleChannel;
    }

    private OnMyVideoDoubleTapListener mOnMyVideoDoubleTapListener;

    public void setOnMyVideoDoubleTapListener(OnMyVideoDoubleTapListener listener) {
        this.mOnMyVideoDoubleTapListener = listener;
    }

    public interface OnMyVideoDoubleTapListener {
        void onMyVideoDoubleTap(int channel);
    }

    private OnVideoFrameDoubleTapListener onVideoFrameDoubleTapListener;

    public interface OnVideoFrameDoubleTapListener {
        void onVideoFrameDoubleTapListener(int channel, boolean isSingleChannel);
    }

    public void setOnVideoFrameDoubleTapListener(OnVideoFrameDoubleTapListener listener) {
        this.onVideoFrameDoubleTapListener = listener;
    }

    /**
     * Time in milliseconds of the last double tap seen while a double-tap listener was set. It
     * starts at 0, so the first double tap always passes the one-second check.
     */
    private long oldTime;

    private class OnMyDoubleTapListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Runs only after the detector rules out a second tap, so a double tap never also
            // produces a single-tap callback.
            LogUtils.INSTANCE.d(TAG, e.toString());
            if (mOnMyVideoSingleTapListener != null) {
                mOnMyVideoSingleTapListener.onMyVideoSingleTap(mChannel);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mOnMyVideoDoubleTapListener != null) {
                // Ignore double taps that follow the previous one within a second
                long newTime = System.currentTimeMillis();
                LogUtils.INSTANCE.e(TAG, "newTime is : " + newTime + " , oldTime is : " + oldTime);
                // Example: taps at 5000 ms then 5600 ms give 600, so the second is ignored.
                // oldTime still moves to 5600, so a further tap at 6400 ms (800 later) is ignored
                // too.
                long duration = newTime - oldTime;
                if (duration >= 1000) {
                    LogUtils.INSTANCE.e(TAG, "double click , duration is : " + duration);
                    mOnMyVideoDoubleTapListener.onMyVideoDoubleTap(mChannel);
                }
                oldTime = newTime;
                LogUtils.INSTANCE.e(TAG, "this is : " + this);
                LogUtils.INSTANCE.e(TAG, "VideoSurfaceView.this is : " + VideoSurfaceView.this);

            }

            // The frame listener is called on every double tap, whatever the one-second filter
            // above decided; false is returned only when it is missing.
            if (onVideoFrameDoubleTapListener == null) {
                return false;
            }

            onVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel, isSingleChannel);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        LogUtils.INSTANCE.d(TAG, "surfaceCreated channel = " + mChannel);
        // Posted after the superclass setup; the channel sent is the one last given to setChannel,
        // so the channel should be set before the surface appears.
        EventBus.getDefault().post(new MsgEvent.SurfaceCreated(mChannel));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Beyond the superclass handling, changes and destruction are only logged; no event is
        // posted for them.
        super.surfaceChanged(holder, format, width, height);
        LogUtils.INSTANCE.d(TAG, "surfaceChanged channel = " + mChannel);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        LogUtils.INSTANCE.d(TAG, "surfaceDestroyed channel = " + mChannel);
    }
}
