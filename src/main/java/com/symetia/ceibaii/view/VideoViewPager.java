/*
 * ViewPager that logs each intercept and touch callback and catches IllegalArgumentException
 * thrown by the base pager's touch handling, reporting the event as unhandled instead of letting
 * it propagate.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.symetia.ceibaii.utils.LogUtils;

public class VideoViewPager extends ViewPager {
    private static final String TAG = "VideoViewPager";

    public VideoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtils.INSTANCE.d(TAG, "VideoViewPager()");
    }

    public VideoViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtils.INSTANCE.d(TAG, "onInterceptTouchEvent()");
        try {
            return super.onInterceptTouchEvent(ev);

        } catch (IllegalArgumentException e) {
            LogUtils.INSTANCE.e(TAG, "onInterceptTouchEvent()");
        }

        // Reached only when the base call threw; returning false leaves the touch to children
        // instead of intercepting it.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtils.INSTANCE.d(TAG, "onTouchEvent() ");
        try {
            return super.onTouchEvent(ev);

        } catch (IllegalArgumentException e) {
            LogUtils.INSTANCE.e(TAG, "onTouchEvent err == " + e.getLocalizedMessage());
        }
        // Same fallback: the failed event counts as not consumed.
        return false;
    }
}
