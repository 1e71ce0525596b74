/*
 * Wraps a video surface view with a channel label and top and bottom text strips. Construction
 * inflates the layout, finds the inner views and adds the inflated root as this view's only child.
 * Callers set the channel, visibility and strip heights here, and the layout forwards them to the
 * inner views. Double taps from the surface view, and any surface lifecycle calls made on this
 * layout, pass on unchanged to listeners registered here, or are dropped when none is set.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.listener.OnMySurfaceHolderCallback;

public class VideoSurfaceLayout extends RelativeLayout implements VideoSurfaceView.OnVideoFrameDoubleTapListener,
        OnMySurfaceHolderCallback {

    private View mContentView;
    private VideoSurfaceView videoSurfaceView;
    private View mVideoSurfaceLay;
    private TextView mChannelNameText;
    private TextView mVideoTopText, mVideoBottomText;
    /**
     * Zero-based channel index; the label shows it plus one.
     */
    private int mChannel;

    /**
     * Outside receivers for forwarded events; either may stay null, in which case the matching
     * forwarding method drops the event.
     */
    private OnMySurfaceHolderCallback onMySurfaceHolderCallback;
    private VideoSurfaceView.OnVideoFrameDoubleTapListener onVideoFrameDoubleTapListener;

    public VideoSurfaceLayout(Context context) {
        super(context);
        init(context);
    }


    public VideoSurfaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoSurfaceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated with a null parent, so the root's layout_ attributes are dropped and addView
        // below gives it RelativeLayout's default wrap-content params.
        mContentView = LayoutInflater.from(context).inflate(R.layout.video_surfaceview_layout, null);
        videoSurfaceView = mContentView.findViewById(R.id.video_videosurfaceview);
        mVideoSurfaceLay = mContentView.findViewById(R.id.video_lay);
        mChannelNameText = mContentView.findViewById(R.id.tv_group_channel);
        mVideoTopText = mContentView.findViewById(R.id.tv_video_top);
        mVideoBottomText = mContentView.findViewById(R.id.tv_video_bottom);
        // mChannel is still 0 here, so the surface view starts on channel 0 until setChannel is
        // called.
        videoSurfaceView.setChannel(mChannel);
        // The layout registers itself so that the surface view's double taps pass through
        // onVideoFrameDoubleTapListener below.
        videoSurfaceView.setOnVideoFrameDoubleTapListener(this);
        addView(mContentView);
    }

    public VideoSurfaceView getVideoSurfaceView() {
        return videoSurfaceView;
    }

    public View getVideoSurfaceLay() {
        return mVideoSurfaceLay;
    }

    private void setChannelName(int channel) {
        // %s on an int prints its decimal value, so 3 becomes "CH - 3".
        mChannelNameText.setText(String.format("CH - %s", channel));
    }

    // Channel label is shown 1-based
    public void setChannel(int channel) {
        // For example, setChannel(0) stores 0 for getChannel and the surface view but shows "CH -
        // 1".
        mChannel = channel;
        videoSurfaceView.setChannel(channel);
        setChannelName(channel + 1);
    }

    public int getChannel() {
        return mChannel;
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel, boolean isSingleChannel) {
        // The channel and single-channel flag come straight from the surface view and are passed
        // on untouched.
        if (onVideoFrameDoubleTapListener == null) return;
        onVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(channel, isSingleChannel);
    }

    public void setOnVideoFrameDoubleTapListener(VideoSurfaceView.OnVideoFrameDoubleTapListener listener) {
        this.onVideoFrameDoubleTapListener = listener;
    }

    @Override
    public void mySurfaceCreated(int channel, SurfaceHolder holder) {
        // Surface lifecycle calls are passed on unchanged when a callback is registered and are
        // ignored otherwise.
        if (onMySurfaceHolderCallback == null) return;
        onMySurfaceHolderCallback.mySurfaceCreated(channel, holder);
    }

    @Override
    public void mySurfaceChanged(int channel, SurfaceHolder holder, int format, int width, int height) {
        if (onMySurfaceHolderCallback == null) return;
        onMySurfaceHolderCallback.mySurfaceChanged(channel, holder, format, width, height);
    }


    @Override
    public void mySurfaceDestroyed(int channel, SurfaceHolder holder) {
        if (onMySurfaceHolderCallback == null) return;
        onMySurfaceHolderCallback.mySurfaceDestroyed(channel, holder);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The inner views are set too, so the surface view's own visibility matches the layout's
        // rather than only its parent's.
        videoSurfaceView.setVisibility(visibility);
        mVideoSurfaceLay.setVisibility(visibility);
        mContentView.setVisibility(visibility);
    }

    public void setOnMySurfaceHolderCallback(OnMySurfaceHolderCallback surfaceHolderCallback) {
        this.onMySurfaceHolderCallback = surfaceHolderCallback;
    }


    public void setSurfaceOutSize(int currentHeight) {
        // Both strips get the same height in pixels. setLayoutParams is called after editing so
        // the change triggers a new layout. getLayoutParams must not return null, which holds
        // while the views sit inside the inflated layout.
        ViewGroup.LayoutParams layoutParams = mVideoTopText.getLayoutParams();
        layoutParams.height = currentHeight;
        mVideoTopText.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams bottomLayoutParams = mVideoBottomText.getLayoutParams();
        bottomLayoutParams.height = currentHeight;
        mVideoBottomText.setLayoutParams(bottomLayoutParams);
    }
}
