// Stand-in for the maker's com.symetia.baselibary (served nowhere), written from its callers.
package com.symetia.baselibary;

/** Whether a vehicle node is in alarm. */
public enum AlarmState {
    ALARM, NORMAL
}
