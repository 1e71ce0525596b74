/*
 * Callbacks carrying GPS-subscribed device ids, per-device Integer online status maps, an alarm
 * center flag, and a selected device id with channel.
 */
package com.symetia.ceibaii.listener;

import java.util.Map;
import java.util.Set;

public interface GPSSubscribeListener {
    void setGPSSubscribe(Set<String> deviceList);
    void setOLStatus(Map<String,Integer> oLStatusMap);
    void onChangeAlarmCenter(boolean b);
    void onChangeGPSSubscribe(Set<String> deviceList, boolean b);
    void onChangeOLStatus(Map<String,Integer> oLStatusMap);
    void onSelectedDevId(String devId, int chan);
}
