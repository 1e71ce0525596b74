/*
 * Callback for a video page change with frame type, tag and current fragment number.
 */
package com.symetia.ceibaii.listener;

import com.symetia.ceibaii.common.VideoFrameType;

@FunctionalInterface
public interface OnMyVideoPageChangeListener {
    void onMyVideoPageChange(VideoFrameType type, int tag, int currentFragmentNum);
}
