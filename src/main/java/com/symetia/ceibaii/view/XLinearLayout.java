/*
 * LinearLayout that passes every touch it dispatches through a GestureDetector and reports
 * horizontal flings as slide callbacks. The detector calls back into this object, where only
 * onFling does work, sending the direction to the listener from setOnSlideListener; children keep
 * receiving touches normally.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.symetia.ceibaii.listener.OnSlideListener;

public class XLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener{
    private GestureDetector mGestureDetector;
    private OnSlideListener onSlideListener;
    public XLinearLayout(Context context) {
        super(context);
        init();
    }

    public XLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the super call decides the dispatch result, so detecting a fling never blocks the
        // children.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // With no listener set, the fling is left unclaimed.
        if (onSlideListener == null) return false;
        // e1 is the down event, e2 the release: x 500 to 300 (difference 200) reports true, 300 to
        // 500 reports false, and a shift of 120 px or less returns false without a callback.
        if (e1.getX() - e2.getX() > 120) {
            onSlideListener.onSlideListener(true);
        } else if (e1.getX() - e2.getX() < -120) {
            onSlideListener.onSlideListener(false);
        }else {
            return false;
        }
        return true;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }
}
