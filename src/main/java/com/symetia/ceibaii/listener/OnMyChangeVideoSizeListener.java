/*
 * Callback giving screen width, height and device ratio for resizing video.
 */
package com.symetia.ceibaii.listener;

@FunctionalInterface
public interface OnMyChangeVideoSizeListener {
    void onMyChangeVideoSize(int screenWidth, int screenHeight, float devRatio);
}
