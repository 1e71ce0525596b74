/*
 * Callback passing an updated time as an int.
 */
package com.symetia.ceibaii.listener;

@FunctionalInterface
public interface OnUpdateTimeListener {
    void onUpdateTime(int time);
}
