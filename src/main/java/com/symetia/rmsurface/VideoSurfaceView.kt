/*
 * Video surface that tags each surface lifecycle event and tap with its channel number and
 * forwards them to optional listeners. Setting channel registers the view as its own SurfaceHolder
 * callback; each callback calls NativeSurfaceView first and then reports to
 * onMySurfaceHolderCallback. Every touch goes to a GestureDetector whose double-tap listener turns
 * confirmed single taps and double taps into channel callbacks.
 */
package com.symetia.rmsurface

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.symetia.decode.NativeSurfaceView

class VideoSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NativeSurfaceView(context, attrs, defStyleAttr) {

    private var mGestureDetector: GestureDetector? = null
    var onMySurfaceHolderCallback: OnMySurfaceHolderCallback? = null

    private var mChannel = 0
    var channel: Int
        get() = mChannel
        set(channel){
            mChannel = channel
            getHolder().addCallback(this)
        }

    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
        Log.d("VideoSurfaceView", "mySurfaceCreated mChannel:$mChannel")
        onMySurfaceHolderCallback?.mySurfaceCreated(mChannel, holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        super.surfaceChanged(holder, format, width, height)
        Log.d("VideoSurfaceView", "mySurfaceChanged mChannel:$mChannel")
        onMySurfaceHolderCallback?.mySurfaceChanged(mChannel, holder, format, width, height)
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        super.surfaceDestroyed(surfaceHolder)
        Log.d("VideoSurfaceView", "mySurfaceDestroyed mChannel:$mChannel")
        onMySurfaceHolderCallback?.mySurfaceDestroyed(mChannel, surfaceHolder)
    }

    init {
        initGestureDetector()
    }

    private class OnMyGestureListener:GestureDetector.OnGestureListener{

        override fun onShowPress(e: MotionEvent) {
            Log.d("OnMyGestureListener", "onShowPress")
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }

        /**
         * Returning false does no harm because dispatchTouchEvent returns true anyway, so the rest
         * of the gesture still arrives.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            Log.d("OnMyGestureListener", "onLongPress")
        }
    }

    /**
     * Holds the time of the last double tap seen while a double-tap listener was set; starting at
     * 0 lets the first one always pass.
     */
    private var oldTime:Long = 0
    private inner class OnMyDoubleTapListener:GestureDetector.OnDoubleTapListener{
        /**
         * GestureDetector confirms a single tap only after the double-tap timeout passes without a
         * second tap, so this callback comes slightly after the tap.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onMyVideoSingleTapListener?.onMyVideoSingleTap(mChannel)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if(null != onMyVideoDoubleTapListener){
                // ignore double taps less than a second after the previous one
                val newTime = System.currentTimeMillis()
                if(newTime - oldTime >= 1000){
                    onMyVideoDoubleTapListener?.onMyVideoDoubleTap(mChannel)
                }
                // The stamp updates even for suppressed taps, so of taps at 5000, 5600 and 6400 ms
                // only the first fires, since each gap is under 1000 from the one before.
                oldTime = newTime
            }
            // This result only reaches the GestureDetector, whose return value dispatchTouchEvent
            // ignores, so false here does not stop later events.
            if(null == onVideoFrameDoubleTapListener ){
                return false
            }else{
                onVideoFrameDoubleTapListener?.onVideoFrameDoubleTapListener(mChannel)
            }
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            return true
        }
    }

    private fun initGestureDetector() {
        mGestureDetector = GestureDetector(context, OnMyGestureListener())
        // The double-tap listener is an inner class so it can read mChannel and this view's
        // listener fields.
        mGestureDetector!!.setOnDoubleTapListener(OnMyDoubleTapListener())
    }

    // all touch events go to the gesture detector and are always consumed
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        mGestureDetector?.onTouchEvent(event)
        return true
    }
    interface OnMyVideoSingleTapListener{
        fun onMyVideoSingleTap(channel:Int)
    }
    var onMyVideoSingleTapListener : OnMyVideoSingleTapListener? = null

    interface OnMyVideoDoubleTapListener{
        fun onMyVideoDoubleTap(channel: Int)
    }
    var onMyVideoDoubleTapListener: OnMyVideoDoubleTapListener? = null

    interface OnVideoFrameDoubleTapListener{
        fun onVideoFrameDoubleTapListener(channel: Int)
    }

    var onVideoFrameDoubleTapListener :OnVideoFrameDoubleTapListener? = null
}
