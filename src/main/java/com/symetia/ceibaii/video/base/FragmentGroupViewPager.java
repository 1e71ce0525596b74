/*
 * Hosts a swipeable pager of FragmentGroupVideo pages, one per group of channels, and sits between
 * those pages and its own parent fragment. onCreate reads the page count, tiles per page, last
 * page's count and channel list. initViews builds every page at once through the adapter and sets
 * the start page, then doBusiness hooks page changes. mCurrentPosition tracks the visible page, so
 * resize, highlight and rename calls reach only that page. Taps from the pages come back here and
 * go up to the parent; a double tap switches to single view after a short delay.
 */
package com.symetia.ceibaii.video.base;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseFragment;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.listener.IndicatorViewPager;
import com.symetia.ceibaii.listener.OnMyChangeVideoSizeListener;
import com.symetia.ceibaii.listener.OnMySingleVideoPageChangeListener;
import com.symetia.ceibaii.listener.OnMyVideoPageChangeListener;
import com.symetia.ceibaii.listener.OnVideoFrameChangedListener;
import com.symetia.ceibaii.utils.JsonUtils;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.rmsurface.VideoSurfaceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FragmentGroupViewPager extends BaseFragment implements OnMyChangeVideoSizeListener, VideoSurfaceView.OnMyVideoDoubleTapListener,VideoSurfaceView.OnMyVideoSingleTapListener {
    private static final String PARAM_DEVNAME = "devname";
    private static final String PARAM_PAGES = "pages";
    private static final String PARAM_CURRENT_PAGE = "currentPage";
    private static final String PARAM_COUNT_LAST_PAGE = "countLastPage";
    private static final String PARAM_CHANNEL_PAGE = "pageChannel";
    private static final String PARAM_CHANNEL_STATUS = "channelstatus";
    @BindView(R.id.pager)
    public ViewPager mPager;
    private IndicatorViewPager mIndicatorViewPager;
    private int mPages;
    private int mCurrentPage;
    private int mCountLastPage;
    /**
     * Index of the page on screen. initViews sets it from mCurrentPage, onPageSelected updates it,
     * and every forwarding method reads it.
     */
    private int mCurrentPosition;
    private int mChannelByPage = 4;
    private List<ChannelInfo> mChannelInfos;
    private VideoUtils mVideoUtils;
    private OnMyVideoPageChangeListener onMyVideoPageChangeListener;
    /**
     * All pages built by the adapter, in page order. It is null until initViews runs.
     */
    private List<FragmentGroupVideo>mFragmentGroupList;
    private Fragment mParentFragment;

    public FragmentGroupViewPager() {
    }

    public static FragmentGroupViewPager newInstance(String channelFlag, int pages, int currentPage, int countLastPage, int pageNum, List<ChannelInfo> channelStatus) {
        FragmentGroupViewPager fragment = new FragmentGroupViewPager();
        Bundle args = new Bundle();
        args.putString(PARAM_DEVNAME, channelFlag);
        args.putInt(PARAM_PAGES, pages);
        args.putInt(PARAM_CURRENT_PAGE, currentPage);
        args.putInt(PARAM_COUNT_LAST_PAGE, countLastPage);
        args.putInt(PARAM_CHANNEL_PAGE, pageNum);
        // channelStatus must be a Serializable list, or this cast throws ClassCastException.
        args.putSerializable(PARAM_CHANNEL_STATUS, (Serializable) channelStatus);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPages = getArguments().getInt(PARAM_PAGES);
            mCurrentPage = getArguments().getInt(PARAM_CURRENT_PAGE);
            mCountLastPage = getArguments().getInt(PARAM_COUNT_LAST_PAGE);
            mChannelByPage = getArguments().getInt(PARAM_CHANNEL_PAGE);
            mChannelInfos = JsonUtils.castList(getArguments().getSerializable(PARAM_CHANNEL_STATUS),ChannelInfo.class);
        }
        mVideoUtils = VideoUtils.getInstance();
    }
    @Override
    public void onMyChangeVideoSize(int channel, int videoScaleType,float frameRate) {
        // Forwards only to the page on screen, and does nothing before the pages exist.
        if(mFragmentGroupList==null)return;
        final FragmentGroupVideo fragmentGroupVideo = mFragmentGroupList.get(mCurrentPosition);
        if (fragmentGroupVideo==null)return;
        fragmentGroupVideo.onMyChangeVideoSize(channel,videoScaleType,frameRate);
    }

    public void setOnVideoPageChangeListener(OnMyVideoPageChangeListener onMyVideoPageChangeListener) {
        this.onMyVideoPageChangeListener = onMyVideoPageChangeListener;
    }

    @Override
    public void onMyVideoDoubleTap(int channel) {
        // Shows the dialog and waits 350 ms. Then, on the main thread, it hides the dialog and
        // asks the parent to switch to a single-channel frame for the tapped channel.
        showVideoDialog();
        addSubscription(
                Observable.timer(350, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            hideVideoDialog();
                            if (mParentFragment instanceof OnVideoFrameChangedListener) {
                                ((OnVideoFrameChangedListener) mParentFragment).onVideoFrameChangedListener(channel, VideoFrameType.SINGLE);
                            }
                        })
        );

    }


    public void setParentFragment(Fragment parentFragment){
        mParentFragment=parentFragment;
    }

    @Override
    public void onMyVideoSingleTap(int channel) {
        if (mParentFragment instanceof VideoSurfaceView.OnMyVideoSingleTapListener)
        ((VideoSurfaceView.OnMyVideoSingleTapListener) mParentFragment).onMyVideoSingleTap(channel);
    }

    @Override
    public int bindLayout() {
        return R.layout.video_pager;
    }

    @Override
    public void initViews() {
        // The adapter's constructor creates every page at once, so mFragmentGroupList exists from
        // this line on.
        MyFragmentStatePagerAdapter pagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(pagerAdapter);
        mPager.setCurrentItem(mCurrentPage);
        // Copied by hand because the page listener is added only in doBusiness, so setting the
        // item here reaches no onPageSelected of this class.
        mCurrentPosition = mCurrentPage;
        // An offscreen limit of mPages keeps every page alive, so the stored instances stay the
        // ones the pager shows.
        mPager.setOffscreenPageLimit(mPages);
    }

    @Override
    public void doBusiness() {
        mPager.addOnPageChangeListener(new OnMySingleVideoPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                if (onMyVideoPageChangeListener!=null)
                    onMyVideoPageChangeListener.onMyVideoPageChange(VideoFrameType.GROUP,mChannelInfos.get(mChannelByPage*position).getChannel(),position);
                if (mIndicatorViewPager!=null)
                    mIndicatorViewPager.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mIndicatorViewPager!=null)
                    mIndicatorViewPager.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mIndicatorViewPager!=null)
                    mIndicatorViewPager.onPageScrollStateChanged(state);
            }
        });

        // The scroll transformer is installed only on API level 26 exactly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            mPager.setPageTransformer(true, new ScrollOffsetTransformer());
        }
        // The indicator gets the pager only if it was set before this runs. An indicator set later
        // still receives the forwarded callbacks above but never gets the pager.
        if (mIndicatorViewPager!=null)
            mIndicatorViewPager.setIndicatorViewPager(mPager);
    }

    public List<FragmentGroupVideo> getFragmentGroupList(){
        return mFragmentGroupList;
    }

    /**
     * Highlight and rename follow the same pattern: they act on the visible page only and do
     * nothing before the pages exist.
     */
    public void restoreCheckedChannelFrameColor(int channel) {
        if (mFragmentGroupList==null)return;
        FragmentGroupVideo fragmentGroupVideo = mFragmentGroupList.get(mCurrentPosition);
        if (fragmentGroupVideo==null)return;
        fragmentGroupVideo.restoreCheckedChannelFrameColor(channel);
    }
    public void setCheckedChannelFrameColor(int channel) {
        if (mFragmentGroupList==null)return;
        FragmentGroupVideo fragmentGroupVideo = mFragmentGroupList.get(mCurrentPosition);
        if (fragmentGroupVideo==null)return;
        fragmentGroupVideo.setCheckedChannelFrameColor(channel);
    }
    public void resetChannelName(final String devAlias, final int     playChannel, final int index) {
        if (mFragmentGroupList==null)return;
        FragmentGroupVideo fragmentGroupVideo = mFragmentGroupList.get(mCurrentPosition);
        if (fragmentGroupVideo==null)return;
        fragmentGroupVideo.resetChannelName(devAlias,playChannel,index);
    }
    public  void setIndicatorViewPager(IndicatorViewPager indicatorViewPager){

        mIndicatorViewPager  = indicatorViewPager;

    }

    /**
     * Builds all pages in its constructor, and getItem returns those same stored instances.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            List<FragmentGroupVideo> fragments = new ArrayList<>(mPages);
            Map<Integer, Integer> channelsMap;
            FragmentGroupVideo fragmentGroupVideo;
            for (int i = 0; i < mPages; i++) {
                // The last page gets mCountLastPage channels; every other page passes -1 to both
                // getChannelsMap and newInstance.
                if (i == mPages - 1) {
                    channelsMap = mVideoUtils.getChannelsMap(i, mCountLastPage, mChannelByPage);
                    fragmentGroupVideo = FragmentGroupVideo.newInstance(i, mCountLastPage, mChannelByPage,mPages,channelsMap);
                } else {
                    channelsMap = mVideoUtils.getChannelsMap(i, -1, mChannelByPage);
                    fragmentGroupVideo = FragmentGroupVideo.newInstance(i, -1, mChannelByPage,mPages,channelsMap);
                }
                // The map is given both as an argument and directly, so the page holds it before
                // its onCreate runs.
                fragmentGroupVideo.setChannelsMap(channelsMap);
                // Pages report their taps to this fragment, not to its parent.
                fragmentGroupVideo.setParentFragment(FragmentGroupViewPager.this);
                fragments.add(fragmentGroupVideo);
            }
            // The adapter and every forwarding method read this one synchronized list.
            mFragmentGroupList = Collections.synchronizedList(fragments);
        }

        @Override
        public Fragment getItem(int position) {

            return mFragmentGroupList.get( position ) ;
        }


        @Override
        public int getCount() {
            return mFragmentGroupList.size();
        }
    }

}
