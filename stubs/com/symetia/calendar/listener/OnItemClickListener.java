// Stand-in for the maker's com.symetia.calendar month view (served nowhere), written from its callers.
package com.symetia.calendar.listener;

import java.util.Date;

/** What the month view reports about days. */
public interface OnItemClickListener {
    /** A day of the shown month was tapped (isLongClick false) or long-pressed (true). */
    void OnItemClick(int day, boolean isLongClick);

    /** A day was long-pressed; date is its midnight. */
    void OnLongPressClick(Date date);

    /** After setOnClickData(day): whether that day has a recording (normal or alarm) and GPS. */
    void onClickData(boolean isHasVideo, boolean isHasGps);
}
