/*
 * A FrameLayout that lets a ViewDragHelper slide its second child horizontally between 0 and minus
 * the first child's width. Touches reach the helper through onInterceptTouchEvent and
 * onTouchEvent. On release the row settles fully open or closed, with computeScroll driving that
 * animation frame by frame. When the helper falls idle, updateState compares the final position
 * with isOpen and reports onOpened or onClosed. onLayout also reads isOpen to restore the offset
 * after a relayout, so it must match the row's position.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Swipe-to-reveal row. The first child is the action behind the row (laid out at the end), the
 * second child is the row itself; dragging the row to the start uncovers the action.
 */
public class DragView extends FrameLayout {

    public interface DragStateListener {
        void onOpened(DragView dragView);

        void onClosed(DragView dragView);

        void onForegroundViewClick(DragView dragView, View view);

        void onBackgroundViewClick(DragView dragView, View view);
    }

    private final ViewDragHelper mDragHelper;
    private View mBackgroundView;
    private View mForegroundView;
    private DragStateListener mListener;
    /**
     * Last settled state; only updateState and close write it, never in the middle of a drag.
     */
    private boolean isOpen;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist once inflation finishes; with fewer than two, getChildAt gives
        // null and setting the listener fails. The XML order decides which child is the action and
        // which is the row.
        mBackgroundView = getChildAt(0);
        mForegroundView = getChildAt(1);
        mBackgroundView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onBackgroundViewClick(this, v);
            }
        });
        mForegroundView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onForegroundViewClick(this, v);
            }
        });
    }

    public void setOnDragStateListener(DragStateListener listener) {
        mListener = listener;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Closes at once, without animation or callback (used when a recycled row is bound again).
     */
    public void close() {
        mDragHelper.abort();
        // Offsetting by minus the current left brings the row back to 0 from wherever it is;
        // isOpen is cleared without updateState, so no onClosed is sent.
        mForegroundView.offsetLeftAndRight(-mForegroundView.getLeft());
        isOpen = false;
    }

    public void closeAnim() {
        // smoothSlideViewTo returns true while motion remains; computeScroll then supplies the
        // frames, and the listener hears onClosed when the helper goes idle.
        if (mDragHelper.smoothSlideViewTo(mForegroundView, 0, mForegroundView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private int dragRange() {
        // The open offset equals the action view's width, so before layout (width 0) the row
        // cannot move and updateState never reports open.
        return mBackgroundView.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout pass puts the row back at 0; keep it where the last drag left it.
        if (isOpen) {
            // Example: with a 120 px action, an open row is laid out at 0 and then moved to -120.
            mForegroundView.offsetLeftAndRight(-dragRange());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper takes the gesture only once a drag starts, so plain taps still reach the
        // children's click listeners.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void updateState() {
        boolean open = mForegroundView.getLeft() <= -dragRange() && dragRange() > 0;
        if (open == isOpen) {
            return;
        }
        isOpen = open;
        if (mListener == null) {
            return;
        }
        if (open) {
            mListener.onOpened(this);
        } else {
            mListener.onClosed(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the row can be grabbed; a touch on the action view starts no drag.
            return child == mForegroundView;
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            // The list must not take the gesture over once the row is being dragged sideways.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return dragRange();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the row between open and closed: with a 120 px action, a proposed left of -200
            // becomes -120 and +30 becomes 0.
            return Math.max(-dragRange(), Math.min(0, left));
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Any leftward fling opens and any rightward fling closes; with no velocity the
            // halfway point decides. With 120 px, a release at -70 opens and one at -50 closes.
            boolean open = xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -dragRange() / 2);
            mDragHelper.settleCapturedViewAt(open ? -dragRange() : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(DragView.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // Only the idle state is acted on, so listeners hear one final result per gesture
                // or animation, not one per frame.
                updateState();
            }
        }
    }
}
