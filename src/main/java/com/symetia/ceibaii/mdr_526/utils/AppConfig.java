/*
 * Status codes that the server-list screens put into login events, plus an idle timeout.
 */
package com.symetia.ceibaii.mdr_526.utils;

public class AppConfig {
    /**
     * 有选中某项
     */
    public static final int CHOICE_A_ITEM = 0;
    /**
     * 未选中项
     */
    public static final int NOT_CHOICE_ANY = 1;

    public static final int EXIST_IN_LIST = 2;

    public static final int VALUE_IS_EMPTY = 3;
    /**
     * 5分钟定时
     */
    public static final long NO_OPERATION_TIME = 5 * 60000;

}
