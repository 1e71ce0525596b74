/*
 * Holds one day for the playback TimeLoopView: year, month and day plus a property code, with
 * public fields and a toString for logging.
 */
package com.symetia.ceibaii.entity;

/**
 * describe: 数据中心回放视频的  TimeLoopView 数据
 */

public class MonthData {

    public int year;    //年
    public int month;    //月
    public int day;    //日
    public int property;    //0-9  表示该日的数据不同  ，  -1 表示没有数据

    @Override
    public String toString() {
        return "MonthData{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", property=" + property +
                '}';
    }
}
