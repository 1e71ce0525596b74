package com.symetia.ceibaii.utils;

import android.content.Context;

/**
 * dp 转像素
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return com.symetia.rmmapdemo.utils.DensityUtil.dip2px(context, dpValue);
    }
}
