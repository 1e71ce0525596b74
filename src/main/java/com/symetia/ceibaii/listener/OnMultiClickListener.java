/*
 * Passes a click on to onMultiClick only when at least one second has passed since the last click
 * it accepted.
 */
package com.symetia.ceibaii.listener;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts at zero, so the first click always passes; clicks at 5000 and 5400 ms keep only the
     * first, and a click at 6000 ms passes.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }

    public abstract void onMultiClick(View v);
}
