/*
 * Converts per-channel recording timestamps into XSeekBar time ranges and keeps them in one shared
 * map keyed by channel. A call to set replaces the lists of the channels it receives and leaves
 * other channels as they were. get returns the live map itself, so a caller sees later updates.
 */
package com.symetia.ceibaii.utils;

import com.symetia.ceibaii.entity.Timestamp;
import com.symetia.ceibaii.view.XSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoTimeRangeManager {
    private static VideoTimeRangeManager mVideoTimeRangeManager;
    private Map<Integer, List<XSeekBar.TimeRange>> mTimeRangeMap = new ConcurrentHashMap<>();

    /**
     * Creates the instance on first call and returns that same instance afterwards.
     */
    public static VideoTimeRangeManager newInstance() {
        if (mVideoTimeRangeManager == null) {
            mVideoTimeRangeManager = new VideoTimeRangeManager();
        }
        return mVideoTimeRangeManager;
    }

    /**
     * A null map does nothing. A channel with a null list is skipped and keeps its earlier ranges.
     */
    public void set(Map<Integer, List<Timestamp>> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<Integer, List<Timestamp>> entry : map.entrySet()) {
            int channel = entry.getKey().intValue();
            List<Timestamp> value = entry.getValue();
            if (value == null) {
                continue;
            }
            List<XSeekBar.TimeRange> timeRangeList = new ArrayList<>();
            for (Timestamp timestamp : value) {
                // Start and end values are passed to TimeRange unchanged.
                int start = timestamp.getStart();
                int end = timestamp.getEnd();
                int dataType = timestamp.getDataType();
                timeRangeList.add(new XSeekBar.TimeRange(start, end, getVideoType(dataType)));
            }
            this.mTimeRangeMap.put(Integer.valueOf(channel), timeRangeList);
        }
    }

    public Map<Integer, List<XSeekBar.TimeRange>> get() {
        return this.mTimeRangeMap;
    }

    /**
     * Walks bits 0 to 6 of dataType from low to high, and a later set bit overrides an earlier
     * one. Bits 0, 1, 2, 4 and 6 each select NORMAL, bits 3 and 5 select nothing, and NORMAL is
     * the default.
     */
    private XSeekBar.VideoType getVideoType(int dataType) {
        XSeekBar.VideoType videoType = XSeekBar.VideoType.NORMAL;
        for (int i = 0; i < 7; i++) {
            if (1 == ((dataType >> i) & 1)) {
                if (i == 0) {
                    videoType = XSeekBar.VideoType.NORMAL;
                } else if (i == 1) {
                    videoType = XSeekBar.VideoType.NORMAL;
                } else if (i == 2) {
                    videoType = XSeekBar.VideoType.NORMAL;
                } else if (i == 4) {
                    videoType = XSeekBar.VideoType.NORMAL;
                } else if (i == 6) {
                    videoType = XSeekBar.VideoType.NORMAL;
                }
            }
        }
        return videoType;
    }

    private VideoTimeRangeManager() {
    }
}
