/*
 * Paused playback state: play logs and switches the player to a new PlayState, while fast, slow
 * and capture only log and change nothing.
 */
package com.symetia.ceibaii.back.state

import com.symetia.ceibaii.utils.LogUtils

class PauseState(var videoPlayer: VideoPlayer) : BackState() {
    override fun clickPlay() {
        videoPlayer.changeState(PlayState(videoPlayer))
        LogUtils.d(TAG, "pause")
    }

    override fun clickFast() {
        LogUtils.d(TAG, "not fast")
    }

    override fun clickSlow() {
        LogUtils.d(TAG, "not slow")
    }

    override fun clickCapture() {
        LogUtils.d(TAG, "not capture")
    }
}
