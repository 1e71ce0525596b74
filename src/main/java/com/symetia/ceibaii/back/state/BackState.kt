/*
 * Declares the four playback button actions that every playback state implements, plus a shared
 * log tag.
 */
package com.symetia.ceibaii.back.state

/**
 * 回放按钮4个基本状态
 */
abstract class BackState {
    abstract fun clickPlay()
    abstract fun clickFast()
    abstract fun clickSlow()
    abstract fun clickCapture()


    companion object {
        val TAG: String = BackState::class.java.simpleName
    }

}
