package com.symetia.ceibaii.listener;

import android.view.SurfaceHolder;

/**
 * Mirrors the three SurfaceHolder.Callback methods, each also taking an int number before the
 * holder.
 */
public interface OnMySurfaceHolderCallback {
    /**
     * surfaceCreated
     *
     * @param number
     * @param holder SurfaceHolder
     */
    void mySurfaceCreated(final int number, SurfaceHolder holder);

    /**
     * surfaceChanged
     *
     * @param number
     * @param holder SurfaceHolder
     * @param format int
     * @param width  int
     * @param height int
     */
    void mySurfaceChanged(final int number, SurfaceHolder holder, int format, int width, int height);

    /**
     * surfaceDestroyed
     */
    void mySurfaceDestroyed(final int number, SurfaceHolder holder);
}
