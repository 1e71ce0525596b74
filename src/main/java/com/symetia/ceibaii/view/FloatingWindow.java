/*
 * Positions its content view in the activity's decor view through the margins of one kept
 * FrameLayout.LayoutParams. show attaches the view, the touch listener rewrites the margins as the
 * finger moves, and close detaches it. Because close keeps the params, the next show reappears
 * where the window was left. Only the first show computes a starting spot from the decor width.
 */
package com.symetia.ceibaii.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A small window floating over the activity its content view was inflated for. show() adds the
 * view to that activity's decor view, first near the top end; a finger drags it; close() takes it
 * away again. The same window can be shown and closed any number of times.
 */
public class FloatingWindow {
    private final View mContentView;
    private final FrameLayout.LayoutParams mLayoutParams;
    /**
     * Set by the first show so that later shows keep the dragged position.
     */
    private boolean isPlaced = false;
    private float mLastX;
    private float mLastY;

    public FloatingWindow(View contentView, int width, int height) {
        mContentView = contentView;
        mLayoutParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.START);
        // The touch listener is set once here and stays in place through every show and close.
        mContentView.setOnTouchListener(this::moveWithFinger);
    }

    public void show() {
        // Already attached: adding a view that has a parent would throw, so a second show is
        // ignored.
        if (mContentView.getParent() != null) {
            return;
        }
        // Without an Activity in the context chain there is no decor view to add to, so nothing is
        // shown.
        Activity activity = findActivity(mContentView.getContext());
        if (activity == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (!isPlaced) {
            // One window height below the top, one tenth of its width from the end edge.
            mLayoutParams.leftMargin = Math.max(0, decorView.getWidth() - mLayoutParams.width * 11 / 10);
            mLayoutParams.topMargin = mLayoutParams.height;
            isPlaced = true;
        }
        decorView.addView(mContentView, mLayoutParams);
    }

    public void close() {
        // Removing through the current parent works whichever ViewGroup holds the view; a window
        // that is already detached is left as it is.
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
    }

    private boolean moveWithFinger(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves under the finger, which
                // would shift coordinates relative to the view.
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                // Consuming the down event is what makes the following move events come to this
                // listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) view.getParent();
                if (parent == null) {
                    return false;
                }
                // Kept inside the parent, so the window cannot be dragged off the screen.
                int left = mLayoutParams.leftMargin + Math.round(event.getRawX() - mLastX);
                int top = mLayoutParams.topMargin + Math.round(event.getRawY() - mLastY);
                // Example: in a 1080 px wide parent, a 200 px view keeps its left margin between 0
                // and 880.
                mLayoutParams.leftMargin = Math.max(0, Math.min(left, parent.getWidth() - view.getWidth()));
                mLayoutParams.topMargin = Math.max(0, Math.min(top, parent.getHeight() - view.getHeight()));
                // The reference point moves with each event, so every step adds only the new
                // distance.
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                // Setting the same params object again requests a layout, so the new margins take
                // effect.
                view.setLayoutParams(mLayoutParams);
                return true;
            default:
                return false;
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found or the base is no longer a
        // wrapper, which answers null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
