/*
 * Measures the soft keyboard height with an invisible, full-height popup that resizes with the
 * input method, and reports changes to one observer. The constructor inflates the popup and
 * registers a layout listener, and start shows the popup over the activity's content view. Each
 * layout pass subtracts the popup's visible bottom from the screen height. close drops the
 * observer and dismisses, while recycle also unregisters the listener and releases every
 * reference.
 */
package com.symetia.ceibaii.login.utils

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.symetia.ceibaii.R

class KeyboardHeightProvider(activity: Activity?) : PopupWindow(activity) {

    private var popupView: View? = null
    private var parentView: View? = null
    private var activity: Activity? = null
    private var observer: KeyboardHeightObserver? = null
    private var keyboardLandscapeHeight = 0;
    private var keyboardPortraitHeight = 0;
    /**
     * Last computed height starts at 0, so a keyboard that is hidden at first sends no
     * notification.
     */
    private var lastKeyboardHeight = 0;
    companion object {
        private const val TAG = "sample_KeyboardHeightProvider"
    }

    // Declared before init so the listener exists when it is registered there
    var mOnGlobalLayoutListener: OnGlobalLayoutListener = object : OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            handleOnGlobalLayout()
        }
    }

    init {
        this.activity = activity
        // A null activity makes this cast fail, so the constructor needs a non-null activity.
        val layoutInflater =
            activity?.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        popupView =
            layoutInflater.inflate(R.layout.popupwindow, null, false)
        contentView = popupView
        // Resizing for soft input lets the popup's visible frame shrink when the keyboard opens,
        // which is what the height calculation measures.
        softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED
        parentView = activity!!.findViewById(android.R.id.content)
        // Zero width keeps the popup out of sight, while full height lets its frame follow the
        // keyboard.
        width = 0
        height = LinearLayout.LayoutParams.MATCH_PARENT
        popupView?.viewTreeObserver?.addOnGlobalLayoutListener(mOnGlobalLayoutListener)
    }

    fun start() {
        // Does nothing before the content view is attached to a window or while already showing,
        // so call it after the activity's window exists.
        if (!isShowing && parentView?.windowToken != null) {
            setBackgroundDrawable(ColorDrawable(0))
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    /**
     * 关闭keyboardHeightProvider监听器
     */
    fun close() {
        observer = null
        dismiss()
    }

    /**
     * 设置监听器
     *
     * @param observer 监听器
     */
    fun setKeyboardHeightObserver(observer: KeyboardHeightObserver?) {
        this.observer = observer
    }

    private fun getScreenOrientation(): Int {
        return  activity?.resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT
    }

    private fun handleOnGlobalLayout() {
        val screenSize = Point()
        activity?.windowManager?.defaultDisplay?.getSize(screenSize)
        val rect = Rect()
        popupView?.getWindowVisibleDisplayFrame(rect)
        val orientation = getScreenOrientation()
        // For a 2000-pixel screen and a visible bottom at 1200, the keyboard height is 800.
        val keyboardHeight = screenSize.y - rect.bottom
        // Repeated layout passes with an unchanged height are ignored.
        if (lastKeyboardHeight == keyboardHeight){
            return
        }
        lastKeyboardHeight = keyboardHeight
        if (keyboardHeight == 0) {
            notifyKeyboardHeightChanged(0, orientation)
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                keyboardPortraitHeight = keyboardHeight
                notifyKeyboardHeightChanged(
                    keyboardPortraitHeight, orientation
                )
            } else {
                keyboardLandscapeHeight = keyboardHeight
                notifyKeyboardHeightChanged(
                    keyboardLandscapeHeight, orientation
                )
            }
        }
    }

    private fun notifyKeyboardHeightChanged(height: Int, orientation: Int) {
        observer?.onKeyboardHeightChanged(height, orientation)
    }

    fun recycle() {
        dismiss()
        // The listener is removed before popupView is cleared, or it would stay attached.
        popupView?.viewTreeObserver
            ?.removeOnGlobalLayoutListener(mOnGlobalLayoutListener)
        observer = null
        activity = null
        popupView = null
        parentView = null
    }

}
