/*
 * Shared constants; the 1000 factor scales seconds to milliseconds in DateUtils.
 */
package com.symetia.rmmapdemo.utils;

public class Constant {
    /** 时间因子：1000 */
    public static final int TIME_FACTOR_1000 = 1000;

    /** 是否为2000之后的设备 */
    public static  final boolean isGreaterThan2000 = false;
}
