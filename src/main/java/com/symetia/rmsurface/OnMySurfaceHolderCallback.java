/*
 * Declares surface lifecycle callbacks matching SurfaceHolder's created, changed and destroyed
 * events, each carrying an extra int index.
 */
package com.symetia.rmsurface;

import android.view.SurfaceHolder;

public interface OnMySurfaceHolderCallback {
    void mySurfaceCreated(int index, SurfaceHolder holder);

    void mySurfaceChanged(int index, SurfaceHolder holder, int format, int width, int height);

    void mySurfaceDestroyed(int index, SurfaceHolder holder);
}
