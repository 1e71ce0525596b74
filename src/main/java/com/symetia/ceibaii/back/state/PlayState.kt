/*
 * Playing state: play logs and switches the player to a new PauseState, while fast, slow and
 * capture only log and leave the player alone.
 */
package com.symetia.ceibaii.back.state

import com.symetia.ceibaii.utils.LogUtils

class PlayState(private val videoPlayer: VideoPlayer):BackState(){
    override fun clickPlay() {
        LogUtils.d(TAG, "playing")
        videoPlayer.changeState(PauseState(videoPlayer))
    }

    override fun clickFast() {
        LogUtils.d(TAG, "fast")
    }

    override fun clickSlow() {
        LogUtils.d(TAG, "slow")
    }

    override fun clickCapture() {
        LogUtils.d(TAG, "capture")
    }
}
