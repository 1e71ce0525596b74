/*
 * Pages through single-channel video tiles in a ViewPager, one page per ChannelInfo entry.
 * onCreate reads the channel count, the start position and the channel list from the arguments.
 * initViews builds an adapter whose constructor creates every FragmentSingleVideo at once, with
 * this fragment as each page's parent. Taps and resize requests travel from the pages up through
 * this fragment to its own parent. Page changes go to the page listener and to the optional
 * indicator. onCreate must run before initViews, and initViews before doBusiness, because each
 * step uses what the previous one filled in.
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
import com.symetia.rmsurface.VideoSurfaceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FragmentSingleViewPager extends BaseFragment implements VideoSurfaceView.OnMyVideoDoubleTapListener, OnMyChangeVideoSizeListener, VideoSurfaceView.OnMyVideoSingleTapListener {

    private Fragment mParentFragment;
    private IndicatorViewPager mIndicatorViewPager;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String PARAM_DEVNAME = "devname";
    private static final String PARAM_CHANNELS = "channels";
    private static final String PARAM_CHANNEL_STATUS = "channelstatus";
    private static final String PARAM_CURRENT_CHANNEL = "currentChannel";
    private static final String PARAM_CURRENT_POSITION = "currentPosition";
    private static final String PARAM_IS_MAP = "isMap";
    private static final String TAG = "FragmentSingleViewPager";

    @BindView(R.id.pager)
    public ViewPager mSingleVideoVp;

    /**
     * 通道总数
     */
    private int mChannels;

    /**
     * 当前页位置
     */
    private int mCurrentPosition;

    /**
     * 数据
     */
    private List<ChannelInfo> mChannelsList;

    /**
     * 页面集合
     */
    private List<FragmentSingleVideo> mSingleVideoFragments;

    private OnMyVideoPageChangeListener onMyVideoPageChangeListener;

    /**
     * param2 is the channel count, later used as the offscreen page limit; currentPosition is the
     * page to open first. The list is cast to Serializable, so it must be a serializable List type
     * or the cast throws ClassCastException.
     */
    public static FragmentSingleViewPager newInstance(String param1, int param2, int param3, int currentPosition, boolean isMap, List<ChannelInfo> channelInfoList) {
        FragmentSingleViewPager fragment = new FragmentSingleViewPager();
        Bundle args = new Bundle();
        args.putString(PARAM_DEVNAME, param1);
        args.putInt(PARAM_CHANNELS, param2);
        args.putInt(PARAM_CURRENT_CHANNEL, param3);
        args.putInt(PARAM_CURRENT_POSITION, currentPosition);
        args.putBoolean(PARAM_IS_MAP, isMap);
        args.putSerializable(PARAM_CHANNEL_STATUS, (Serializable) channelInfoList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(PARAM_DEVNAME);
            mChannels = getArguments().getInt(PARAM_CHANNELS);
            getArguments().getInt(PARAM_CURRENT_CHANNEL);
            // The list returned by castList decides how many pages there are and which channel
            // each page shows.
            mChannelsList = JsonUtils.castList(getArguments().getSerializable(PARAM_CHANNEL_STATUS), ChannelInfo.class);
            mCurrentPosition = getArguments().getInt(PARAM_CURRENT_POSITION);
        }
    }
    @Override
    public int bindLayout() {
        return R.layout.video_pager;
    }

    public void setParentFragment(Fragment fragment) {
        mParentFragment = fragment;
    }

    public void setOnMyVideoPageChangeListener(OnMyVideoPageChangeListener listener) {
        onMyVideoPageChangeListener = listener;
    }

    /**
     * 设置视频比例
     *
     * @param channelNo
     * @param sizeType
     * @param scale
     */
    @Override
    public void onMyChangeVideoSize(int channelNo, int sizeType, float scale) {
        // Before initViews builds the pages there is nothing to resize.
        if (mSingleVideoFragments == null) {
            return;
        }
        // The loop walks the channel list and uses i to index the fragment list, which has the
        // same length because the adapter made one page per entry; a null page ends the whole loop
        // instead of skipping only that page.
        for (int i = 0; i < mChannelsList.size(); i++) {
            FragmentSingleVideo pager = mSingleVideoFragments.get(i);
            if (pager == null) {
                return;
            }
            int channelNum = mChannelsList.get(i).getChannel();
            // size type 3 applies only to the matching channel, other types to all channels
            if (channelNum == channelNo && sizeType == 3) {
                pager.onMyChangeVideoSize(channelNo, sizeType, scale);
                continue;
            }
            // For example, with channels [1,2,3], channelNo 2 and sizeType 3, only page 1 is
            // resized; with sizeType 1, all three pages are resized, each with its own channel
            // number.
            if (sizeType != 3) {
                pager.onMyChangeVideoSize(channelNum, sizeType, scale);
            }
        }
    }

    @Override
    public void onMyVideoDoubleTap(int channel) {
        // A dialog is shown, and after 350 ms on the main thread it is hidden and the parent is
        // asked to switch the tapped channel to the GROUP frame; the timer is handed to
        // addSubscription.
        showVideoDialog();
        addSubscription(Observable.timer(350, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    hideVideoDialog();
                    if (mParentFragment instanceof OnVideoFrameChangedListener) {
                        ((OnVideoFrameChangedListener) mParentFragment).onVideoFrameChangedListener(channel, VideoFrameType.GROUP);
                    }
                }));
    }

    @Override
    public void onMyVideoSingleTap(int channel) {
        // A single tap is only relayed, and only when the parent implements the single-tap
        // listener.
        if (mParentFragment instanceof VideoSurfaceView.OnMyVideoSingleTapListener) {
            ((VideoSurfaceView.OnMyVideoSingleTapListener) mParentFragment).onMyVideoSingleTap(channel);
        }
    }

    /**
     * The adapter is set before setCurrentItem so the position refers to existing pages; the
     * offscreen limit of mChannels keeps up to that many pages alive on each side of the current
     * page.
     */
    @Override
    public void initViews() {

        //viewpager 适配器（多实例多普段）
        MyFragmentStatePagerAdapter myFragmentStatePagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        //设置viewpager 代理器
        this.mSingleVideoVp.setAdapter(myFragmentStatePagerAdapter);
        //设置当前页
        this.mSingleVideoVp.setCurrentItem(this.mCurrentPosition);
        //viewpager 缓存页面
        this.mSingleVideoVp.setOffscreenPageLimit(mChannels);
    }

    @Override
    public void doBusiness() {

        // Selecting a page records its position, reports a SINGLE frame with that page's channel,
        // and mirrors the change to the indicator; scroll events go only to the indicator.
        this.mSingleVideoVp.addOnPageChangeListener(new OnMySingleVideoPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                if (onMyVideoPageChangeListener != null) {
                    // position indexes mChannelsList directly, because page i holds the entry at
                    // index i.
                    onMyVideoPageChangeListener.onMyVideoPageChange(VideoFrameType.SINGLE, mChannelsList.get(position).getChannel(), position);
                }
                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager.onPageScrollStateChanged(state);
                }
            }
        });

        // The transformer is installed only when the SDK level equals O exactly, not on later
        // levels.
        if (android.os.Build.VERSION.SDK_INT  == Build.VERSION_CODES.O) {
            this.mSingleVideoVp.setPageTransformer(true, new ScrollOffsetTransformer());
        }

        // If the indicator is set after this runs, page events still reach it, but it is never
        // linked to the pager.
        if (this.mIndicatorViewPager != null) {
            this.mIndicatorViewPager.setIndicatorViewPager(this.mSingleVideoVp);
        }
    }

    /**
     * All pages are built in advance in the constructor, so mSingleVideoFragments exists as soon
     * as this adapter does.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            // 当前通道集合长度
            int channelListSize = mChannelsList.size();
            // 预设容量为多屏模式通道个数
            List<FragmentSingleVideo> list = new ArrayList<>(mChannels);
            // 遍历通道集合，把通道份数装入集合
            for (int i = 0; i < channelListSize; i++) {
                // The loop index is passed as the page index, so page i is labelled i+1.
                Fragment fragment = FragmentSingleVideo.newInstance(mChannelsList.get(i).getChannel(), i);
                ((FragmentSingleVideo) fragment).setParentFragment(FragmentSingleViewPager.this);
                list.add(((FragmentSingleVideo) fragment));
            }
            // 得到同步通道帧集合
            mSingleVideoFragments = Collections.synchronizedList(list);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem returns the same prebuilt instance for a position every time, which keeps
            // the list the only place pages live and lets onMyChangeVideoSize reach them.
            Fragment fragment = mSingleVideoFragments.get(position);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count is the size of the channel list, not mChannels.
            return mSingleVideoFragments.size();
        }
    }

    /**
     * Returns the synchronized list itself; it is null until initViews has built the adapter.
     */
    public List<FragmentSingleVideo> getFragmentList() {
        return mSingleVideoFragments;
    }

    public void setIndicatorViewPager(IndicatorViewPager indicatorViewPager) {
        this.mIndicatorViewPager = indicatorViewPager;
    }
}
