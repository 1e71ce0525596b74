package com.symetia.rmmapdemo.utils;

import java.math.BigDecimal;

/**
 * 使用BigDecimal比较浮点数值
 */
public class NumberUtils {
    /**
     * 比较两个浮点数值是否相等
     * @param value1 double 型
     * @param value2 double 型
     * @return boolean 相等返回true，不相等返回false
     */
    public static boolean isEquals(double value1, double value2) {
        // valueOf goes through Double.toString, so 1.0 equals 1.00, but 0.1+0.2 does not equal
        // 0.3. NaN throws.
        BigDecimal oldDecimal = BigDecimal.valueOf(value1);
        BigDecimal curDecimal = BigDecimal.valueOf(value2);
        return (oldDecimal.compareTo(curDecimal) == 0);
    }
}
