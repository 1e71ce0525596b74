/*
 * Main and sub stream storage choices, each carrying the int code 0 or 1 that get() returns.
 */
package com.symetia.ceibaii.common;

/**
 * 存储类型
 */
public enum StorageType {
    //主码流
    MAIN_STORAGE(0),
    //子码流
    SUB_STORAGE(1);
    private final int type;

    StorageType(int type) {
        this.type = type;
    }

    public int get() {
        return type;
    }
}
