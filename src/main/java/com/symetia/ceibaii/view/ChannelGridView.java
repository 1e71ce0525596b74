/*
 * Grid view meant to sit inside a vertically scrolling parent. It measures to its full content
 * height, hands vertical drags to the parent and keeps horizontal drags itself. Horizontal flings
 * longer than 120 px become a left or right slide callback. Touch events feed a GestureDetector
 * whose only active callback is onFling.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

import com.symetia.ceibaii.listener.OnSlideListener;

public class ChannelGridView extends GridView implements GestureDetector.OnGestureListener {

    private GestureDetector mGestureDetector;

    public ChannelGridView(Context context) {
        super(context);
        init();
    }

    public ChannelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChannelGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height of Integer.MAX_VALUE >> 2 with AT_MOST lets the grid measure all its rows
        // instead of a scrolling viewport, the usual way to place a grid inside a scroll
        // container.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer
                .MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private final PointF downP = new PointF();
    private final PointF curP = new PointF();

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        curP.x = ev.getX();
        curP.y = ev.getY();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downP.x = ev.getX();
            downP.y = ev.getY();
            // Each gesture starts by blocking parent interception, so the first move can be judged
            // before the parent takes over.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // 纵向滑动交给父容器，横向滑动禁止父容器拦截
            if (Math.abs(curP.y - downP.y) > Math.abs(curP.x - downP.x)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mGestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    private MotionEvent mLastOnDownEvent = null;

    @Override
    public boolean onDown(MotionEvent e) {
        // Kept as a fallback for onFling, which can be handed a null start event.
        mLastOnDownEvent = e;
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    private OnSlideListener onSlideListener;

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (onSlideListener == null)
            return false;
        if (e1 == null)
            e1 = this.mLastOnDownEvent;
        // Only horizontal distance counts and velocity is ignored. Down at x 500 and up at 300
        // gives 200 > 120, so the listener gets true (leftward); up at 650 gives -150, so false.
        // Anything within 120 px returns false without a callback.
        if (e1.getX() - e2.getX() > 120) {
            onSlideListener.onSlideListener(true);
            return true;
        } else if (e1.getX() - e2.getX() < -120) {
            onSlideListener.onSlideListener(false);
            return true;
        }
        return false;
    }
}
