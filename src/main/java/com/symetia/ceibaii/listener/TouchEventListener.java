/*
 * Callback that forwards touch events and returns whether one was consumed.
 */
package com.symetia.ceibaii.listener;

import android.view.MotionEvent;

/**
 * 监听窗口触摸事件
 */
public interface TouchEventListener {
    boolean onTouchEvent(MotionEvent event);
}
