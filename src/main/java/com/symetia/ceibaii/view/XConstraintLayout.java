/*
 * ConstraintLayout that feeds every touch it dispatches to a GestureDetector and turns horizontal
 * flings into slide callbacks. The detector calls back into this object; only onFling acts,
 * reporting the direction to the listener given to setOnSlideListener, while children still
 * receive touches as usual.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.symetia.ceibaii.listener.OnSlideListener;

public class XConstraintLayout extends ConstraintLayout implements GestureDetector.OnGestureListener{
    private GestureDetector mGestureDetector;
    private OnSlideListener onSlideListener;
    public XConstraintLayout(Context context) {
        super(context);
        init();
    }

    public XConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so fling detection never stops normal dispatch to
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
        // Without a listener no fling is claimed.
        if (onSlideListener == null) return false;
        // Leftward travel over 120 px, e.g. x 400 to 250 (difference 150), reports true; 250 to
        // 400 reports false; anything within 120 px returns false with no callback.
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
