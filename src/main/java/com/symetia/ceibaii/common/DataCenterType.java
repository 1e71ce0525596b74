/*
 * Two constants naming the kinds of data-center content: the general data center and alarm data.
 */
package com.symetia.ceibaii.common;

public enum DataCenterType {
    /**
     * 数据中心
     */
    DATACENTER,
    /**
     * 报警数据
     */
    ALARMDATA
}
