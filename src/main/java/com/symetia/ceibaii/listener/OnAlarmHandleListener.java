/*
 * Callbacks for alarm rows: ignore, map, open and playback, mostly by position.
 */
package com.symetia.ceibaii.listener;

import com.symetia.ceibaii.entity.AlarmEntity;

public interface OnAlarmHandleListener {
    void onIgnore(int position);
    void onMapClick(AlarmEntity alarmEntity);
    void onItemClick(int position);
    void onBackVideoClick(int position);
}
