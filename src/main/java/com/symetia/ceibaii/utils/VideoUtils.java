/*
 * Singleton that keeps a channel status map and an ordered channel list for paged video views,
 * plus helpers for surface aspect ratio and byte-size text. getAllChannels must run before
 * getChannelsMap, because the latter pages through the list the former fills, with playing
 * channels sorted first and stopped ones after.
 */
package com.symetia.ceibaii.utils;

import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.rmsurface.RmSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>描述 : 视频播放util</p>
 */
public class VideoUtils {
    private final static String TAG = VideoUtils.class.getSimpleName();

    /**
     * The map last passed to getAllChannels; it is null until then.
     */
    private Map<Integer, ChannelInfo> videoStatusMap;
    private final List<ChannelInfo> mPlayChannelsList = new ArrayList<>();
    private final List<ChannelInfo> mStopChannelsList = new ArrayList<>();
    private final List<ChannelInfo> mAllChannelsList = new ArrayList<>();

    private VideoUtils() {
    }

    private static VideoUtils instance;

    public static synchronized VideoUtils getInstance() {
        if (instance == null) {
            instance = new VideoUtils();
        }
        return instance;
    }


    /**
     * 设置图像的比例,单个窗口时的效果
     * 支持 4:3 16:9 原始大小 自定义比例 1:1
     * @param ratioClick 选择的比例
     * @param ratioValue 自定义比例的值,为0时使用4:3
     * @param rmSurface 显示画面
     */
    public void setChannelImgSize(int ratioClick, float ratioValue, RmSurfaceView rmSurface) {
        // Codes: 0 gives 4:3, 1 gives 16:9, 2 gives an empty string, 3 gives the custom value
        // (1.5f gives "1.5", 0 gives "4:3"), and any other code gives 1:1.
        String dimension = "4:3";
        switch (ratioClick) {
            case 0:
                dimension = "4:3";
                break;
            case 1:
                dimension = "16:9";
                break;
            case 2:
                dimension = "";
                break;
            case 3:
                dimension = (Float.compare(ratioValue, 0) == 0) ? "4:3" : Float.toString(ratioValue);
                break;
            default:
                dimension = "1:1";
                break;
        }
        rmSurface.setSurfaceDimensionRatio(dimension);
    }

    /**
     * 获取通道map
     *
     * @return <通道号， 刷新的surfaceView id>
     */
    public Map<Integer, Integer> getChannelsMap(int pageIndex, int pageCount, int viewSize) {
        Map<Integer, Integer> tempChannelsMap = new LinkedHashMap<>();

        // -1 means a full page of viewSize channels.
        if (pageCount == -1) {
            pageCount = viewSize;
        }

        if (mAllChannelsList.isEmpty()) {
            return tempChannelsMap;
        }
        // Example: pageIndex 1, viewSize 4 and pageCount 4 map list positions 4 to 7 to views 0 to
        // 3, in list order.
        int start = pageIndex * viewSize;
        for (int i = start; i < start + pageCount; i++) {
            tempChannelsMap.put(mAllChannelsList.get(i).getChannel(), i % viewSize);
        }

        return tempChannelsMap;
    }

    public Map<Integer, ChannelInfo> getVideoStatusMap() {
        return videoStatusMap;
    }


    /**
     * Clears and refills all three lists and returns the internal list itself, not a copy.
     */
    public List<ChannelInfo> getAllChannels(Map<Integer, ChannelInfo> videoStatusMap) {

        mPlayChannelsList.clear();
        mStopChannelsList.clear();
        mAllChannelsList.clear();
        this.videoStatusMap = videoStatusMap;

        for (Integer key : videoStatusMap.keySet()) {
            ChannelInfo channelInfo = videoStatusMap.get(key);
            if (channelInfo == null) {
                continue;
            }

            // A time of 0 marks a stopped channel.
            if (channelInfo.getTime() == 0) {
                mStopChannelsList.add(channelInfo);
            } else {
                mPlayChannelsList.add(channelInfo);
            }
        }
        // Only playing channels are sorted by ChannelInfo's own order; stopped ones keep the map's
        // iteration order.
        Collections.sort(mPlayChannelsList);


        mAllChannelsList.addAll(mPlayChannelsList);
        mAllChannelsList.addAll(mStopChannelsList);


        return mAllChannelsList;
    }

    /**
     * 将字节大小转换为带单位的文字 B KB MB GB
     *
     * @param nSize 数值
     * @return 转换后文字 KB MB GB
     */
    public String getNumSize2Text(long nSize) {
        // Uses binary thresholds, for example 1536 gives "1.50KB" and 1023 gives "1023B"; the
        // decimal separator follows the default locale.
        Locale sysLocal = Locale.getDefault();
        String szRet = String.format(sysLocal, "%dB", nSize);
        if (nSize >= (1 << 30)) {
            szRet = String.format(sysLocal, "%.2fGB", (float) nSize / (float) (1 << 30));
        } else if (nSize >= (1 << 20)) {
            szRet = String.format(sysLocal, "%.2fMB", (float) nSize / (float) (1 << 20));
        } else if (nSize >= (1 << 10)) {
            szRet = String.format(sysLocal, "%.2fKB", (float) nSize / (float) (1 << 10));
        }
        return szRet;
    }
}
