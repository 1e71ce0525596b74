/*
 * Holds one alarm row for display: a name, a handled flag, a selection flag, an alarm type code
 * and the OSIAlarmInfo it came from. It is Serializable so it can be passed whole between
 * components. That requires OSIAlarmInfo to be serializable too whenever the field is set.
 */
package com.symetia.ceibaii.entity;

import com.symetia.rmmapdemo.entity.OSIAlarmInfo;

import java.io.Serializable;

public class AlarmEntity implements Serializable {
    private String alarmName;
    private boolean isHandle;
    private OSIAlarmInfo osiAlarmInfo;
    /**
     * Starts true, so new entries count as selected until setSelected(false) is called.
     */
    private boolean isSelected = true;
    private int alarmType;

    public boolean isHandle() {
        return isHandle;
    }

    public void setHandle(boolean isHandle) {
        this.isHandle = isHandle;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public OSIAlarmInfo getOSIAlarmInfo() {
        return osiAlarmInfo;
    }

    public void setOSIAlarmInfo(OSIAlarmInfo osiAlarmInfo) {
        this.osiAlarmInfo = osiAlarmInfo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmType() {
        return alarmType;
    }

    @Override
    public String toString() {
        // Labels alarmName as licensePlate and omits alarmType.
        return "AlarmEntity{" +
                "licensePlate='" + alarmName + '\'' +
                ", isHandle=" + isHandle +
                ", osiAlarmInfo=" + osiAlarmInfo +
                ", isSelected=" + isSelected +
                '}';
    }
}
