/*
 * Single or multi-view video layout, with get() returning 0 for SINGLE and 1 for GROUP.
 */
package com.symetia.ceibaii.common;

import java.io.Serializable;

/**
 * 视频画面类型
 */
public enum VideoFrameType implements Serializable {
    SINGLE(0),
    GROUP(1);

    private final int value;

    VideoFrameType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
