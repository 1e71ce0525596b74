/*
 * Shows one video channel inside a RmSurfaceView and forwards its taps and surface events.
 * newInstance stores the channel number and the page index in the arguments, and onCreate reads
 * them back. initViews then takes the inner VideoSurfaceView and the two labels from the bound
 * view, registers this fragment for tap and surface callbacks, and applies the saved video scale.
 * Taps go to whatever parent fragment was set through setParentFragment, so that setter must be
 * called for taps to go anywhere. A created surface is announced on the event bus with its channel
 * number.
 */
package com.symetia.ceibaii.video.base;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseFragment;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.listener.OnMyChangeVideoSizeListener;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.rmsurface.OnMySurfaceHolderCallback;
import com.symetia.rmsurface.RmSurfaceView;
import com.symetia.rmsurface.VideoSurfaceView;

public class FragmentSingleVideo extends BaseFragment implements OnMyChangeVideoSizeListener, VideoSurfaceView.OnMyVideoDoubleTapListener, VideoSurfaceView.OnMyVideoSingleTapListener, OnMySurfaceHolderCallback {

    /**
     * These argument keys are shared by newInstance and onCreate; if the two sides disagree,
     * getInt returns its default of 0 and the fragment shows channel 0.
     */
    private static final String CHANNEL = "channel";
    private static final String CHANNEL_INDEX = "channelIndex";

    @BindView(R.id.rm_surfaceview_single)
    public RmSurfaceView rmSurfaceView;

    public TextView mChannelIdTv;
    public TextView mChannelNameTv;
    public VideoSurfaceView mVideoSurfaceView;

    private int mCurrChannel;
    private int mChannelIndex;
    private Fragment mParentFragment;

    private final static String TAG = FragmentSingleVideo.class.getSimpleName();

    /**
     * The scale is read from preferences once, when the instance is built, and initViews passes it
     * as the size type with a scale of 0.
     */
    private final int mVideoScale = SharedPreferencesUtil.getInstance().getVideoScale();

    public VideoSurfaceView getVideoSurfaceView() {
        return mVideoSurfaceView;
    }

    public TextView getChannelNameText() {
        return mChannelNameTv;
    }

    @Override
    public int bindLayout() {
        return R.layout.video_view;
    }

    @Override
    public void initViews() {
        // Every view used here comes from the bound rmSurfaceView, so binding must already have
        // happened; the callbacks send surface and tap events back to this fragment.
        mVideoSurfaceView = rmSurfaceView.getVideoSurfaceView();
        mVideoSurfaceView.setOnMySurfaceHolderCallback(this);
        mChannelIdTv = rmSurfaceView.getChannelTextView();
        mChannelNameTv = rmSurfaceView.getNameTextView();
        mVideoSurfaceView.setOnMyVideoDoubleTapListener(this);
        mVideoSurfaceView.setOnMyVideoSingleTapListener(this);
        // The label shows the index counted from 1, so index 0 shows "1"; the real channel number
        // goes only to the surface view.
        mChannelIdTv.setText(String.valueOf(mChannelIndex + 1));
        mVideoSurfaceView.setChannel(mCurrChannel);
        if (getActivity() != null) {
            VideoUtils.getInstance().setChannelImgSize(mVideoScale, 0, rmSurfaceView);
        }
    }

    @Override
    public void doBusiness() {
    }

    @Override
    public void onMyChangeVideoSize(int channelNo, int sizeType, float scale) {
        // Skips the resize when the view is not bound or the fragment is not attached to an
        // activity.
        if (rmSurfaceView == null || getActivity() == null) {
            return;
        }
        // The resize is queued on the view with post, so it runs on the UI thread whichever thread
        // called this method.
        rmSurfaceView.post(() -> VideoUtils.getInstance().setChannelImgSize(sizeType, scale, rmSurfaceView));
    }

    @Override
    public void onMyVideoDoubleTap(int channel) {
        // The tap is passed on only when the parent implements the listener; with no parent set,
        // the tap is dropped.
        if (mParentFragment instanceof VideoSurfaceView.OnMyVideoDoubleTapListener) {
            ((VideoSurfaceView.OnMyVideoDoubleTapListener) mParentFragment).onMyVideoDoubleTap(channel);
        }
    }

    @Override
    public void onMyVideoSingleTap(int channel) {
        if (mParentFragment instanceof VideoSurfaceView.OnMyVideoSingleTapListener) {
            ((VideoSurfaceView.OnMyVideoSingleTapListener) mParentFragment).onMyVideoSingleTap(channel);
        }
    }

    /**
     * Both values go into the arguments bundle so they can be read again in onCreate, including
     * after the fragment is recreated.
     */
    public static FragmentSingleVideo newInstance(int channelNo, int channelIndex) {
        FragmentSingleVideo fragment = new FragmentSingleVideo();
        Bundle args = new Bundle();
        args.putInt(CHANNEL, channelNo);
        args.putInt(CHANNEL_INDEX, channelIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both the channel and the index stay 0.
        if (getArguments() != null) {
            mCurrChannel = getArguments().getInt(CHANNEL);
            mChannelIndex = getArguments().getInt(CHANNEL_INDEX);
        }
    }

    public void setParentFragment(Fragment parentFragment) {
        this.mParentFragment = parentFragment;
    }

    @Override
    public void mySurfaceCreated(int channel, SurfaceHolder holder) {
        // Other components learn through the event bus, keyed by channel, that this surface is
        // ready; the changed and destroyed callbacks do nothing.
        eventBusPost(new MsgEvent.SurfaceCreated(channel));
    }

    @Override
    public void mySurfaceChanged(int channel, SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void mySurfaceDestroyed(int channel, SurfaceHolder holder) {

    }
}
