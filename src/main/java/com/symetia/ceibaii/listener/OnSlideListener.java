/*
 * Callback passing a single boolean slide state.
 */
package com.symetia.ceibaii.listener;

@FunctionalInterface
public interface OnSlideListener {
    void onSlideListener(boolean b);
}
