/*
 * Callback for a video frame change with its position and VideoFrameType.
 */
package com.symetia.ceibaii.listener;

import com.symetia.ceibaii.common.VideoFrameType;

@FunctionalInterface
public interface OnVideoFrameChangedListener {
    void onVideoFrameChangedListener(int position, VideoFrameType color);
}
