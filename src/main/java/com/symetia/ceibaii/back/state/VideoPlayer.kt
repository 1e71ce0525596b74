/*
 * Holds the current playback state, starting as PlayState, and forwards each button click to it;
 * states replace themselves by calling changeState.
 */
package com.symetia.ceibaii.back.state

class VideoPlayer {
    var backState: BackState? = null

    init {
        this.backState = PlayState(this)
    }

    fun changeState(backState: BackState) {
        this.backState = backState
    }

    fun clickPlay() {
        backState?.clickPlay()
    }

    fun clickFast() {
        backState?.clickFast()
    }

    fun clickSlow() {
        backState?.clickSlow()
    }

    fun clickCapture() {
        backState?.clickCapture()
    }
}
