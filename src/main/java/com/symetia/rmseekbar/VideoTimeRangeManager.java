/*
 * Converts per-channel lists of Timestamp records into TimeRange lists for the seek bar and keeps
 * them in one shared map. newInstance returns a lazily created single instance, so every caller
 * sees the same map. set adds or replaces channels, and get returns that live map rather than a
 * copy.
 */
package com.symetia.rmseekbar;

import com.symetia.rmseekbar.RmSeekBar.TimeRange;
import com.symetia.rmseekbar.RmSeekBar.VideoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class VideoTimeRangeManager {
	
	private static VideoTimeRangeManager mVideoTimeRangeManager = null;
	private final Map<Integer, List<TimeRange>> mTimeRangeMap = new HashMap<>();
	
	private VideoTimeRangeManager() {
		
	}
	
	public static VideoTimeRangeManager newInstance() {
		if(mVideoTimeRangeManager == null) {
			mVideoTimeRangeManager = new VideoTimeRangeManager();
		}
		return mVideoTimeRangeManager;
	}
	
	public void set(Map<Integer, List<Timestamp>> timestampMap){
		
		if(timestampMap == null){
			return ;
		}
		
		for(Entry<Integer, List<Timestamp>> entry : timestampMap.entrySet()){
			int channel = entry.getKey();
			List<Timestamp> timestampList = entry.getValue();
			// Channels with a null list are skipped and keep any earlier ranges.
			if(timestampList == null){
				continue;
			}
			List<TimeRange> timeRangeList = new ArrayList<>();
			for(Timestamp times : timestampList){
				int start = times.getStart();
				int end = times.getEnd();
				int dataType = times.getDataType();
				timeRangeList.add(new TimeRange(start, end, getVideoType(dataType)));
			}
			// Replaces the whole list for this channel; channels absent from the input are left as
			// they were.
			mTimeRangeMap.put(channel, timeRangeList);
		}
	}
	
	public Map<Integer, List<TimeRange>> get() {
		return this.mTimeRangeMap;
	}
	
	/**
	 * 根据数据类型的标志位获取视频类型
	 * @param dataType
	 * @return
	 */
	private VideoType getVideoType(int dataType) {
		
		VideoType videoType = VideoType.NORMAL;
		
		// Scans flag bits 0 to 6 from the lowest; the first set bit among 0, 1, 2, 4 and 6 ends
		// the scan, and any other set bits are passed over.
		for(int i = 0; i < 7; i++) {
			int type = (dataType >> i) & 1;
			if(type == 1) {
				if(i == 0) {
					videoType = VideoType.NORMAL;
					break;
				} else if(i == 1 || i == 2 || i == 4) {
					videoType = VideoType.NORMAL;
					break;
				} else if(i == 6) {
					videoType = VideoType.NORMAL;
					break;
				}
			}
		}
		return videoType;
	}
}
