package com.symetia.rmmapdemo.api;

/**
 * Reports replay progress as an int index.
 */
@FunctionalInterface
public interface TrackIndexCallBack {
    /**
     * callback 回调
     *
     * @param index 进度
     */
    void callback(int index);
}
