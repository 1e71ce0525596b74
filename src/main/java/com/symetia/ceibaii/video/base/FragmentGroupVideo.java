/*
 * Shows one page of a multi-channel video grid with up to four tiles, binding each channel in its
 * map to a tile and passing tile events outward. The creation arguments give the page number, the
 * tiles per page and a map from channel index to tile position. onCreate reads them, and initViews
 * then fills the per-tile arrays from that map, so the other methods can only act once the views
 * are built. Taps go to the parent fragment given by setParentFragment, and surface creation is
 * sent as an event. Resize, rename and highlight calls reach single tiles by position and post
 * their work onto the views.
 */
package com.symetia.ceibaii.video.base;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseFragment;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.listener.OnMyChangeVideoSizeListener;
import com.symetia.ceibaii.utils.JsonUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.rmsurface.OnMySurfaceHolderCallback;
import com.symetia.rmsurface.RmSurfaceView;
import com.symetia.rmsurface.VideoSurfaceView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FragmentGroupVideo extends BaseFragment implements OnMyChangeVideoSizeListener, VideoSurfaceView.OnMyVideoDoubleTapListener,VideoSurfaceView.OnMyVideoSingleTapListener,OnMySurfaceHolderCallback {
    private static final String TAG = FragmentGroupVideo.class.getSimpleName();
    private static final String PARAM_PAGE = "page";
    private static final String PARAM_COUNT = "count";
    private static final String  PARAM_CHANNEL_PAGE = "pageChannel";
    private static final String  PARAM_CHANNEL_LIST = "channelList";
    /**
     * Tile containers and surface widgets, indexed by tile position. A position value p from
     * mChannelsMap selects element p of both arrays, so a page holds at most four tiles.
     */
    private final int[] mVideoLayIds = {R.id.lay_channle1, R.id.lay_channle2, R.id.lay_channle3, R.id.lay_channle4};
    private final int[] rmSurfaceViewIds={R.id.rm_surfaceview1,R.id.rm_surfaceview2,R.id.rm_surfaceview3,R.id.rm_surfaceview4};

    /**
     * These per-tile arrays are sized to mEachPageNum in initViews and indexed by tile position.
     * Slots for positions with no channel stay null.
     */
    private VideoSurfaceView[] mChannelSurfaceArr;
    private TextView[] mChannelNameTvArr;
    private View[] mChannelLayoutArr;
    /**
     * Tiles per page. onCreate replaces it with the argument, and it is used both to size the tile
     * arrays and to split a channel index into page and position.
     */
    private int mEachPageNum = 4;
    private int mVideoScaleType = 3;
    private int mCurrentPage = 0;
    /**
     * Channel indexes taken from the map's keys in the map's iteration order. Index i in this list
     * numbers the tile labels.
     */
    private List<Integer>mChannelsIndexList;
    private Fragment mParentFragment;
    private Map<Integer, Integer> mChannelsMap;
    @BindView(R.id.tv_channel_not_anything)
    public TextView mNotAnyThingTv;
    private RmSurfaceView[] rmSurfaceViews;

    public FragmentGroupVideo() {
    }

    public static FragmentGroupVideo newInstance(int page,int count,int pageChannel,int pages,Map<Integer, Integer>channelList) {
        FragmentGroupVideo fragment = new FragmentGroupVideo();
        Bundle args = new Bundle();

        args.putInt(PARAM_PAGE, page);
        args.putInt(PARAM_COUNT, count);
        args.putInt(PARAM_CHANNEL_PAGE, pageChannel);
        // The map must be Serializable, or this cast throws ClassCastException.
        args.putSerializable(PARAM_CHANNEL_LIST, (Serializable) channelList);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
                mEachPageNum = arguments.getInt(PARAM_CHANNEL_PAGE);
                mChannelsMap = JsonUtils.castMap(arguments.getSerializable(PARAM_CHANNEL_LIST),Integer.class,Integer.class);
                mCurrentPage = arguments.getInt(PARAM_PAGE);
        }


        // The scale type comes from saved preferences rather than from the arguments, so each page
        // starts with the last chosen scaling.
        mVideoScaleType = SharedPreferencesUtil.getInstance().getVideoScale();
    }
    public void setParentFragment(Fragment parentFragment){
        mParentFragment=parentFragment;
    }

    @Override
    public void onMyChangeVideoSize(int channel, int videoScaleType,float frameRate) {
        // Does nothing until initViews has built the index list and the fragment is attached to an
        // activity.
        if (mChannelsMap==null||mChannelsIndexList==null||baseActivity == null) {
            return;
        }
        mVideoScaleType = videoScaleType;
        // Channel -1 means every tile. The loop walks positions 0 to size-1, so it reaches the
        // tiles when the map places channels at those positions.
        if (-1==channel){
            for (int i = 0; i < mChannelsIndexList.size(); i++) {
                final RmSurfaceView rmSurfaceView = rmSurfaceViews[i];
                if (rmSurfaceView!=null) {
                    // The resize is posted so it runs on the UI thread in the view's message
                    // queue.
                    rmSurfaceView.post(() -> VideoUtils.getInstance().setChannelImgSize(videoScaleType,frameRate, rmSurfaceView));
                }
           }
        }else{
            // Acts only when the channel belongs to this page. For example, with 4 per page on
            // page 1, only channels 4 to 7 pass.
            if (channel / mEachPageNum == mCurrentPage) {
                // Maps a list index to its tile. With 4 per page, index 6 is on page 1, tile 2.
                final int position = channel % mEachPageNum;
                if (mChannelSurfaceArr.length <= position || mChannelSurfaceArr[position] == null) {
                    return;
                }
                final RmSurfaceView rmSurfaceView = rmSurfaceViews[position];
                rmSurfaceView.post(() -> VideoUtils.getInstance().setChannelImgSize(videoScaleType,frameRate, rmSurfaceView));
            }
        }

    }

    @Override
    public void onMyVideoDoubleTap(int channel) {
        if (mParentFragment instanceof VideoSurfaceView.OnMyVideoDoubleTapListener){
            ((VideoSurfaceView.OnMyVideoDoubleTapListener)mParentFragment).onMyVideoDoubleTap(channel);
        }


    }

    /**
     * Renames the tile at position channel and rebinds its surface to playChannel. The label shows
     * playChannel one-based, so alias Cam with playChannel 2 reads "Cam - 3". Both updates are
     * posted to the views' queues.
     */
    public void resetChannelName(final String devalias,final int playChannel,final int channel){
        if (mChannelNameTvArr==null||mChannelNameTvArr[channel]==null){
            return;
        }
        mChannelNameTvArr[channel].post(() -> {
            mChannelNameTvArr[channel].setText(String.format(Locale.getDefault(),"%s - %d",devalias, playChannel +1));
        });
        mChannelSurfaceArr[channel].post(()->{
            mChannelSurfaceArr[channel].setChannel(playChannel);
        });

    }

    public void setChannelsMap(Map<Integer, Integer> channelsMap) {
        mChannelsMap = channelsMap;
    }

    public void restoreCheckedChannelFrameColor(int playChannel) {
        // Tile position uses the same modulo as in onMyChangeVideoSize. For example, channel 5
        // with 4 per page resets tile 1 to the default frame drawable.
        final int position = playChannel % mEachPageNum;
        if (mChannelSurfaceArr != null && mChannelSurfaceArr[position] != null) {
            mChannelLayoutArr[position].post(() -> mChannelLayoutArr[position].setBackgroundResource(R.drawable.channel_default_bg));
        }
    }

    public VideoSurfaceView[] getVideoSurfaceViews(){
        // Returns a copy of the array, so callers cannot replace its slots, but the views inside
        // are the same objects.
        return mChannelSurfaceArr.clone();
    }
    public TextView[] getChannelNameTextViews(){
        return mChannelNameTvArr.clone();
    }

    public void setCheckedChannelFrameColor(int playChannel) {
        LogUtils.INSTANCE.d(TAG,mChannelsMap.toString());
        // Marks the tile with the selected-frame drawable. restoreCheckedChannelFrameColor
        // reverses this with the default drawable.
        final int position = playChannel % mEachPageNum;
        if (mChannelSurfaceArr != null && mChannelSurfaceArr[position] != null) {
            mChannelLayoutArr[position].post(() -> mChannelLayoutArr[position].setBackgroundResource(R.drawable.channel_selected_bg));
        }
    }

    @Override
    public void onMyVideoSingleTap(int channel) {
        // Single taps go straight to the parent fragment when it listens for them; otherwise they
        // are dropped, as double taps are above.
        if (mParentFragment instanceof VideoSurfaceView.OnMyVideoSingleTapListener)
            ((VideoSurfaceView.OnMyVideoSingleTapListener) mParentFragment).onMyVideoSingleTap(channel);
    }

    @Override
    public int bindLayout() {
        return R.layout.video_group;
    }

    @Override
    public void initViews() {
        // Runs after the layout is bound and builds one tile per map entry, with the key as the
        // channel index and the value as the tile position.
        Set<Integer> integerSet = mChannelsMap.keySet();
        mChannelSurfaceArr = new VideoSurfaceView[mEachPageNum];
        mChannelNameTvArr = new TextView[mEachPageNum];
        TextView mChannelTvArr[] = new TextView[mEachPageNum];
        rmSurfaceViews = new RmSurfaceView[mEachPageNum];
        mChannelLayoutArr = new View[mEachPageNum];
        mChannelsIndexList= new ArrayList<>();

        // The empty-slot notice is shown only on pages with three tiles.
        mNotAnyThingTv.setVisibility(mEachPageNum==3?View.VISIBLE:View.GONE);

        mChannelsIndexList.addAll(integerSet);
        for (int i = 0; i < mChannelsIndexList.size(); i++) {
            // The map value picks the tile, so a value outside 0 to 3, or at least mEachPageNum,
            // throws ArrayIndexOutOfBoundsException.
            int channelPos=mChannelsMap.get(mChannelsIndexList.get(i));
            mChannelLayoutArr[channelPos] = mBaseView.findViewById(mVideoLayIds[channelPos]);
            rmSurfaceViews[channelPos]=mBaseView.findViewById(rmSurfaceViewIds[channelPos]);
            rmSurfaceViews[channelPos].setVisibility(View.VISIBLE);
            mChannelSurfaceArr[channelPos] = rmSurfaceViews[channelPos].getVideoSurfaceView();
            // Registers this fragment for surface, double-tap and single-tap callbacks, which
            // carry the channel set just below.
            mChannelSurfaceArr[channelPos].setOnMySurfaceHolderCallback(this);
            mChannelSurfaceArr[channelPos].setChannel(mChannelsIndexList.get(i));
            //添加双击切换单路视频监听
            mChannelSurfaceArr[channelPos].setOnMyVideoDoubleTapListener(this);
            mChannelSurfaceArr[channelPos].setOnMyVideoSingleTapListener(this);

            mChannelTvArr[i] = rmSurfaceViews[channelPos].getChannelTextView();
            // Numbers tiles across pages. For example, page 2 with 4 per page and i = 1 gives
            // label 10.
            mChannelTvArr[i].setText(String.valueOf(mCurrentPage*mEachPageNum+i+1));

            mChannelNameTvArr[channelPos] = rmSurfaceViews[channelPos].getNameTextView();
            // Scaling is applied only while attached to an activity, and frame rate 0 is passed at
            // this point.
            if (getActivity()!=null){
                VideoUtils.getInstance().setChannelImgSize(mVideoScaleType,0,rmSurfaceViews[channelPos]);
            }
            // With both Z-order flags false, the surfaces sit beneath the window, so the frames
            // and labels drawn over them stay visible.
            mChannelSurfaceArr[channelPos].setZOrderOnTop(false);
            mChannelSurfaceArr[channelPos].setZOrderMediaOverlay(false);

            mChannelLayoutArr[channelPos].setVisibility(View.VISIBLE);
            mChannelSurfaceArr[channelPos].setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void doBusiness() {

    }

    @Override
    public void mySurfaceCreated(int channel, SurfaceHolder holder) {
        // Posts a SurfaceCreated event for this channel through the base class's event bus.
        // Surface change and destruction are not reported.
        eventBusPost(new MsgEvent.SurfaceCreated(channel));
    }

    @Override
    public void mySurfaceChanged(int channel, SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void mySurfaceDestroyed(int channel, SurfaceHolder holder) {
    }

}
